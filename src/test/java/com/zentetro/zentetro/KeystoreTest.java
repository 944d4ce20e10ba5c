/*
 * Robolectric tests for the keystore-backed channels and for tile-add outcomes. Before each test,
 * AndroidKeyStoreProvider is installed as the first security provider and MainActivity is set up.
 * The strongbox tests cover a stable public key, SHA256withECDSA signing and reset. The
 * attestation test verifies prove's two proofs against the leaf of the returned certificate chain
 * and the returned signing key. The tile test maps each StatusBarManager result, supplied by the
 * AnsweringStatusBar shadow, to the status string that requestAddTile returns.
 */
package com.zentetro.zentetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.StatusBarManager;
import android.content.ComponentName;
import android.graphics.drawable.Icon;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeystoreTest.AnsweringStatusBar.class)
public class KeystoreTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Position 1 puts this provider ahead of the JVM's defaults, so AndroidKeyStore lookups
        // reach it first.
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object[] call(String channel, String method, Object arguments) throws Exception {
        return TestCalls.call(activity, channel, method, arguments);
    }

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo into an EC public key, the form that publicKey
     * and sign_pub return.
     */
    private static PublicKey key(String base64) throws Exception {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    /**
     * True only when signature is a valid SHA256withECDSA signature of message under key; a badly
     * encoded signature makes verify throw SignatureException.
     */
    private static boolean verifies(PublicKey key, byte[] message, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(signature);
    }

    @Test
    public void publicKeySignAndReset() throws Exception {
        String publicKey = (String) call("zentetro/strongbox", "publicKey", Collections.emptyMap())[1];
        // A second publicKey call returns the same value, so the key is created once and then
        // reused.
        assertEquals(publicKey, call("zentetro/strongbox", "publicKey", Collections.emptyMap())[1]);
        // sign returns raw signature bytes over the UTF-8 encoding of the data string.
        byte[] signature = (byte[]) call("zentetro/strongbox", "sign", Collections.singletonMap("data", "hello"))[1];
        assertTrue(verifies(key(publicKey), "hello".getBytes(StandardCharsets.UTF_8), signature));

        assertArrayEquals(new Object[] {"success", null}, call("zentetro/strongbox", "reset", null));
        // sign right after reset fails with STRONGBOX_ERROR, and only the following publicKey call
        // yields a different key.
        assertEquals("STRONGBOX_ERROR", call("zentetro/strongbox", "sign", Collections.singletonMap("data", "hello"))[1]);
        assertNotEquals(publicKey, call("zentetro/strongbox", "publicKey", Collections.emptyMap())[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void proveSignsTheNonceWithAThrowawayKeyAndTheDeviceKey() throws Exception {
        // The challenge is 43 characters long; its 42-character substring below is refused.
        String nonce = "abcdefghijABCDEFGHIJ0123456789abcdefghijABC";
        Map<String, Object> enrolled = (Map<String, Object>) call("zentetro/attestation", "prove", Collections.singletonMap("challenge", nonce))[1];
        Map<String, Object> evidence = (Map<String, Object>) enrolled.get("evidence");
        // The signed message is five newline-joined parts: a fixed label, the nonce, the package
        // name, sign_pub and install_id; both proofs must cover exactly these bytes.
        byte[] message = String.join("\n", "exampleuser/direct-enroll/v1", nonce, activity.getPackageName(),
                (String) enrolled.get("sign_pub"), (String) enrolled.get("install_id")).getBytes(StandardCharsets.UTF_8);
        // The first certificate in the Base64 chain is the leaf whose public key must verify
        // proof.
        PublicKey leaf = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                Base64.getDecoder().decode(((List<String>) evidence.get("chain")).get(0)))).getPublicKey();
        assertTrue(verifies(leaf, message, Base64.getDecoder().decode((String) evidence.get("proof"))));
        // deviceProof is checked against sign_pub, the key returned in the same response.
        assertTrue(verifies(key((String) enrolled.get("sign_pub")), message, Base64.getDecoder().decode((String) evidence.get("deviceProof"))));

        // A 42-character challenge fails with ATTESTATION_UNAVAILABLE, the exception's simple
        // class name and null details.
        assertArrayEquals(new Object[] {"error", "ATTESTATION_UNAVAILABLE", "IllegalArgumentException", null},
                call("zentetro/attestation", "prove", Collections.singletonMap("challenge", nonce.substring(1))));
    }

    @Test
    public void tileAddOutcomes() throws Exception {
        // Result codes paired by index with the expected statuses: 1 and 2 give added, 0 gives
        // dismissed and 5 gives manual.
        int[] outcomes = {1, 2, 0, 5};
        String[] statuses = {"added", "added", "dismissed", "manual"};
        for (int i = 0; i < outcomes.length; i++) {
            // The shadow reads this static field when the request arrives, so it is set before
            // each call.
            AnsweringStatusBar.outcome = outcomes[i];
            assertArrayEquals(new Object[] {"success", statuses[i]}, call("zentetro/tile", "requestAddTile", null));
        }
    }

    /** The system's answer to a tile-add request, which Robolectric's status bar never gives. */
    @Implements(StatusBarManager.class)
    public static class AnsweringStatusBar extends ShadowStatusBarManager {
        /**
         * Static, so the test can set the answer without holding a reference to the shadow
         * instance.
         */
        static int outcome;

        @Implementation
        protected void requestAddTileService(ComponentName component, CharSequence label, Icon icon, Executor executor,
                Consumer<Integer> callback) {
            // Answers through the executor the caller supplied, with the outcome the test set.
            executor.execute(() -> callback.accept(outcome));
        }
    }
}
