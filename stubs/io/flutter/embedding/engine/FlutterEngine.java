/*
 * Stand-in for the Flutter engine (host stand-in, see README): no Dart runs here; its executor is
 * the messenger that joins the channels of both sides within this process.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    public static final class DartExecutor implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

        public BinaryMessenger getBinaryMessenger() {
            return this;
        }

        @Override
        public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryMessageHandler handler;
            synchronized (this) {
                handler = handlers.get(channel);
            }
            BinaryReply reply = callback != null ? callback : ignored -> { };
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message, reply);
            }
        }
    }

    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
