/* Holds the font manager whose default fonts DispatchTask kind 6 prefetches. */
package engine;

public final class FontServiceHolder {
    public interface FontManager {
        void prefetchDefaultFontManager();
    }

    public final FontManager fontManager;

    public FontServiceHolder(FontManager fontManager) {
        this.fontManager = fontManager;
    }
}
