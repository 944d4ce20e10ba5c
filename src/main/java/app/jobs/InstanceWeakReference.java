/*
 * A weak reference whose equality follows the referent's identity, so it can serve as a map key
 * for the instance it wraps.
 */
package app.jobs;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Wraps an instance for use in mapping in InstanceManager.
 *
 * <p>Overrides equals and hashcode in order to only compare the instances.
 */
public final class InstanceWeakReference extends WeakReference<Object> {

    /**
     * Captured once at construction, so the hash stays the same after the referent is cleared and
     * the map entry can still be found and removed.
     */
    public final int identityHash;

    public InstanceWeakReference(Object instance) {
        // No reference queue is given, so this reference is never enqueued when cleared.
        this(instance, null);
    }

    @Override
    public final boolean equals(Object other) {
        Object referent = get();
        // While the referent is alive, this equals any such reference to the same object; once
        // cleared, it equals only itself.
        return referent != null ? (other instanceof InstanceWeakReference) && ((InstanceWeakReference) other).get() == referent : other == this;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }

    public InstanceWeakReference(Object instance, ReferenceQueue referenceQueue) {
        super(instance, referenceQueue);
        Intrinsics.checkNotNullParameter(instance, "instance");
        this.identityHash = System.identityHashCode(instance);
    }
}
