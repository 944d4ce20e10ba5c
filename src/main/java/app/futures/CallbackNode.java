/*
 * Singly linked node holding one callback task queued on an AsyncResult.
 */
package app.futures;

public final class CallbackNode {
    public final Runnable task;
    public CallbackNode next;

    public CallbackNode(Runnable task) {
        this.task = task;
    }
}
