/* Plays the Dart side: sends a call over the activity's real channel and returns the reply. */
package com.zentetro.zentetro;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

public final class TestCalls {
    private TestCalls() {
    }

    /** {"success", value}, {"error", code, message, details} or {"notImplemented"}. */
    public static Object[] call(MainActivity activity, String channel, String method, Object arguments) throws Exception {
        CompletableFuture<Object[]> reply = send(activity, channel, method, arguments);
        long deadline = System.currentTimeMillis() + 10000;
        while (!reply.isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return reply.get(1, TimeUnit.MILLISECONDS);
    }

    /** Sends the call and returns its reply to come, for replies that wait on the system. */
    public static CompletableFuture<Object[]> send(MainActivity activity, String channel, String method, Object arguments) {
        CompletableFuture<Object[]> reply = new CompletableFuture<>();
        new MethodChannel(activity.getFlutterEngine().getDartExecutor(), channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply.complete(new Object[] {"success", result});
            }

            public void error(String code, String message, Object details) {
                reply.complete(new Object[] {"error", code, message, details});
            }

            public void notImplemented() {
                reply.complete(new Object[] {"notImplemented"});
            }
        });
        return reply;
    }
}
