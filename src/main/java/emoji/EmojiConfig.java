/*
 * Holds the Android Context given at construction in a public final field.
 */
package emoji;

import android.content.Context;

public final class EmojiConfig {
    public final Context context;

    public EmojiConfig(Context context) {
        this.context = context;
    }
}
