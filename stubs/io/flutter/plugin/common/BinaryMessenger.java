/*
 * Stand-in for the Flutter engine's binary messenger (the engine is a host that no registry here
 * serves). Messages travel as plain objects between the channels on one messenger.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
