/*
 * Keeps native instances under ids for the pigeon APIs. Weakly held instances that are collected
 * are swept by DispatchTask kind 0, which tells Dart to drop its strong reference.
 */
package app.jobs;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

import pigeon.PigeonHolder;

public final class InstanceManager {
    public final ReferenceQueue<Object> pendingRefs = new ReferenceQueue<>();
    public final HashMap<InstanceWeakReference, Long> refToId = new HashMap<>();
    public final HashMap<Long, Object> idToRef = new HashMap<>();
    public final HashMap<Long, InstanceWeakReference> idToWeak = new HashMap<>();
    public final PigeonHolder holder;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable task = new DispatchTask(this, 0);
    public final long delay = 3000;
    public boolean closed;

    public InstanceManager(PigeonHolder holder) {
        this.holder = holder;
    }

    /** Keeps instance weakly under id. */
    public void addInstance(Object instance, long id) {
        InstanceWeakReference reference = new InstanceWeakReference(instance, pendingRefs);
        refToId.put(reference, id);
        idToWeak.put(id, reference);
    }

    public boolean containsInstance(Object instance) {
        return refToId.containsKey(new InstanceWeakReference(instance));
    }
}
