/*
 * The V2Ray plugin's state on the activity side: the host activity, the pending VPN-permission
 * reply, and one executor per delay probe.
 */
package app.bridge;

import app.channel.ResultCallback;

import io.flutter.embedding.android.FlutterActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class V2rayChannelPlugin {
    public final FlutterActivity activity;
    public ResultCallback pendingPermissionResult;
    public final ExecutorService tcpPingExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService serverDelayExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService connectedDelayExecutor = Executors.newSingleThreadExecutor();

    public V2rayChannelPlugin(FlutterActivity activity) {
        this.activity = activity;
    }
}
