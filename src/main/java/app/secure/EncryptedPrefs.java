/*
 * Preferences whose values are encrypted with the scheme's cipher (javax.crypto). The AES key is
 * generated on first use and kept in the app's private <prefsName>_key preferences; with no
 * scheme, values are stored as plain text.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.collections.CipherScheme;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedPrefs {
    public final Context context;
    public final CipherScheme scheme;
    /**
     * The key file's name is derived from this one by appending "_key", so both names change
     * together.
     */
    public final String prefsName = "zentetro_diagnostics";
    /** The opened SharedPreferences, null until open(). */
    public Object prefs;
    /**
     * Set by open() only when a scheme is given; in plain-text mode it stays null.
     */
    private SecretKey key;

    public EncryptedPrefs(Context context, CipherScheme scheme) {
        this.context = context;
        this.scheme = scheme;
    }

    public void open() {
        // Later calls return at once, so put and decrypt can call open() every time.
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences(prefsName, 0);
        if (scheme == null) {
            return;
        }
        SharedPreferences keyStore = context.getSharedPreferences(prefsName + "_key", 0);
        String stored = keyStore.getString("aes", null);
        // The first open with a scheme creates a 256-bit AES key; later opens decode the stored
        // Base64 string back into that same key.
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
            } catch (GeneralSecurityException e) {
                // Wraps the checked exception so open() declares none.
                throw new IllegalStateException(e);
            }
            // commit writes synchronously, so the key is stored before open() returns and before
            // any value encrypted with it is saved.
            keyStore.edit().putString("aes", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        } else {
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }

    public boolean isPlainText() {
        return scheme == null;
    }

    /** Null stays null; otherwise the Base64 IV and ciphertext are decrypted. */
    public String decrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        if (value == null) {
            return null;
        }
        open();
        ByteBuffer bytes = ByteBuffer.wrap(Base64.decode(value, Base64.NO_WRAP));
        // Needs a non-null scheme, since its IV length and tag size are read.
        byte[] iv = new byte[scheme.ivLength];
        // The first ivLength bytes are the IV, and the rest is the ciphertext plus tag. Input
        // shorter than the IV throws BufferUnderflowException.
        bytes.get(iv);
        byte[] sealed = new byte[bytes.remaining()];
        bytes.get(sealed);
        Cipher cipher = cipher();
        // GCM checks the tag in doFinal. A wrong key or changed bytes fail with
        // AEADBadTagException, which is a BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(scheme.tagBits, iv));
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    public void put(String name, String value) throws InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        open();
        String stored = value;
        // In plain-text mode the value is stored as it is.
        if (!isPlainText()) {
            byte[] iv = new byte[scheme.ivLength];
            // A fresh random IV for each value, as GCM must not reuse an IV under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher();
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(scheme.tagBits, iv));
            // In encrypted mode value must be non-null.
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The stored form is the IV followed by the ciphertext with its tag. For example, a
            // 5-byte value gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            stored = Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        }
        ((SharedPreferences) prefs).edit().putString(name, stored).apply();
    }

    /**
     * Each call gets its own Cipher, so no cipher state is shared between calls; an unsupported
     * transformation becomes IllegalStateException.
     */
    private Cipher cipher() {
        try {
            return Cipher.getInstance(scheme.transformation);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
