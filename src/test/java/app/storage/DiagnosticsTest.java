/*
 * Robolectric tests for the support-event log behind the zentetro/diagnostics channel and its
 * cleanup job. Each entry is a string made of a millisecond timestamp, a space and text, and
 * entries are stored as a JSON array under events in the tunnel_events preferences. Writing keeps
 * only entries from the last day, and the scheduled DiagnosticCleanup job removes older ones.
 * Starting and stopping the tunnel over zentetro/v2ray adds start and stop entries to the same
 * log.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import app.jobs.StartJobTask;

import com.zentetro.zentetro.DiagnosticCleanup;
import com.zentetro.zentetro.MainActivity;
import com.zentetro.zentetro.TestCalls;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void writtenSupportEventsOfTheLastDayAreReadBack() throws Exception {
        long now = System.currentTimeMillis();
        // The third entry is one millisecond older than DAY_MILLIS, just outside the window, so
        // only the first two are kept.
        String fresh = new JSONArray().put(now + " first").put(now + " second").put((now - TunnelEventLog.DAY_MILLIS - 1) + " old").toString();
        String kept = new JSONArray().put(now + " first").put(now + " second").toString();
        // writeSupport answers with the pruned JSON string, and readSupport returns that same
        // stored value.
        assertArrayEquals(new Object[] {"success", kept}, TestCalls.call(activity, "zentetro/diagnostics", "writeSupport", fresh));
        assertArrayEquals(new Object[] {"success", kept}, TestCalls.call(activity, "zentetro/diagnostics", "readSupport", null));
        // A non-string argument such as 7 is rejected, with the error code DIAGNOSTICS at index 1.
        assertEquals("DIAGNOSTICS", TestCalls.call(activity, "zentetro/diagnostics", "writeSupport", 7)[1]);
    }

    @Test
    public void scheduledCleanupJobDropsEventsOlderThanADay() throws Exception {
        // Setting up the activity has already scheduled the cleanup job, which is the first
        // pending job and carries DiagnosticCleanup.ID.
        assertEquals(DiagnosticCleanup.ID, activity.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        long now = System.currentTimeMillis();
        // commit writes synchronously, so the job sees both entries: one two days old and one
        // current.
        activity.getSharedPreferences("tunnel_events", 0).edit()
                .putString("events", new JSONArray().put((now - 2 * TunnelEventLog.DAY_MILLIS) + " old").put(now + " new").toString()).commit();
        // run is called directly on the test thread, and the assert below relies on the cleanup
        // finishing before run returns.
        new StartJobTask(1, Robolectric.setupService(DiagnosticCleanup.class), null).run();
        assertEquals(new JSONArray().put(now + " new").toString(), activity.getSharedPreferences("tunnel_events", 0).getString("events", null));
    }

    @Test
    public void readReturnsTheEventsTheV2rayPluginLogged() throws Exception {
        // Only remark is passed, and the logged entry ends with " start " followed by the remark.
        TestCalls.call(activity, "zentetro/v2ray", "startV2Ray", Collections.singletonMap("remark", "Tokyo"));
        TestCalls.call(activity, "zentetro/v2ray", "stopV2Ray", null);
        List<?> events = (List<?>) TestCalls.call(activity, "zentetro/diagnostics", "read", null)[1];
        // Exactly two entries in order, each starting with its timestamp and a space.
        assertEquals(2, events.size());
        assertTrue(((String) events.get(0)).endsWith(" start Tokyo"));
        assertTrue(((String) events.get(1)).endsWith(" stop"));
    }
}
