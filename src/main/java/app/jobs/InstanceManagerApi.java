/* The pigeon API of the instance manager on the Dart side. */
package app.jobs;

import app.routing.ChannelCodec;
import app.routing.HandlerFactory;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.function.Supplier;

public final class InstanceManagerApi {
    public static final Supplier<Object> codec = () -> new HandlerFactory(0).invoke();

    public final BinaryMessenger binaryMessenger;

    public InstanceManagerApi(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }
}
