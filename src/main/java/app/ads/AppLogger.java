/*
 * Writes the ads module's info messages and errors, with their stack traces, to the Android log
 * under the one tag "Ads".
 */
package app.ads;

import android.util.Log;

public final class AppLogger {
    private AppLogger() {
    }

    public static void log(String message) {
        Log.i("Ads", message);
    }

    public static void logError(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
