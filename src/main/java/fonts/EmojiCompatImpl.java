/*
 * Loads the emoji font from a font provider: the provider's file is fetched, mapped and turned
 * into the metadata repository that DispatchTask kind 1 hands to the callback.
 */
package fonts;

import android.content.Context;
import android.net.Uri;

import app.jobs.DispatchTask;

import callbacks.LoadListener;

import config.FontHelper;

import fetch.FontFetchResult;

import java.util.concurrent.Executor;

public final class EmojiCompatImpl {
    public final Object lock = new Object();
    public final Context context;
    public final FontHelper builder = new FontHelper();
    public final Uri fontUri;
    public LoadListener callback;
    public Executor executor;

    public EmojiCompatImpl(Context context, Uri fontUri) {
        this.context = context;
        this.fontUri = fontUri;
    }

    /** Status 1 when the provider gave no file. */
    public FontFetchResult fetchFonts() {
        return new FontFetchResult(fontUri == null ? 1 : 0, fontUri);
    }

    public void load(LoaderCallback loaderCallback) {
        synchronized (lock) {
            callback = loaderCallback;
        }
        executor.execute(new DispatchTask(this, 1));
    }

    public void cleanup() {
        synchronized (lock) {
            callback = null;
        }
    }
}
