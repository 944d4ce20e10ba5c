/* A method-channel handler of the Java side, answering through a ResultCallback. */
package app.handlers;

import app.channel.ResultCallback;
import io.flutter.plugin.common.MethodCall;

public interface CallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
