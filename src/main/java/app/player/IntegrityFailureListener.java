/*
 * Reports any failure through the callback's error path as the fixed string INTEGRITY_UNAVAILABLE;
 * the exception itself is not passed on.
 */
package app.player;

import app.channel.ResultCallback;
import app.tasks.FailureListener;

public final class IntegrityFailureListener implements FailureListener {
    public final ResultCallback callback;

    public IntegrityFailureListener(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onFailure(Exception exc) {
        this.callback.error(null, "INTEGRITY_UNAVAILABLE", null);
    }
}
