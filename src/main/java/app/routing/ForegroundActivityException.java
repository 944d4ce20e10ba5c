/*
 * Unchecked exception that always reports one fixed message and exposes a fixed code string in a
 * field.
 */
package app.routing;

public final class ForegroundActivityException extends RuntimeException {
    public final String noActivityCode = "NO_ACTIVITY";
    public final String message = "Launching a URL requires a foreground activity.";

    @Override
    public final String getMessage() {
        return this.message;
    }
}
