/* Finds the system's downloadable-fonts provider; null when the device has none. */
package providers;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import fonts.EmojiCompatImpl;
import fonts.ProviderResult;

public final class FontProviderHelper {
    /**
     * The content authority looked up in the package manager and used to build the emoji font URI.
     */
    public static final String AUTHORITY = "com.google.android.gms.fonts";

    private FontProviderHelper() {
    }

    public static ProviderResult getProvider(Context context) {
        // Flags of 0 resolve the provider by authority alone and ask for no extra metadata.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(AUTHORITY, 0);
        if (info == null) {
            return null;
        }
        return new ProviderResult(new EmojiCompatImpl(context, Uri.parse("content://" + AUTHORITY + "/emoji")));
    }
}
