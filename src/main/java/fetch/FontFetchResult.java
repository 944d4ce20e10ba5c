/* A font provider's answer: status 0 is OK, and uri names the font file. */
package fetch;

import android.net.Uri;

public final class FontFetchResult {
    public final int statusCode;
    public final Uri uri;

    public FontFetchResult(int statusCode, Uri uri) {
        this.statusCode = statusCode;
        this.uri = uri;
    }
}
