/*
 * Turns an Integer outcome into a status string for the callback, which it answers once per accept
 * call.
 */
package app.player;

import io.flutter.plugin.common.MethodChannel;

import java.util.function.Consumer;

public final class PinResultConsumer implements Consumer<Integer> {
    public final MethodChannel.Result callback;

    public PinResultConsumer(MethodChannel.Result resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public final void accept(Integer obj) {
        Integer result = (Integer) obj;
        // 1 or 2 map to "added", 0 to "dismissed", and null or any other value such as 5 to
        // "manual"; for null, both first tests are true, so the inner test picks "manual".
        String status = (result == null || result.intValue() != 2) && (result == null || result.intValue() != 1)
                ? result == null || result.intValue() != 0 ? "manual" : "dismissed" : "added";
        this.callback.success(status);
    }
}
