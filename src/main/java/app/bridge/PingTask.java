/*
 * One delay probe, run on a plugin executor: kind 0 is a TCP ping of {host, port}, kind 1 the
 * delay of the server in {config} towards {url}, kind 2 the delay of {url} through the running
 * tunnel. The reply is the delay in milliseconds, or -1 when the probe fails.
 */
package app.bridge;

import app.channel.ResultCallback;
import app.plugin.AppContextHolder;

import core.DelayTester;

import io.flutter.plugin.common.MethodCall;

import java.net.InetSocketAddress;
import java.net.Socket;

import libv2ray.Libv2ray;

public final class PingTask implements Runnable {
    public final MethodCall call;
    public final ResultCallback result;
    public final AppContextHolder holder;
    public final int kind;

    public PingTask(MethodCall call, ResultCallback result, AppContextHolder holder) {
        this(result, holder, call, 0);
    }

    public PingTask(ResultCallback result, AppContextHolder holder, MethodCall call, int kind) {
        this.call = call;
        this.result = result;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        long delay;
        try {
            if (kind == 0) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress((String) call.argument("host"), ((Number) call.argument("port")).intValue()), 5000);
                }
                delay = Math.max(1, (System.nanoTime() - start) / 1000000);
            } else if (kind == 1) {
                delay = Libv2ray.measureOutboundDelay((String) call.argument("config"), (String) call.argument("url"));
            } else {
                delay = new DelayTester().core.measureDelay((String) call.argument("url"));
            }
        } catch (Exception e) {
            delay = -1;
        }
        result.success(delay);
    }
}
