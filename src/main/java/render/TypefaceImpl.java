/* Builds a typeface from a fetched font file. */
package render;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import fetch.FontFetchResult;

public class TypefaceImpl {
    /**
     * Returns the label unchanged.
     */
    public static String traceLabel(String label) {
        return label;
    }

    public Typeface createFromFontInfo(Context context, FontFetchResult[] fonts, int style) {
        // Only the first font is opened, read-only; an empty or null array throws inside the try
        // and ends in null, and try-with-resources closes the descriptor once the typeface is
        // built.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r")) {
            return fd == null ? null : new Typeface.Builder(fd.getFileDescriptor()).build();
        } catch (Exception e) {
            // Any exception, such as a missing file, becomes a null typeface instead of
            // propagating.
            return null;
        }
    }
}
