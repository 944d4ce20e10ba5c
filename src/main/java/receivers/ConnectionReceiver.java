/* Receives the tunnel's connection-info broadcast; kind 2 redraws the quick-settings tile. */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.store.PlatformUtils;

import com.zentetro.zentetro.tile.VpnTileService;

public final class ConnectionReceiver extends BroadcastReceiver {
    public final Object target;
    /**
     * Chooses the action in onReceive; only 2 is handled, and any other value makes the receiver
     * ignore every broadcast.
     */
    public final int kind;

    public ConnectionReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 2) {
            // For kind 2 the target has to be a VpnTileService, or this cast throws
            // ClassCastException.
            VpnTileService service = (VpnTileService) target;
            // The state is read fresh from PlatformUtils on each broadcast, and the intent's
            // extras are not consulted.
            service.applyState(PlatformUtils.getTileState(service));
        }
    }
}
