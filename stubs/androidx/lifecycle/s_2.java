/* Stand-in for androidx.lifecycle's LifecycleRegistry (see README): keeps the last event. */
package androidx.lifecycle;

public class s_2 {
    public j_2 last;

    public void e(j_2 event) {
        last = event;
    }
}
