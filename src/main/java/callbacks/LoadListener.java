/*
 * Callback pair reporting a load's outcome: an od on success, or the Throwable on failure.
 */
package callbacks;

import com.google.android.gms.internal.ads.od;

public interface LoadListener {
    void onSuccess(od repo);

    void onFailure(Throwable error);
}
