/* Stand-in for androidx.lifecycle's lifecycle event (Google's Maven is not reachable; see README). */
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
