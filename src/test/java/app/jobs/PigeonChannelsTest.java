/*
 * Robolectric tests for the pigeon WebView channels that PlatformUtils registers on the Flutter
 * engine's messenger, and for TaskQueue ordering. The first test sends loadData messages through a
 * real BasicMessageChannel using ChannelCodec(1). It checks success replies and error replies
 * built from FlutterErrorException, and that registering a null api stops messages from reaching
 * the old one. The second test gives TaskQueue an executor that only records runnables, so the
 * test decides when each drain runs.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.routing.ChannelCodec;
import app.store.PlatformUtils;

import com.zentetro.zentetro.MainActivity;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import queue.TaskQueue;

@RunWith(RobolectricTestRunner.class)
public class PigeonChannelsTest {
    @Test
    public void webViewMessagesReachTheApiAndItsErrorsComeBack() {
        BinaryMessenger messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        List<Object> calls = new ArrayList<>();
        // The anonymous WebViewApi records each dispatch index and throws when the first argument
        // is null.
        WebViewApi api = new WebViewApi(null) {
            @Override
            public Object call(int index, List<Object> args) {
                calls.add(index);
                if (args.get(0) == null) {
                    // The thrown error comes back as a three-element list: code, message and
                    // details.
                    throw new FlutterErrorException("bad", "no data", null);
                }
                return "loaded " + args.get(0);
            }
        };
        PlatformUtils.Companion.setUpWebViewChannels(messenger, api);
        // The same channel name and codec as the registered handler, so messages decode on both
        // sides.
        BasicMessageChannel<Object> loadData = new BasicMessageChannel<>(messenger,
                "dev.flutter.pigeon.webview_flutter_android.WebView.loadData", new ChannelCodec(1));
        Object[] reply = new Object[1];
        // The assert right after send relies on the reply callback having already run.
        loadData.send(Arrays.asList("<p>"), value -> reply[0] = value);
        // A success reply wraps the return value in a one-element list.
        assertEquals(Arrays.asList("loaded <p>"), reply[0]);
        loadData.send(Collections.singletonList(null), value -> reply[0] = value);
        assertEquals(Arrays.asList("bad", "no data", null), reply[0]);
        // Both loadData messages reached call with index 6.
        assertEquals(Arrays.asList(6, 6), calls);

        // After null is registered, the next send reaches no api: calls stays at 2 and the null
        // reply overwrites the sentinel "none".
        PlatformUtils.Companion.setUpWebViewChannels(messenger, null);
        reply[0] = "none";
        loadData.send(Arrays.asList("<p>"), value -> reply[0] = value);
        assertEquals(2, calls.size());
        assertNull(reply[0]);
    }

    @Test
    public void taskQueueRunsItsTasksOneAtATimeInOrder() {
        List<Runnable> submitted = new ArrayList<>();
        // Using submitted::add as the executor means nothing runs until the test takes a runnable
        // from the list and runs it.
        TaskQueue queue = new TaskQueue(submitted::add);
        List<Integer> ran = new ArrayList<>();
        queue.execute(() -> ran.add(1));
        queue.execute(() -> ran.add(2));
        // Running only the first submission runs task 1 alone; task 2 waits for a later drain.
        submitted.remove(0).run();
        assertEquals(Arrays.asList(1), ran);
        // Run the remaining submissions, including any added while running, until none are left.
        while (!submitted.isEmpty()) {
            submitted.remove(0).run();
        }
        assertEquals(Arrays.asList(1, 2), ran);
    }
}
