/*
 * Robolectric tests that drive MainActivity's zentetro/v2ray and zentetro/app_routing method
 * channels through TestCalls, as the Dart side would. They cover the VPN consent round trip,
 * starting and stopping the tunnel with its state recorded in TunnelEventLog, leaving out the
 * notification permission below API 33, measuring delay against a local socket, and saving and
 * reading back routing settings. Each test gets a fresh activity from the @Before method.
 * TunnelEventLog is read through static fields, so its values reflect the most recent channel
 * call.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import app.core.ConnectionState;
import app.storage.TunnelEventLog;
import app.store.PlatformUtils;

import com.github.blueboytm.flutter_v2ray.v2ray.services.V2rayVPNService;
import com.zentetro.zentetro.MainActivity;
import com.zentetro.zentetro.TestCalls;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class V2rayRoutingTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void vpnConsentAnswersThePermissionRequest() throws Exception {
        // Makes VpnService.prepare return a consent intent, so requestPermission has to launch it
        // and wait for the activity result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP"));
        // The first round answers OK and the second cancels, which yields the replies true and
        // then false.
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        Object[] replies = new Object[2];
        for (int i = 0; i < 2; i++) {
            // send is used instead of call because the reply only arrives after the consent result
            // is delivered below.
            CompletableFuture<Object[]> reply = TestCalls.send(activity, "zentetro/v2ray", "requestPermission", null);
            Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("android.net.vpn.SETUP", consent.getAction());
            shadowOf(activity).receiveResult(consent, answers[i], null);
            // Index 1 of the reply array holds the result value; the one-second timeout fails the
            // test if the pending call is never answered.
            replies[i] = reply.get(1, TimeUnit.SECONDS)[1];
        }
        assertArrayEquals(new Object[] {true, false}, replies);
    }

    @Test
    public void startThenStopDrivesTheTunnelState() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("notificationIconResourceName", "ic_notification");
        args.put("notificationIconResourceType", "drawable");
        TestCalls.call(activity, "zentetro/v2ray", "initializeV2Ray", args);
        // initializeV2Ray resolves the icon from its name and type, so a nonzero id shows that the
        // drawable was found.
        assertTrue(TunnelEventLog.notificationIconId != 0);
        args.put("remark", "Tokyo");
        // An empty JSON config is enough, because the test only checks that it is forwarded
        // unchanged as the service intent's CONFIG extra.
        args.put("config", "{}");
        assertArrayEquals(new Object[] {"success", null}, TestCalls.call(activity, "zentetro/v2ray", "startV2Ray", args));
        // Robolectric records the service start but does not run the service, so the state stays
        // CONNECTING after start.
        assertEquals(ConnectionState.CONNECTING, TunnelEventLog.connectionState);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(V2rayVPNService.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("CONFIG"));
        TestCalls.call(activity, "zentetro/v2ray", "stopV2Ray", null);
        // The disconnected state is checked as soon as stopV2Ray returns.
        assertEquals(ConnectionState.V2RAY_DISCONNECTED, TunnelEventLog.connectionState);
    }

    @Test
    public void notificationPermissionIsLeftOutOfRequestsBelowApi33() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so reflection overwrites it to fake API 32, and the
        // finally restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            PlatformUtils.requestPermissionsCompat(activity, new String[] {"android.permission.POST_NOTIFICATIONS", "android.permission.CAMERA"});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so at level 32 only CAMERA
        // reaches the permission request.
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void serverDelayIsMeasuredAgainstTheConfiguredServer() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port; while the socket listens, the measured delay is a
        // positive Long.
        try (ServerSocket server = new ServerSocket(0)) {
            assertTrue((Long) delay(server.getLocalPort()) > 0);
            closedPort = server.getLocalPort();
        }
        // After try-with-resources closes the socket nothing listens on that port, and the
        // measurement reports -1.
        assertEquals(-1L, delay(closedPort));
    }

    private Object delay(int port) throws Exception {
        String config = "{\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + port + "}]}}]}";
        Map<String, Object> args = new HashMap<>();
        args.put("config", config);
        args.put("url", "https://example.org/");
        return TestCalls.call(activity, "zentetro/v2ray", "getServerDelay", args)[1];
    }

    @Test
    public void savedRoutingIsReadBack() throws Exception {
        Map<String, Object> routing = new HashMap<>();
        // Bypass mode with one package and an empty only list; read must return a map equal to
        // this one, so every key survives the round trip.
        routing.put("mode", "bypass");
        routing.put("bypass", Arrays.asList("org.example.browser"));
        routing.put("only", Collections.emptyList());
        TestCalls.call(activity, "zentetro/app_routing", "save", routing);
        assertEquals(routing, TestCalls.call(activity, "zentetro/app_routing", "read", null)[1]);
        // forget is not a method of this channel, so the reply is the one-element notImplemented
        // array.
        assertArrayEquals(new Object[] {"notImplemented"}, TestCalls.call(activity, "zentetro/app_routing", "forget", null));
    }
}
