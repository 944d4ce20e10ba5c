/* The pigeon registrar: the messenger, codec and instance manager that the WebView APIs share. */
package registrar;

import app.routing.ChannelCodec;

public final class ApiHolder {
    public final Object binaryMessenger;
    public final Object instanceManager;
    public final ChannelCodec codec;

    public ApiHolder(Object binaryMessenger, Object instanceManager, ChannelCodec codec) {
        this.binaryMessenger = binaryMessenger;
        this.instanceManager = instanceManager;
        this.codec = codec;
    }

    public ChannelCodec messageCodec() {
        return codec;
    }
}
