/*
 * Marks a key-generation spec builder so that the Android Keystore must back the new key with
 * StrongBox hardware.
 */
package compat;

import android.security.keystore.KeyGenParameterSpec;

public final class StrongBoxCompat {
    private StrongBoxCompat() {
    }

    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder builder) {
        builder.setIsStrongBoxBacked(true);
    }
}
