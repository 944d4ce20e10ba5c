/*
 * Manages an EC P-256 signing key kept under keyAlias in the Android keystore and builds
 * enrollment evidence from it. It also asks the system to add the VPN quick-settings tile.
 * getOrCreatePublicKey creates the persistent key when needed, trying StrongBox first, and returns
 * its Base64 public key. signData signs with that same key, so that key must already exist.
 * directEnroll joins these steps: it signs one message with a throwaway attested key and with the
 * persistent key, then deletes the throwaway key. installId supplies a hashed per-app device
 * identifier.
 */
package com.zentetro.zentetro

import compat.StrongBoxCompat

import app.bridge.V2rayChannelPlugin
import app.channel.ResultCallback
import app.handlers.CallHandler
import app.player.ChannelHandler
import app.player.DispatchExecutor
import app.player.MethodChannelHandler
import app.player.PinResultConsumer
import app.plugin.AppContextHolder
import app.routing.AppRoutingHandler

import android.app.StatusBarManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Environment
import android.graphics.drawable.Icon
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.zentetro.zentetro.tile.VpnTileService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import io.flutter.embedding.android.FlutterActivity

import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec

class MainActivity : FlutterActivity() {

    @JvmField
    val strongboxDir = "zentetro/strongbox"

    @JvmField
    val tileDir = "zentetro/tile"

    @JvmField
    val keyAlias = "zentetro_sign"

    private val v2rayPlugin = V2rayChannelPlugin(this)

    // The VPN consent screen's answer (request 24) goes to the reply that V2Ray's requestPermission keeps.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        val pending = v2rayPlugin.pendingPermissionResult
        if (requestCode != 24 || pending == null) return super.onActivityResult(requestCode, resultCode, data)
        v2rayPlugin.pendingPermissionResult = null
        pending.success(resultCode == RESULT_OK)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        fun register(name: String, handler: MethodChannel.MethodCallHandler) =
            MethodChannel(messenger, name).setMethodCallHandler(handler)
        // The Java handlers answer with error(details, code, message): joined here to the channel.
        fun register(name: String, handler: CallHandler) =
            register(name, MethodChannel.MethodCallHandler { call, result ->
                handler.onMethodCall(call, object : ResultCallback {
                    override fun success(value: Any?) = result.success(value)
                    override fun error(details: Any?, code: String, message: String?) = result.error(code, message, details)
                    override fun notImplemented() = result.notImplemented()
                })
            })
        register(tileDir, ChannelHandler(this, 0))
        register("zentetro/attestation", ChannelHandler(this, 1))
        register("zentetro/diagnostics", ChannelHandler(this, 2))
        register(strongboxDir, ChannelHandler(this, 3))
        register("zentetro/tutorial", ChannelHandler(this, 4))
        register("zentetro/update", MethodChannelHandler(0, this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)))
        register("zentetro/v2ray", MethodChannelHandler(1, v2rayPlugin, AppContextHolder(applicationContext)))
        register("zentetro/app_routing", AppRoutingHandler(applicationContext))
        // Diagnostics older than a day are dropped once a day.
        getSystemService(JobScheduler::class.java)?.schedule(
            JobInfo.Builder(DiagnosticCleanup.ID, android.content.ComponentName(this, DiagnosticCleanup::class.java))
                .setPeriodic(86_400_000L).build(),
        )
    }

    fun directEnroll(nonce: String): Map<String, Any?> {
        // The nonce must be exactly 43 ASCII letters or digits; anything else throws
        // IllegalArgumentException before any key is touched.
        require(Regex("[A-Za-z0-9]{43}").matches(nonce))
        // A null challenge keeps an existing persistent key and only generates one when the alias
        // is missing.
        val publicKey = getOrCreatePublicKey(null)
        // A missing or blank ANDROID_ID gives an empty string, which still takes up its own line
        // in the message.
        val installId = installId() ?: ""
        // The field order and the newline separator fix the exact bytes that both signatures
        // cover.
        val message = listOf(
            "exampleuser/direct-enroll/v1",
            nonce,
            packageName,
            publicKey,
            installId,
        ).joinToString("\n")
        val bytes = message.toByteArray(Charsets.UTF_8)
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val proofAlias = "zentetro_direct_proof"
        try {
            val spec =
                KeyGenParameterSpec.Builder(proofAlias, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAttestationChallenge(MessageDigest.getInstance("SHA-256").digest(bytes))
                    .build()
            val generator =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
            generator.initialize(spec)
            val pair = generator.generateKeyPair()
            val nativeSignature =
                Signature.getInstance("SHA256withECDSA").apply {
                    initSign(pair.private)
                    update(bytes)
                }
            val proof = nativeSignature.sign()
            val chain =
                keyStore.getCertificateChain(proofAlias).map {
                    Base64.encodeToString(it.encoded, Base64.NO_WRAP)
                }
            return mapOf(
                "sign_pub" to publicKey,
                "install_id" to installId,
                "evidence" to mapOf(
                    "chain" to chain,
                    "proof" to Base64.encodeToString(proof, Base64.NO_WRAP),
                    "deviceProof" to
                        Base64.encodeToString(
                            signData(message),
                            Base64.NO_WRAP,
                        ),
                ),
            )
        } finally {
            // The throwaway key is removed even when generation or signing throws, so the next
            // call finds no leftover proofAlias entry.
            if (keyStore.containsAlias(proofAlias)) keyStore.deleteEntry(proofAlias)
        }
    }

    fun installId(): String? =
        Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID,
        )?.takeIf { it.isNotBlank() }
            ?.let {
                // Hashing with the package name makes the id differ between apps; the result is
                // always 64 lowercase hex characters.
                MessageDigest.getInstance("SHA-256")
                    .digest("$packageName:install:$it".toByteArray())
                    .joinToString("") { byte -> "%02x".format(byte) }
            }

    fun getOrCreatePublicKey(challenge: ByteArray?): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // A non-null challenge always forces a new key, because an attestation challenge can only
        // be set when a key is generated.
        if (!keyStore.containsAlias(keyAlias) || challenge != null) {
            if (keyStore.containsAlias(keyAlias)) keyStore.deleteEntry(keyAlias)
            val generator =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
            try {
                generator.initialize(buildKeySpec(this, challenge, true))
                generator.generateKeyPair()
            } catch (e: Exception) {
                // Retry without StrongBox backing
                generator.initialize(buildKeySpec(this, challenge, false))
                // A failure in this second attempt is not caught and propagates to the caller.
                generator.generateKeyPair()
            }
        }
        val verifyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Returns the stored key's X.509 SubjectPublicKeyInfo bytes in Base64 with no line breaks.
        return Base64.encodeToString(
            verifyStore.getCertificate(keyAlias).publicKey.encoded,
            Base64.NO_WRAP,
        )
    }

    fun requestTileAdd(result: MethodChannel.Result) {
        // requestAddTileService only exists from API 33, so older devices get "manual" right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            result.success("manual")
            return
        }
        val statusBarManager = getSystemService(StatusBarManager::class.java)

        if (statusBarManager == null) {
            result.success("manual")
            return
        }

        val componentName =
            android.content.ComponentName(this, VpnTileService::class.java)
        // The outcome arrives later through PinResultConsumer, which wraps the caller's callback.
        statusBarManager.requestAddTileService(
            componentName,
            getString(2131558475),
            Icon.createWithResource(this, 2131165306),
            DispatchExecutor(0),
            PinResultConsumer(result),
        )
    }

    fun signData(message: String): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Needs the keyAlias key to exist; if the entry is missing, getEntry returns null and the
        // cast fails.
        val privateKey =
            keyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry

        return Signature.getInstance("SHA256withECDSA").apply {
            initSign(privateKey.privateKey)
            update(message.toByteArray(Charsets.UTF_8))
        }.sign()
    }

    companion object {
        const val NONE = 0

        @JvmStatic
        fun buildKeySpec(
            activity: MainActivity,
            challenge: ByteArray?,
            strongBox: Boolean
        ): KeyGenParameterSpec {
            // Unlike the sign-only throwaway key in directEnroll, this key is allowed both to sign
            // and to verify.
            val builder =
                KeyGenParameterSpec.Builder(
                    activity.keyAlias,
                    KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
                )
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
            if (challenge != null) {
                builder.setAttestationChallenge(challenge)
            }
            // StrongBox needs API 28; below that the flag is ignored and the key uses ordinary
            // keystore backing.
            if (strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                StrongBoxCompat.setStrongBoxBacked(builder)
            }
            return builder.build()
        }
    }
}
