/* A result completed once; its value, callbacks and waiters are updated through PlatformUtils. */
package app.futures;

public class AsyncResult {
    public volatile Object value;
    public volatile CallbackNode callbacks;
    public volatile WaiterNode waiters;
}
