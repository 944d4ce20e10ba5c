/*
 * Starts and stops the tunnel service with a profile, and names the URI under which
 * SharedApkProvider serves the app's own APK.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.ConnectionState;
import app.storage.TunnelEventLog;

import com.github.blueboytm.flutter_v2ray.v2ray.services.V2rayVPNService;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

import metadata.MetadataTable;

public final class VpnController {
    /** Set once the plugin's connection-info receiver is registered; guarded by this class. */
    public static boolean receiverRegistered;

    private VpnController() {
    }

    /**
     * blocked and allowed are put into the intent as Serializable lists. bypass is copied into an
     * ArrayList so the Serializable overload of putExtra applies, and a null bypass is passed as
     * null.
     */
    public static void start(Context context, String remark, String config, ArrayList blocked, ArrayList allowed, List bypass) {
        // CONNECTING is set before the service starts; StatusReceiver may later replace it with
        // the state the tunnel broadcasts.
        TunnelEventLog.connectionState = ConnectionState.CONNECTING;
        // Appends "start <remark>" stamped with the current time and drops events older than a
        // day.
        TunnelEventLog.log(context, "start " + remark);
        Intent intent = new Intent(context, V2rayVPNService.class)
                .putExtra("COMMAND", "START")
                .putExtra("REMARK", remark)
                .putExtra("CONFIG", config)
                .putExtra("BLOCKED_APPS", blocked)
                .putExtra("ALLOWED_APPS", allowed)
                .putExtra("BYPASS_SUBNETS", bypass == null ? null : new ArrayList<>(bypass));
        context.startService(intent);
    }

    public static void stop(Context context) {
        // Stopping sets the tunnel plugin's own V2RAY_DISCONNECTED, not the tile's DISCONNECTED.
        TunnelEventLog.connectionState = ConnectionState.V2RAY_DISCONNECTED;
        TunnelEventLog.log(context, "stop");
        context.stopService(new Intent(context, V2rayVPNService.class));
    }

    public static Uri sharedApkUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".shared/" + context.getPackageName() + ".apk");
    }

    public static MetadataTable createMetadata(MappedByteBuffer buffer) {
        return new MetadataTable(buffer);
    }
}
