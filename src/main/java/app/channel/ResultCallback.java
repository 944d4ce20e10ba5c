/*
 * Reply side of a method-channel call as the Java handlers use it; error takes the details first,
 * then the code and message. MainActivity joins it to the channel's result when it registers them.
 */
package app.channel;

public interface ResultCallback {
    void success(Object result);

    void error(Object details, String code, String message);

    void notImplemented();
}
