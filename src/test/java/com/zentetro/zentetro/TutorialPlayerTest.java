/*
 * Robolectric tests of the "zentetro/tutorial" channel and the video player it launches. The first
 * test sends "play" and checks the intent that MainActivity starts: the video URL is its data and
 * the "error" text travels as an extra. It then builds TutorialPlayerActivity from that intent and
 * follows a playback error through the retry dialog back to loading. The second test checks that
 * URLs over plain http, or with user info, are refused before anything starts.
 */
package com.zentetro.zentetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialPlayerTest {
    @Test
    public void playStartsThePlayerAndAnErrorOffersARetry() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "https://example.org/a.mp4");
        args.put("title", "Setup");
        args.put("error", "Cannot play");
        args.put("retry", "Again");
        // TestCalls.call idles the main looper until the channel replies, so the play handler has
        // finished by the time the intent is read.
        assertArrayEquals(new Object[] {"success", null}, TestCalls.call(activity, "zentetro/tutorial", "play", args));
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse("https://example.org/a.mp4"), intent.getData());
        assertEquals("Cannot play", intent.getStringExtra("error"));

        // The player is built from the very intent MainActivity started, so the extras it reads
        // are the ones "play" put there.
        TutorialPlayerActivity player = Robolectric.buildActivity(TutorialPlayerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        // The error listener is called directly with what 1 (MediaPlayer.MEDIA_ERROR_UNKNOWN),
        // extra 0 and no player.
        shadowOf(player.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, player.progressBar.getVisibility());
        // The dialog's positive button must carry the "retry" text passed to "play", not a
        // built-in label.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the click runs only when the main looper idles, so the checks below would
        // otherwise see the state from before the retry.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        assertFalse(player.prepared);
    }

    @Test
    public void onlyPlainHttpsVideosArePlayed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String url : new String[] {"http://example.org/a.mp4", "https://user@example.org/a.mp4"}) {
            // Both URLs are expected to fail with code INVALID_VIDEO and with null message and
            // details.
            assertArrayEquals(new Object[] {"error", "INVALID_VIDEO", null, null},
                    TestCalls.call(activity, "zentetro/tutorial", "play", Collections.singletonMap("url", url)));
        }
    }
}
