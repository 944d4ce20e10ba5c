/*
 * Robolectric tests of the Quick Settings tile service and the "zentetro/tile" channel it shares
 * state with. The channel stores a connection state and a last server. The tile reads these when
 * it starts listening and when it is clicked, and it also checks whether V2rayVPNService is
 * running. A click with a saved server must start that VPN service in place, with the server's
 * config and bypass subnets, and store CONNECTING. A click without one must leave a pending action
 * that the channel hands out once.
 */
package com.zentetro.zentetro.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;

import app.storage.FileDirs;

import com.github.blueboytm.flutter_v2ray.v2ray.services.V2rayVPNService;
import com.zentetro.zentetro.MainActivity;
import com.zentetro.zentetro.TestCalls;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VpnTileTest {
    /**
     * Built fresh before each test; its channels write the preferences that the tile service
     * reads.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A tile service bound as by the system, on an unlocked device without a secure lock. */
    private VpnTileService service() throws Exception {
        VpnTileService service = Robolectric.setupService(VpnTileService.class);
        // IQSService is a hidden platform interface, so it is loaded by name.
        Class<?> qs = Class.forName("android.service.quicksettings.IQSService");
        // TileService asks mService whether the device is locked or secure; this proxy answers
        // false to every boolean call and null to every other call, so a click is handled as on an
        // unlocked device.
        ReflectionHelpers.setField(service, "mService", Proxy.newProxyInstance(qs.getClassLoader(), new Class<?>[] {qs},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        return service;
    }

    private Object[] tile(String method, Object arguments) throws Exception {
        return TestCalls.call(activity, "zentetro/tile", method, arguments);
    }

    @Test
    public void connectedStateShowsOnTheTileWhileTheServiceRuns() throws Exception {
        tile("setState", Collections.singletonMap("state", "CONNECTED"));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, V2rayVPNService.class);
        // Listing V2rayVPNService among the running services is what lets the stored CONNECTED
        // state show as active; the test sets up both.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        VpnTileService service = Robolectric.setupService(VpnTileService.class);
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals("Zentetro VPN", tile.getLabel());
        assertEquals("Zentetro", tile.getSubtitle());
        // The icon is compared as a literal resource id, so it must match the id the build gives
        // the tile's icon.
        assertEquals(2131165306, tile.getIcon().getResId());
    }

    @Test
    public void savedServerIsStartedInPlaceByAClick() throws Exception {
        Map<String, Object> server = new HashMap<>();
        server.put("remark", "Frankfurt");
        server.put("config", "{\"outbounds\":[]}");
        server.put("bypassSubnets", Arrays.asList("10.0.0.0/8"));
        tile("saveLastServer", server);
        // An empty geosite.dat is created in the asset folder before the click; the test relies on
        // its presence for the start to go ahead.
        FileDirs.init(activity);
        new File(FileDirs.assetDir(activity), "geosite.dat").createNewFile();
        // With a null prepare result, VpnService.prepare returns null, which means VPN permission
        // is already granted and no permission screen is needed.
        ShadowVpnService.setPrepareResult(null);
        service().onClick();
        // The start is read from the application's shadow, where it is recorded.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(V2rayVPNService.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"outbounds\":[]}", started.getStringExtra("CONFIG"));
        assertEquals(Arrays.asList("10.0.0.0/8"), started.getSerializableExtra("BYPASS_SUBNETS"));
        // The stored state must be CONNECTING right after the click; nothing in this test reports
        // CONNECTED.
        assertEquals("CONNECTING", activity.getSharedPreferences("zentetro_tile", 0).getString("state", null));
    }

    @Test
    public void clickWithoutServerLeavesAPendingActionConsumedOnce() throws Exception {
        // The server is saved and then cleared, so the click finds no server even though one was
        // stored.
        tile("saveLastServer", Collections.singletonMap("config", "{}"));
        tile("clearLastServer", null);
        service().onClick();
        // The first read returns the connect action and the second returns null, so reading the
        // action also removes it.
        assertEquals("com.zentetro.zentetro.action.TILE_CONNECT", tile("consumePendingAction", null)[1]);
        assertNull(tile("consumePendingAction", null)[1]);
    }
}
