/* Passes the load result on to the caller's listener and stops the load executor. */
package fonts;

import callbacks.LoadListener;

import com.google.android.gms.internal.ads.od;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Wraps a LoadListener and shuts the executor down once the load settles, whether it succeeds or
 * fails.
 */
public final class LoaderCallback implements LoadListener {
    public final LoadListener listener;
    public final ThreadPoolExecutor executor;

    public LoaderCallback(LoadListener listener, ThreadPoolExecutor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public void onSuccess(od repo) {
        // The finally shuts the executor down even when the wrapped listener throws, so no worker
        // is left after the outcome; shutdown lets queued tasks finish but refuses new ones.
        try {
            listener.onSuccess(repo);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // Same order as onSuccess: the listener sees the failure first, then the executor is shut
        // down regardless.
        try {
            listener.onFailure(error);
        } finally {
            executor.shutdown();
        }
    }
}
