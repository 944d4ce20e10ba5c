/*
 * Stand-in for Flutter's BasicMessageChannel (host stand-in, see README): each message and reply
 * is encoded by the channel's codec on one side and decoded on the other.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage((ByteBuffer) reply)));
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage(codec.decodeMessage((ByteBuffer) message),
                        value -> reply.reply(codec.encodeMessage(value))));
    }
}
