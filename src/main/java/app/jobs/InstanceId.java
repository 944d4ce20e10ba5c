/*
 * Immutable holder of one long instance id, as given to ReplyListener.
 */
package app.jobs;

public final class InstanceId {
    public final long id;

    public InstanceId(long id) {
        this.id = id;
    }
}
