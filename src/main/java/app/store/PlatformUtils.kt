/*
 * Joins an abstract base, whose subclasses supply byte-range decode, encode and validate plus
 * compare-and-set and link updates on AsyncResult and WaiterNode, with a companion of unrelated
 * static Android helpers. The helpers handle API-level differences (receiver registration,
 * permission checks and requests, edge-effect pulls), temporary font files and stream copying,
 * handler registration for HTTP-auth and WebView message names, a sorted list of launcher apps
 * with PNG icons, and quick-tile VPN state. The tile helpers share one private preferences file:
 * getTileState and getStoredConfig read it, and getStoredConfig may delete keys from it. The
 * companion has no fields, so no state is kept between calls.
 */
package app.store

import app.ads.AdLogState
import app.ads.AppLogger
import app.futures.AsyncResult
import app.futures.CallbackNode
import app.futures.WaiterNode
import app.jobs.HttpAuthArgsHandler
import app.jobs.HttpAuthHandlerApi
import app.jobs.WebViewApi
import app.jobs.WebViewArgsHandler
import app.notifications.NotificationHelper
import app.receivers.ReceiverRegistrar
import io.flutter.embedding.android.FlutterActivity
import app.core.ConnectionState
import app.vpn.ProfileConfig
import app.widgets.EdgeEffectApi31
import app.routing.ChannelCodec

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import com.zentetro.zentetro.tile.VpnTileService
import com.github.blueboytm.flutter_v2ray.v2ray.services.V2rayVPNService
import com.google.android.gms.internal.ads.Bs
import com.google.android.gms.internal.ads.Id
import com.google.android.gms.internal.ads.i8
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.StrictMode
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.EdgeEffect
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.nio.MappedByteBuffer
import java.text.Collator
import java.util.Arrays
import org.json.JSONArray

/**
 * Subclasses supply every abstract operation; the only concrete logic in the instance part is
 * isValid, built on validate's result.
 */
abstract class PlatformUtils {
  /**
   * Does nothing by default; subclasses override it when they need to react to a change.
   */
  open fun onEnabledChanged(enabled: Boolean) {}

  // A scan result of 0 means the range is complete and valid.
  open fun isValid(bytes: ByteArray, offset: Int, limit: Int): Boolean {
      // Any non-zero result, whatever its sign, gives false; offset and limit go to validate
      // unchanged, with no bounds checks here.
      return validate(bytes, offset, limit) == 0
  }

  abstract fun setEnabled(enabled: Boolean)

  abstract fun compareAndSetCallback(future: AsyncResult, expected: CallbackNode?, update: CallbackNode?): Boolean

  abstract fun compareAndSetValue(future: AsyncResult, expected: Any?, update: Any?): Boolean

  abstract fun compareAndSetWaiter(future: AsyncResult, expected: WaiterNode?, update: WaiterNode?): Boolean

  abstract fun decode(bytes: ByteArray, offset: Int, length: Int): String

  abstract fun encode(text: String, bytes: ByteArray, offset: Int, length: Int): Int

  abstract fun validate(bytes: ByteArray, offset: Int, limit: Int): Int

  abstract fun setNext(waiter: WaiterNode, next: WaiterNode?)

  abstract fun setThread(waiter: WaiterNode, thread: Thread?)

  companion object {
      fun updateAdDebugLogging(context: Context) {
          // The whole update depends on the Boolean from i8.a.p(); when it is false nothing is
          // read, logged or scheduled.
          if (i8.a.p() as Boolean) {
              val isAdbEnabled: Boolean
              try {
                  // Reads the global developer-options setting, with 0 as the default when it is
                  // missing; any non-zero value counts as enabled.
                  isAdbEnabled = Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0) != 0
              } catch (e: Exception) {
                  // If the setting can't be read, the error is logged and the method returns
                  // without any update.
                  AppLogger.logError("Fail to determine debug setting.", e)
                  return
              }
              if (isAdbEnabled) {
                  // The flag is read while holding AdLogState.lock, so it matches writers that
                  // hold the same lock.
                  val isLoggingEnabled = synchronized(AdLogState.lock) {
                      AdLogState.debugLoggingEnabled
                  }
                  // Once debug logging is already on, later calls skip the update, so repeated
                  // calls don't schedule it again.
                  if (!isLoggingEnabled) {
                      val adDebugLogUpdater = Id(context).j()
                      AppLogger.log("Updating ad debug logging enablement.")
                      Bs.k(adDebugLogUpdater, "AdDebugLogUpdater.updateEnablement")
                  }
              }
          }
      }

      // Reports whether second is a prefix of first. For example, first [1,2,3] with second [1,2]
      // gives true, second [1,2,3,4] fails the length check, an empty second gives true, and a
      // null second gives false.
      fun compareBytesPrefix(first: ByteArray, second: ByteArray?): Boolean {
          if (second == null) {
              return false
          }
          if (first.size < second.size) {
              return false
          }
          for (i in second.indices) {
              if (first[i] != second[i]) {
                  return false
              }
          }
          return true
      }

      fun createProxy(type: Class<*>, handler: InvocationHandler?): Any? {
          if (handler == null) return null
          // The proxy routes every interface call to handler and is built with this class's
          // loader; type must be an interface, or Proxy.newProxyInstance throws
          // IllegalArgumentException.
          return type.cast(Proxy.newProxyInstance(PlatformUtils::class.java.classLoader, arrayOf<Class<*>>(type), handler))
      }

      @JvmStatic

      fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) {
          // Bit 2 marks exported and bit 4 marks not exported, as the error messages say. Exactly
          // one must be set: flags 0 and flags 6 both throw before anything is registered.
          val isExported = (flags and 2) != 0
          val isNotExported = (flags and 4) != 0
          if (!isExported && !isNotExported) {
              throw IllegalArgumentException("One of either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required")
          }
          if (isExported && isNotExported) {
              throw IllegalArgumentException("Cannot specify both RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED")
          }
          // On API 33 and up, and on API 26 up to 32, registration goes to ReceiverRegistrar with
          // the flags unchanged.
          if (Build.VERSION.SDK_INT >= 33) {
              ReceiverRegistrar.registerReceiverApi33(context, receiver, filter, flags)
          } else if (Build.VERSION.SDK_INT >= 26) {
              ReceiverRegistrar.registerReceiverApi26(context, receiver, filter, flags)
          } else if ((flags and 4) != 0) {
              // Below API 26 a not-exported receiver is registered with the app's dynamic
              // permission, so only senders holding that permission can reach it.
              context.registerReceiver(receiver, filter, getDynamicReceiverPermission(context), null)
          } else {
              // Below API 26 an exported receiver is registered with no sender permission.
              context.registerReceiver(receiver, filter, null, null)
          }
      }

      // Tries "<packageName>.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION" first and accepts it when
      // g_2.h returns 0. On API 29 and up it retries with opPackageName. If neither is accepted it
      // throws and names the last string it tried.
      fun getDynamicReceiverPermission(context: Context): String {
          var permission = context.applicationContext.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
          return if (checkPermissionCompat(context, permission) == 0) {
              permission
          } else {
              if (Build.VERSION.SDK_INT >= 29) {
                  permission = context.opPackageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
                  if (checkPermissionCompat(context, permission) == 0) {
                      return permission
                  }
              }
              throw RuntimeException("Permission $permission is required by your application to receive broadcasts, please add it to your manifest")
          }
      }

      @JvmStatic

      fun requestPermissionsCompat(activity: FlutterActivity, permissions: Array<String>) {
          val indicesToRemove = HashSet<Int>()
          for (i in permissions.indices) {
              // TextUtils.isEmpty treats "" as empty, so one blank entry rejects the whole request
              // before anything is asked.
              if (TextUtils.isEmpty(permissions[i])) {
                  throw IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values")
              }
              // Below API 33, POST_NOTIFICATIONS is marked for removal, since
              // checkPermissionCompat handles it there through the notifications setting.
              if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                  indicesToRemove.add(i)
              }
          }
          val size = indicesToRemove.size
          @Suppress("UNCHECKED_CAST")
          val targetPermissions: Array<String?> =
              if (size > 0) arrayOfNulls<String>(permissions.size - size) else permissions as Array<String?>
          if (size > 0) {
              // When every entry was marked, nothing is requested. For example,
              // ["android.permission.POST_NOTIFICATIONS"] alone on API 32 gives size 1, which
              // equals the array length, so the method returns.
              if (size == permissions.size) {
                  return
              }
              var newindex = 0
              for (i in permissions.indices) {
                  if (!indicesToRemove.contains(i)) {
                      targetPermissions[newindex] = permissions[i]
                      newindex++
                  }
              }
          }
          @Suppress("UNCHECKED_CAST")
          activity.requestPermissions(targetPermissions as Array<String>, 1)
      }

      // Registers the HttpAuthHandler channel handlers; a null api clears them.
      fun setUpHttpAuthHandlerChannels(binaryMessenger: BinaryMessenger, api: HttpAuthHandlerApi?) {
          // The codec comes from api's registrar; c_2(1) is used when api, its registrar or its
          // codec is null, so the clearing path still has a codec.
          val codec = api?.registrar?.codec ?: ChannelCodec(1)
          // Each of the three names is paired with HttpAuthArgsHandler(api, n), with n = 0, 1 and
          // 2 in registration order, or with null when api is null.
          val useCredentialsChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.useHttpAuthUsernamePassword", codec)
          if (api != null) {
              useCredentialsChannel.setMessageHandler(HttpAuthArgsHandler(api, 0))
          } else {
              useCredentialsChannel.setMessageHandler(null)
          }
          val cancelChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.cancel", codec)
          if (api != null) {
              cancelChannel.setMessageHandler(HttpAuthArgsHandler(api, 1))
          } else {
              cancelChannel.setMessageHandler(null)
          }
          val proceedChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.proceed", codec)
          if (api != null) {
              proceedChannel.setMessageHandler(HttpAuthArgsHandler(api, 2))
          } else {
              proceedChannel.setMessageHandler(null)
          }
      }

      // Registers the WebView channel handlers; a null api clears them.
      fun setUpWebViewChannels(binaryMessenger: BinaryMessenger, api: WebViewApi?) {
          // Same codec rule as setUpHttpAuthHandlerChannels: api's registrar codec, or c_2(1) when
          // any link is null.
          val codec = api?.registrar?.codec ?: ChannelCodec(1)
          // The 23 names each get WebViewArgsHandler(api, n) with their own fixed n. Every value
          // from 0 through 22 is used exactly once, but not in registration order, so change these
          // by name and never by position.
          val defaultConstructorChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_defaultConstructor", codec)
          if (api != null) {
              defaultConstructorChannel.setMessageHandler(WebViewArgsHandler(api, 0))
          } else {
              defaultConstructorChannel.setMessageHandler(null)
          }
          val settingsChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.settings", codec)
          if (api != null) {
              settingsChannel.setMessageHandler(WebViewArgsHandler(api, 2))
          } else {
              settingsChannel.setMessageHandler(null)
          }
          val loadDataChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadData", codec)
          if (api != null) {
              loadDataChannel.setMessageHandler(WebViewArgsHandler(api, 6))
          } else {
              loadDataChannel.setMessageHandler(null)
          }
          val loadDataWithBaseUrlChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.loadDataWithBaseUrl", codec)
          if (api != null) {
              loadDataWithBaseUrlChannel.setMessageHandler(WebViewArgsHandler(api, 7))
          } else {
              loadDataWithBaseUrlChannel.setMessageHandler(null)
          }
          val loadUrlChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadUrl", codec)
          if (api != null) {
              loadUrlChannel.setMessageHandler(WebViewArgsHandler(api, 8))
          } else {
              loadUrlChannel.setMessageHandler(null)
          }
          val postUrlChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.postUrl", codec)
          if (api != null) {
              postUrlChannel.setMessageHandler(WebViewArgsHandler(api, 9))
          } else {
              postUrlChannel.setMessageHandler(null)
          }
          val getUrlChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getUrl", codec)
          if (api != null) {
              getUrlChannel.setMessageHandler(WebViewArgsHandler(api, 10))
          } else {
              getUrlChannel.setMessageHandler(null)
          }
          val canGoBackChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoBack", codec)
          if (api != null) {
              canGoBackChannel.setMessageHandler(WebViewArgsHandler(api, 12))
          } else {
              canGoBackChannel.setMessageHandler(null)
          }
          val canGoForwardChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoForward", codec)
          if (api != null) {
              canGoForwardChannel.setMessageHandler(WebViewArgsHandler(api, 13))
          } else {
              canGoForwardChannel.setMessageHandler(null)
          }
          val goBackChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goBack", codec)
          if (api != null) {
              goBackChannel.setMessageHandler(WebViewArgsHandler(api, 14))
          } else {
              goBackChannel.setMessageHandler(null)
          }
          // goForward takes 11, which falls between getUrl (10) and canGoBack (12) even though it
          // is registered after goBack (14).
          val goForwardChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goForward", codec)
          if (api != null) {
              goForwardChannel.setMessageHandler(WebViewArgsHandler(api, 11))
          } else {
              goForwardChannel.setMessageHandler(null)
          }
          val reloadChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.reload", codec)
          if (api != null) {
              reloadChannel.setMessageHandler(WebViewArgsHandler(api, 15))
          } else {
              reloadChannel.setMessageHandler(null)
          }
          val clearCacheChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.clearCache", codec)
          if (api != null) {
              clearCacheChannel.setMessageHandler(WebViewArgsHandler(api, 16))
          } else {
              clearCacheChannel.setMessageHandler(null)
          }
          val evaluateJavascriptChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.evaluateJavascript", codec)
          if (api != null) {
              evaluateJavascriptChannel.setMessageHandler(WebViewArgsHandler(api, 17))
          } else {
              evaluateJavascriptChannel.setMessageHandler(null)
          }
          val getTitleChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getTitle", codec)
          if (api != null) {
              getTitleChannel.setMessageHandler(WebViewArgsHandler(api, 18))
          } else {
              getTitleChannel.setMessageHandler(null)
          }
          val debuggingChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.setWebContentsDebuggingEnabled", codec)
          if (api != null) {
              debuggingChannel.setMessageHandler(WebViewArgsHandler(api, 19))
          } else {
              debuggingChannel.setMessageHandler(null)
          }
          val webViewClientChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.setWebViewClient", codec)
          if (api != null) {
              webViewClientChannel.setMessageHandler(WebViewArgsHandler(api, 20))
          } else {
              webViewClientChannel.setMessageHandler(null)
          }
          val addJavaScriptChannelChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.addJavaScriptChannel", codec)
          if (api != null) {
              addJavaScriptChannelChannel.setMessageHandler(WebViewArgsHandler(api, 21))
          } else {
              addJavaScriptChannelChannel.setMessageHandler(null)
          }
          val removeJavaScriptChannelChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.removeJavaScriptChannel", codec)
          if (api != null) {
              removeJavaScriptChannelChannel.setMessageHandler(WebViewArgsHandler(api, 22))
          } else {
              removeJavaScriptChannelChannel.setMessageHandler(null)
          }
          val downloadListenerChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.setDownloadListener", codec)
          if (api != null) {
              // The last four registrations take the indices skipped above: setDownloadListener 1,
              // setWebChromeClient 3, setBackgroundColor 4, destroy 5.
              downloadListenerChannel.setMessageHandler(WebViewArgsHandler(api, 1))
          } else {
              downloadListenerChannel.setMessageHandler(null)
          }
          val webChromeClientChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.setWebChromeClient", codec)
          if (api != null) {
              webChromeClientChannel.setMessageHandler(WebViewArgsHandler(api, 3))
          } else {
              webChromeClientChannel.setMessageHandler(null)
          }
          val backgroundColorChannel = BasicMessageChannel(binaryMessenger,
              "dev.flutter.pigeon.webview_flutter_android.WebView.setBackgroundColor", codec)
          if (api != null) {
              backgroundColorChannel.setMessageHandler(WebViewArgsHandler(api, 4))
          } else {
              backgroundColorChannel.setMessageHandler(null)
          }
          val destroyChannel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebView.destroy", codec)
          if (api != null) {
              destroyChannel.setMessageHandler(WebViewArgsHandler(api, 5))
          } else {
              destroyChannel.setMessageHandler(null)
          }
      }

      @JvmStatic

      fun checkPermissionCompat(context: Context, permission: String): Int {
          // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the
          // notifications-enabled setting is mapped to PackageManager's granted (0) or denied (-1)
          // values.
          return if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
              if (NotificationHelper(context).manager.areNotificationsEnabled()) 0 else -1
          } else {
              // Every other permission, and POST_NOTIFICATIONS on API 33 and up, is checked
              // against this process's own pid and uid.
              context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
          }
      }

      fun createTempFontFile(context: Context): File? {
          // Returns null when there is no cache directory.
          val cacheDir = context.cacheDir ?: return null
          // For example, pid 1234 and tid 5678 give ".font1234-5678-" as the prefix, so the first
          // name tried is ".font1234-5678-0". Using the thread id keeps concurrent threads from
          // racing for the same names.
          val prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
          for (i in 0..99) {
              val newFile = File(cacheDir, prefix + i)
              try {
                  // createNewFile returns false when the name already exists, and an IOException
                  // is skipped, so the loop moves to the next suffix. After all 100 suffixes fail,
                  // null is returned.
                  if (newFile.createNewFile()) {
                      return newFile
                  }
              } catch (e: IOException) {
              }
          }
          return null
      }

      fun copyRawResourceToFile(file: File, res: Resources, id: Int): Boolean {
          val `is` = res.openRawResource(id)
          try {
              // The resource stream is closed in finally even when the copy throws. The Boolean is
              // copyStreamToFile's result.
              return copyStreamToFile(file, `is`)
          } finally {
              closeQuietly(`is`)
          }
      }

      fun copyStreamToFile(file: File, `is`: InputStream): Boolean {
          // Disk writes are allowed under StrictMode only for this copy; the earlier policy is
          // restored in finally, on success and on failure.
          val oldPolicy = StrictMode.allowThreadDiskWrites()
          var str: FileOutputStream? = null
          try {
              // Opening with append false truncates any existing content before writing.
              str = FileOutputStream(file, false)
              val buffer = ByteArray(1024)
              var bytesRead: Int
              // Copies in 1024-byte chunks and writes only the bytesRead part of each buffer, so
              // the last partial chunk adds no stale bytes.
              while (`is`.read(buffer).also { bytesRead = it } != -1) {
                  str.write(buffer, 0, bytesRead)
              }
              return true
          } catch (e: IOException) {
              Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: ${e.message}")
              return false
          } finally {
              closeQuietly(str)
              StrictMode.setThreadPolicy(oldPolicy)
          }
      }

      @JvmStatic

      fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
          try {
              // A null descriptor from the resolver gives null, with no exception.
              val fd = context.contentResolver.openFileDescriptor(uri, "r", null) ?: return null
              fd.use { fileDescriptor: ParcelFileDescriptor ->
                  val stream = FileInputStream(fileDescriptor.fileDescriptor)
                  stream.use { inputStream: FileInputStream ->
                      val channel = inputStream.channel
                      // Maps the whole file read-only. Both use blocks close the descriptor and
                      // stream on return, and the mapping stays readable after that. Only
                      // IOException becomes null; other exceptions propagate.
                      return channel.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0, channel.size())
                  }
              }
          } catch (e: IOException) {
              return null
          }
      }

      // A null argument does nothing. Only IOException from close is swallowed; any other
      // exception still propagates.
      fun closeQuietly(c: Closeable?) {
          if (c != null) {
              try {
                  c.close()
              } catch (e: IOException) {
              }
          }
      }

      fun toLongArray(src: Serializable): LongArray? {
          // An IntArray is widened element by element into a new array, for example [1, -2]
          // becomes [1L, -2L].
          if (src is IntArray) {
              val intSrc = src as IntArray
              val res = LongArray(intSrc.size)
              for (i in intSrc.indices) {
                  res[i] = intSrc[i].toLong()
              }
              return res
          }
          if (src is LongArray) {
              // A LongArray is returned as the same instance, not a copy, so writes to the result
              // also change src. Any other Serializable gives null.
              return src as LongArray
          }
          return null
      }

      fun getColumnIndexCompat(cursor: Cursor, column: String): Int {
          // getColumnIndex returns -1 for a missing name. The retry wraps the name in backticks
          // ("id" becomes "`id`") and throws IllegalArgumentException if that name is missing too.
          val index = cursor.getColumnIndex(column)
          return if (index >= 0) index else cursor.getColumnIndexOrThrow("`$column`")
      }

      fun getEdgeDistance(effect: EdgeEffect): Float {
          // Below API 31 there is no stretch distance to report, so 0 is returned.
          if (Build.VERSION.SDK_INT >= 31) {
              return EdgeEffectApi31.distance(effect)
          }
          return 0.0f
      }

      fun onEdgePull(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
          if (Build.VERSION.SDK_INT >= 31) {
              return EdgeEffectApi31.pullDistance(effect, deltaDistance, displacement)
          }
          // Below API 31, onPull is called and deltaDistance is returned unchanged as the amount
          // consumed.
          effect.onPull(deltaDistance, displacement)
          return deltaDistance
      }

      @JvmStatic

      fun getLauncherApps(context: Context): List<Any?> {
          val pm = context.packageManager
          // Lists activities that match the launcher intent. Each result's application is kept
          // only when it is enabled and is not this app. distinctBy keeps the first entry for each
          // package, so an app with several launcher activities appears once.
          val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          val collator = Collator.getInstance()
          val appInfoList = pm.queryIntentActivities(intent, 0)
              .map { it.activityInfo.applicationInfo }
              .filter { it.packageName != context.packageName && it.enabled }
              .distinctBy { it.packageName }

          return appInfoList.map { applicationInfo ->
              val iconBytes = runCatching {
                  val drawable = applicationInfo.loadIcon(pm)
                  // The icon is drawn into a fixed 48×48 ARGB bitmap. Setting the bounds scales
                  // the drawable to fill it, and the bitmap is recycled in finally once the PNG
                  // bytes are taken.
                  val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
                  try {
                      drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                      drawable.draw(Canvas(bitmap))
                      ByteArrayOutputStream().use { stream ->
                          bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                          stream.toByteArray()
                      }
                  } finally {
                      bitmap.recycle()
                  }
              }.getOrNull()
              mapOf(
                  "package" to applicationInfo.packageName,
                  "label" to applicationInfo.loadLabel(pm).toString(),
                  "icon" to iconBytes,
              )
          }.sortedWith(compareBy(collator) { it["label"] as? String ?: "" })
      }

      // ── VPN TILE ──────────────────────────────────────────────────────────

      fun isVpnServiceRunning(context: Context): Boolean {
          // Any exception, including a failed service lookup, gives false.
          return runCatching {
              val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
              val serviceClassName = V2rayVPNService::class.java.name
              @Suppress("DEPRECATION")
              am.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClassName }
          }.getOrDefault(false)
      }

      fun isOnVpnNetwork(context: Context): Boolean {
          return runCatching {
              val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
              // No active network, or no capabilities for it, gives false. Otherwise the result is
              // whether the active network carries the VPN transport.
              val network = cm.activeNetwork ?: return@runCatching false
              val caps = cm.getNetworkCapabilities(network) ?: return@runCatching false
              caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
          }.getOrDefault(false)
      }

      // Both tile helpers go through this one private preferences file, opened from the
      // application context.
      fun getTilePreferences(context: Context): SharedPreferences =
          context.applicationContext.getSharedPreferences("zentetro_tile", Context.MODE_PRIVATE)

      // A stored CONNECTED state is trusted for 8 seconds; after that it reads as CONNECTING.
      @JvmStatic
      fun getTileState(service: VpnTileService): ConnectionState {
          val vpnActive = isVpnServiceRunning(service)
          // The network is only checked when the service is running, because a stopped service
          // returns DISCONNECTED first whatever the network shows.
          val onVpnNetwork = if (vpnActive) isOnVpnNetwork(service) else false
          if (!vpnActive) return ConnectionState.DISCONNECTED
          if (onVpnNetwork) return ConnectionState.CONNECTED

          val stored = runCatching {
              // A missing "state" defaults to DISCONNECTED. A stored name that
              // ConnectionState.valueOf rejects throws, and that also gives DISCONNECTED.
              ConnectionState.valueOf(getTilePreferences(service).getString("state", null) ?: ConnectionState.DISCONNECTED.name)
          }.getOrDefault(ConnectionState.DISCONNECTED)

          // The service is running but the network isn't VPN yet. For example, a stored CONNECTED
          // with state_at 5,000 ms ago gives CONNECTED, but 9,000 ms ago gives CONNECTING. A
          // missing state_at reads as 0, so the age is large and the result is CONNECTING. Any
          // stored state other than CONNECTED also gives CONNECTING.
          return if (stored == ConnectionState.CONNECTED &&
              System.currentTimeMillis() - getTilePreferences(service).getLong("state_at", 0L) < 8_000L
          ) {
              ConnectionState.CONNECTED
          } else {
              ConnectionState.CONNECTING
          }
      }

      @JvmStatic

      fun getStoredConfig(service: VpnTileService): ProfileConfig? {
          val preferences = getTilePreferences(service)
          // A config is only usable when verified_transport_v2 is true. Otherwise a stored config
          // is deleted along with its related keys and null is returned. The state and state_at
          // keys are left untouched.
          if (!preferences.getBoolean("verified_transport_v2", false)) {
              if (preferences.contains("config")) {
                  getTilePreferences(service).edit()
                      .remove("verified_transport_v2")
                      .remove("remark")
                      .remove("config")
                      .remove("premium")
                      .remove("blocked_apps")
                      .remove("bypass_subnets")
                      .apply()
              }
              return null
          }

          val link = preferences.getString("config", null)
          // A missing or blank config link gives null even when the flag is set.
          if (link.isNullOrBlank()) return null

          val remark = preferences.getString("remark", "") ?: ""
          val isPremium = preferences.getBoolean("premium", false)
          // bypass_subnets is read as a JSON array of strings; when it is missing or blank, the
          // list stays empty.
          val subnetsJson = preferences.getString("bypass_subnets", null)
          // Entries read before a parse error are kept.
          val bypassSubnets = ArrayList<String>()
          if (!subnetsJson.isNullOrBlank()) {
              try {
                  val array = JSONArray(subnetsJson)
                  for (i in 0 until array.length()) {
                      bypassSubnets.add(array.getString(i))
                  }
              } catch (e: Throwable) {
              }
          }

          // blocked_apps is cleared above but is not read into the returned config.
          return ProfileConfig(
              remark = remark,
              configLink = link,
              isPremium = isPremium,
              bypassSubnets = bypassSubnets,
          )
      }
  }
}
