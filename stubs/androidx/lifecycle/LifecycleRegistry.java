/* Stand-in for androidx.lifecycle's LifecycleRegistry (see README): keeps the last event. */
package androidx.lifecycle;

public class LifecycleRegistry {
    public Lifecycle.Event last;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        last = event;
    }
}
