/*
 * Dispatches Flutter method-channel calls to native Android work. The constructor's kind picks one
 * of five call sets: tile state and last-server preferences, a challenge proof, diagnostics text,
 * keystore signing and install identity, or launching a tutorial video player. Most branches catch
 * exceptions and answer with an error code specific to that branch, so the Dart side can tell the
 * failing area apart. The preference branches share data with other code only through
 * SharedPreferences keys, and `consumePendingAction` removes its key once it has been read.
 */
package app.player

import android.content.Intent
import android.net.Uri
import app.core.ConnectionState
import app.storage.TunnelEventLog
import app.store.PlatformUtils
import com.zentetro.zentetro.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.KeyStore

/**
 * Kind values 0 to 3 select fixed call sets; any other value, including a negative one, falls
 * through to the video-play branch.
 */
internal class ChannelHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // [kind] selects which platform channel this handler serves.
        when (kind) {
            // Any exception in this branch is reported as TILE_ERROR carrying the exception
            // message.
            0 -> try {
                when (call.method) {
                    "setState" -> {
                        // valueOf throws for any name that is not a ConnectionState constant and
                        // is case-sensitive, so runCatching stores DISCONNECTED instead of failing
                        // the call.
                        val name = runCatching {
                            ConnectionState.valueOf(call.argument<String>("state") ?: "DISCONNECTED")
                        }.getOrDefault(ConnectionState.DISCONNECTED)
                        // The enum name is stored together with a wall-clock timestamp; apply()
                        // writes in the background, so the result can return before the data
                        // reaches disk.
                        activity.applicationContext.getSharedPreferences("zentetro_tile", android.content.Context.MODE_PRIVATE)
                            .edit().putString("state", name.name)
                            .putLong("state_at", System.currentTimeMillis()).apply()
                        result.success(null)
                    }

                    "saveLastServer" -> {
                        // Missing arguments become blank or false, so a call with no arguments
                        // still overwrites the stored server with empty values.
                        val remark = call.argument<String>("remark") ?: ""
                        val config = call.argument<String>("config") ?: ""
                        val premium = call.argument<Boolean>("premium") ?: false
                        val bypass = call.argument<List<String>>("bypassSubnets") ?: emptyList()
                        PlatformUtils.getTilePreferences(activity).edit()
                            .putString("remark", remark)
                            .putString("config", config)
                            .putBoolean("verified_transport_v2", true)
                            .putBoolean("premium", premium)
                            .remove("blocked_apps")
                            .putString("bypass_subnets", org.json.JSONArray(bypass).toString())
                            .apply()
                        result.success(null)
                    }
                    "clearLastServer" -> {
                        // Removes the keys that saveLastServer writes, plus blocked_apps, while
                        // leaving state and pending_action in place.
                        activity.applicationContext
                            .getSharedPreferences("zentetro_tile", android.content.Context.MODE_PRIVATE)
                            .edit()
                            .remove("verified_transport_v2")
                            .remove("remark").remove("config").remove("premium")
                            .remove("blocked_apps").remove("bypass_subnets").apply()
                        result.success(null)
                    }
                    "consumePendingAction" -> {
                        val prefs = activity.applicationContext
                            .getSharedPreferences("zentetro_tile", android.content.Context.MODE_PRIVATE)
                        // Reading and then removing the key makes the action one-shot: a second
                        // call returns null until something stores a new action.
                        val action = prefs.getString("pending_action", null)
                        if (action != null) prefs.edit().remove("pending_action").apply()
                        result.success(action)
                    }
                    "otherVpnActive" ->
                        result.success(PlatformUtils.isOnVpnNetwork(activity) && !PlatformUtils.isVpnServiceRunning(activity))
                    "requestAddTile" -> activity.requestTileAdd(result)
                    // Per-app languages are a system API from SDK 33. A blank or
                    // missing tag clears the override and follows the system language.
                    "setAppLocale" -> {
                        // Below SDK 33 nothing is changed, but the call still reports success.
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            activity.getSystemService(android.app.LocaleManager::class.java)
                                ?.applicationLocales = call.argument<String>("tag")
                                ?.takeIf(String::isNotBlank)
                                ?.let(android.os.LocaleList::forLanguageTags)
                                ?: android.os.LocaleList.getEmptyLocaleList()
                        }
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("TILE_ERROR", e.message, null)
            }

            // This branch answers only "prove".
            1 -> if (call.method != "prove") {
                result.notImplemented()
            } else {
                try {
                    // A missing challenge makes requireNotNull throw, and that is reported as
                    // ATTESTATION_UNAVAILABLE carrying only the exception class name.
                    result.success(activity.directEnroll(requireNotNull(call.argument<String>("challenge"))))
                } catch (e: Exception) {
                    result.error("ATTESTATION_UNAVAILABLE", e.javaClass.simpleName, null)
                }
            }

            // A non-string argument to writeSupport throws ClassCastException, which ends up as a
            // DIAGNOSTICS error. For an unknown method, the return leaves onMethodCall before
            // success could also be called.
            2 -> try {
                result.success(
                    when (call.method) {
                        "read" -> TunnelEventLog.read(activity, 0)
                        "readSupport" -> AppRouting.store.getSupportEvents(activity, null)
                        "writeSupport" -> AppRouting.store.getSupportEvents(activity, call.arguments as String)
                        else -> { result.notImplemented(); return }
                    },
                )
            } catch (e: Exception) { result.error("DIAGNOSTICS", e.javaClass.simpleName, null) }

            // A missing data argument is signed as an empty string rather than rejected.
            3 -> try {
                when (call.method) {
                    "sign" -> result.success(activity.signData(call.argument<String>("data") ?: ""))
                    "installId" -> result.success(activity.installId())
                    "reset" -> {
                        // Deletes the device key from the Android keystore, if present.
                        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                            .takeIf { it.containsAlias(activity.keyAlias) }
                            ?.deleteEntry(activity.keyAlias)
                        result.success(null)
                    }
                    "publicKey" -> result.success(
                        activity.getOrCreatePublicKey(call.argument<ByteArray>("challenge")),
                    )
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                // Every keystore or signing failure in this branch is reported as STRONGBOX_ERROR
                // with the exception message.
                result.error("STRONGBOX_ERROR", e.message, null)
            }

            else -> {
                if (call.method != "play") { result.notImplemented(); return }
                val uri = Uri.parse(call.argument<String>("url") ?: "")
                if (!uri.scheme.equals("https", ignoreCase = true)
                    || uri.host.isNullOrEmpty()
                    || !uri.userInfo.isNullOrEmpty()
                ) { result.error("INVALID_VIDEO", null, null); return }
                // The title, error and retry extras may be null when those arguments are absent.
                activity.startActivity(
                    Intent(activity, com.zentetro.zentetro.TutorialPlayerActivity::class.java)
                        .setData(uri)
                        .putExtra("title", call.argument<String>("title"))
                        .putExtra("error", call.argument<String>("error"))
                        .putExtra("retry", call.argument<String>("retry")),
                )
                // Success means only that the activity was started, not that playback worked.
                result.success(null)
            }
        }
    }

}
