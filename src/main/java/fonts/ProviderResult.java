/*
 * Wraps the EmojiCompatImpl that FontProviderHelper builds when the font provider is found.
 */
package fonts;

public final class ProviderResult {
    public final EmojiCompatImpl impl;

    public ProviderResult(EmojiCompatImpl impl) {
        this.impl = impl;
    }
}
