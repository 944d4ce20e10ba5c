/*
 * Writes errors to logcat at error level under the tag WebView, formatted as "code: message
 * details".
 */
package errors;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void reportError(String code, String message, String details) {
        Log.e("WebView", code + ": " + message + " " + details);
    }
}
