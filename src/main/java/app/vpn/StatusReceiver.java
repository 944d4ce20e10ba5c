/* Receives the tunnel's connection-info broadcast and keeps its state in TunnelEventLog. */
package app.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ConnectionState;
import app.storage.TunnelEventLog;

public final class StatusReceiver extends BroadcastReceiver {
    public final int kind;

    public StatusReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must be the exact name of a ConnectionState constant, or valueOf throws
        // IllegalArgumentException. A missing extra leaves the state unchanged.
        String state = intent.getStringExtra("STATE");
        if (state != null) {
            // The field is volatile, so other threads reading it, such as the tile's, see the new
            // state.
            TunnelEventLog.connectionState = ConnectionState.valueOf(state);
        }
    }
}
