/*
 * Registers broadcast receivers with flags through two Context overloads: one passes receiver,
 * filter and flags; the other also passes a null permission and a null scheduler Handler, so the
 * receiver runs on the main thread.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrar {
    private ReceiverRegistrar() {
    }

    public static void registerReceiverApi33(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, flags);
    }

    public static void registerReceiverApi26(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, null, null, flags);
    }
}
