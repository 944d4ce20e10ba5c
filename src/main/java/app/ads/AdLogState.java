/* Whether ad debug logging is on; read and written under lock. */
package app.ads;

public final class AdLogState {
    public static final Object lock = new Object();
    public static boolean debugLoggingEnabled;

    private AdLogState() {
    }
}
