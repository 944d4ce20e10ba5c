/*
 * Quick Settings tile that mirrors the VPN connection state and toggles it.
 * PlatformUtils.getTileState supplies the current state, applyState draws it on the tile, and
 * onClick either starts or stops the tunnel in place or falls back to launchAction with a tile
 * action. While the tile is listening, a ConnectionReceiver is registered for the package's
 * V2RAY_CONNECTION_INFO broadcast, held in tileReceiver and dropped on stop or destroy. Each
 * successful in-place start or stop writes the resulting state and a timestamp to the zentetro_tile
 * preferences.
 */
package com.zentetro.zentetro.tile;

import receivers.ConnectionReceiver;

import app.jobs.WebViewCallbackTask;

import app.vpn.ProfileConfig;
import app.core.ConnectionState;

import app.storage.TunnelEventLog;
import app.storage.FileDirs;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.store.PlatformUtils;

import app.player.AppRouting;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import app.vpn.VpnController;


import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.zentetro.zentetro.MainActivity;

import java.io.File;
import java.util.ArrayList;

public final class VpnTileService extends TileService {
    public static final int ID = 0;
    /** FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP, as launchAction sets them. */
    public static final int DEFAULT_FLAGS = 335544320;
    /**
     * Non-null only while a receiver is registered; the null checks keep registration to one
     * receiver at a time.
     */
    public ConnectionReceiver tileReceiver;

    // Opens the main activity with the given action, unlocking the device first if needed.
    public final void launchAction(String action) {
        Intent intent = new Intent(this, (Class<?>) MainActivity.class);
        // DEFAULT_FLAGS holds FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP; a new task is required
        // when a service starts an activity.
        intent.addFlags(DEFAULT_FLAGS);
        WebViewCallbackTask task = new WebViewCallbackTask(this, action, intent, 2);
        // Only a secure, locked device needs unlockAndRun; otherwise the task runs right away on
        // this thread.
        if (isSecure() && isLocked()) {
            unlockAndRun(task);
            return;
        }
        task.run();
    }

    public final void applyState(ConnectionState state) {
        Tile qsTile = getQsTile();
        // getQsTile can return null, and then nothing is updated.
        if (qsTile == null) {
            return;
        }
        qsTile.setIcon(Icon.createWithResource(this, 2131165306));
        qsTile.setLabel(getString(2131558475));
        String str;
        int ordinal = state.ordinal();
        // The first state renders inactive (1) and the other two render active (2); the third uses
        // the stored profile name as its text.
        if (ordinal == 0) {
            qsTile.setState(1);
            String string2 = getString(2131558474);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            str = string2;
        } else if (ordinal == 1) {
            qsTile.setState(2);
            String string3 = getString(2131558473);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            str = string3;
        } else if (ordinal == 2) {
            qsTile.setState(2);
            ProfileConfig storedConfig = PlatformUtils.getStoredConfig(this);
            String str2 = storedConfig != null ? storedConfig.remark : null;
            // A missing config or name becomes an empty string before the h_2.c0 check, which
            // swaps in a resource string.
            if (str2 == null) {
                str2 = "";
            }
            if (StringsKt.isBlank(str2)) {
                str2 = getString(2131558428);
                Intrinsics.checkNotNullExpressionValue(str2, "getString(...)");
            }
            str = str2;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        int i = Build.VERSION.SDK_INT;
        // Subtitle exists from API 29 and state description from API 30; older devices show only
        // the icon and label.
        if (i >= 29) {
            qsTile.setSubtitle(str);
        }
        if (i >= 30) {
            qsTile.setStateDescription(str);
        }
        qsTile.updateTile();
    }

    @Override // android.service.quicksettings.TileService
    public final void onClick() {
        super.onClick();
        int ordinal = PlatformUtils.getTileState(this).ordinal();
        if (ordinal == 0) {
            ProfileConfig storedConfig = PlatformUtils.getStoredConfig(this);
            // Defaults to launching the activity. It is cleared only when a stored config exists
            // with isPremium false, VPN permission is already granted (prepare returns null) and
            // geosite.dat exists in the asset directory. An exception in the file check leaves it
            // set.
            boolean z = true;
            if (storedConfig != null && !storedConfig.isPremium && VpnService.prepare(this) == null) {
                try {
                    z = !new File(FileDirs.assetDir(getApplicationContext()), "geosite.dat").exists();
                } catch (Throwable unused) {
                }
            }
            if (z) {
                launchAction("com.zentetro.zentetro.action.TILE_CONNECT");
                return;
            }
            // Shows the next state before the start call so the tile responds immediately.
            applyState(ConnectionState.CONNECTING);
            try {
                TunnelEventLog.version = 1;
                TunnelEventLog.title = getString(2131558428);
                TunnelEventLog.iconRes = 2131165305;
                TunnelEventLog.message = getString(2131558472);
                Pair routing = AppRouting.store.load(this).buildRouting(this);
                ArrayList arrayList = (ArrayList) routing.getFirst();
                ArrayList arrayList2 = (ArrayList) routing.getSecond();
                Context applicationContext = getApplicationContext();
                // storedConfig is non-null here, since z is only false when the condition above
                // held.
                Intrinsics.checkNotNull(storedConfig);
                VpnController.start(applicationContext, storedConfig.remark, storedConfig.configLink, arrayList, arrayList2, storedConfig.bypassSubnets);
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("zentetro_tile", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putString("state", "CONNECTING").putLong("state_at", System.currentTimeMillis()).apply();
                return;
            } catch (Throwable unused2) {
                // Any failure while starting records disconnected, resets the tile and falls back
                // to launchAction.
                SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences("zentetro_tile", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
                sharedPreferences2.edit().putString("state", "DISCONNECTED").putLong("state_at", System.currentTimeMillis()).apply();
                applyState(ConnectionState.DISCONNECTED);
                launchAction("com.zentetro.zentetro.action.TILE_CONNECT");
                return;
            }
        }
        if (ordinal != 1 && ordinal != 2) {
            throw new NoWhenBranchMatchedException();
        }
        // States 1 and 2 both disconnect; the tile is reset before stopVpn runs.
        applyState(ConnectionState.DISCONNECTED);
        try {
            TunnelEventLog.version = 1;
            VpnController.stop(getApplicationContext());
            SharedPreferences sharedPreferences3 = getApplicationContext().getSharedPreferences("zentetro_tile", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences3, "getSharedPreferences(...)");
            sharedPreferences3.edit().putString("state", "DISCONNECTED").putLong("state_at", System.currentTimeMillis()).apply();
        } catch (Throwable unused3) {
            // On failure the preferences are left unchanged and launchAction gets the disconnect
            // action.
            launchAction("com.zentetro.zentetro.action.TILE_DISCONNECT");
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        ConnectionReceiver connectionReceiver = this.tileReceiver;
        if (connectionReceiver != null) {
            try {
                // Unregistering throws if the receiver is no longer registered; the error is
                // ignored and the field is cleared anyway.
                unregisterReceiver(connectionReceiver);
            } catch (Throwable unused) {
            }
        }
        this.tileReceiver = null;
        super.onDestroy();
    }

    @Override // android.service.quicksettings.TileService
    public final void onStartListening() {
        super.onStartListening();
        applyState(PlatformUtils.getTileState(this));
        // The tile state is refreshed on every listen, but the receiver is registered only once.
        if (this.tileReceiver != null) {
            return;
        }
        ConnectionReceiver connectionReceiver = new ConnectionReceiver(this, 2);
        PlatformUtils.registerReceiverCompat(this, connectionReceiver, new IntentFilter(getPackageName() + ".V2RAY_CONNECTION_INFO"), 4);
        this.tileReceiver = connectionReceiver;
    }

    @Override // android.service.quicksettings.TileService
    public final void onStopListening() {
        ConnectionReceiver connectionReceiver = this.tileReceiver;
        if (connectionReceiver != null) {
            try {
                unregisterReceiver(connectionReceiver);
            } catch (Throwable unused) {
            }
        }
        this.tileReceiver = null;
        super.onStopListening();
    }

    @Override // android.service.quicksettings.TileService
    public final void onTileAdded() {
        super.onTileAdded();
        applyState(PlatformUtils.getTileState(this));
    }
}
