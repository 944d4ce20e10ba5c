/*
 * Starts the activity behind a PendingIntent from a quick-settings tile and collapses the
 * notification shade.
 */
package launch;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

public final class TileLauncher {
    private TileLauncher() {
    }

    public static void startActivity(TileService service, PendingIntent pending) {
        service.startActivityAndCollapse(pending);
    }
}
