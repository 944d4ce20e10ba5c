/*
 * getMessage is overridden to return the message field, because the message is never passed to the
 * RuntimeException constructor.
 */
package app.jobs;

/**
 * Error carrying a code, a message and details.
 */
public final class FlutterErrorException extends RuntimeException {
    public final String code;
    public final String message;
    public final String details;

    public FlutterErrorException(String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
