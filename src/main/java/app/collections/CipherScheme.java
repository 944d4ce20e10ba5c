/* How the diagnostics preferences are encrypted: AES-GCM with a random 12-byte IV per value. */
package app.collections;

public final class CipherScheme {
    public static final CipherScheme instance = new CipherScheme("AES/GCM/NoPadding", 12, 128);

    public final String transformation;
    public final int ivLength;
    public final int tagBits;

    public CipherScheme(String transformation, int ivLength, int tagBits) {
        this.transformation = transformation;
        this.ivLength = ivLength;
        this.tagBits = tagBits;
    }
}
