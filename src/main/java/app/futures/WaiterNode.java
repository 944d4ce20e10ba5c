/*
 * Linked node recording one thread waiting on an AsyncResult's completion.
 */
package app.futures;

public final class WaiterNode {
    public volatile Thread thread;
    public volatile WaiterNode next;
}
