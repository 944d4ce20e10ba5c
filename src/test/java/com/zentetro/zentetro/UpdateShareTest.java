/*
 * Robolectric tests of the "zentetro/update" channel, each against a fresh MainActivity. The first
 * test checks the version reply and the download paths. Each "downloadPath" call must create a new
 * update-*.apk file in the app's external Downloads folder, and a file backdated by 25 hours must
 * be gone after the next call. "install" must refuse a file outside that folder, a file there that
 * is not a newer APK, and missing arguments. The other tests check that links, reports and the
 * app's own APK are shared through a chooser, the APK as a content URI that can be queried and
 * read.
 */
package com.zentetro.zentetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateShareTest {
    /**
     * A new activity is built before every test, so replies and started intents do not carry over
     * from one test to the next.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object[] call(String method, Object arguments) throws Exception {
        return TestCalls.call(activity, "zentetro/update", method, arguments);
    }

    @Test
    public void downloadPathGivesFreshFilesAndInstallTakesOnlyANewerApkFromThere() throws Exception {
        // Index 1 of a success reply holds the value, here the installed package's versionName.
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, call("version", null)[1]);
        File first = new File((String) call("downloadPath", null)[1]);
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Both sides are made canonical so that two spellings of the same folder still compare
        // equal.
        assertEquals(downloads.getCanonicalFile(), first.getCanonicalFile().getParentFile());
        assertTrue(first.getName().startsWith("update-") && first.getName().endsWith(".apk"));
        // 25 * 3600 * 1000 = 90,000,000 ms, or 25 hours in the past; the next "downloadPath" call
        // is expected to delete this file and create a different one.
        first.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        File second = new File((String) call("downloadPath", null)[1]);
        assertFalse(first.exists());
        assertTrue(second.exists());

        // A temp file in the system temp folder has the right name pattern but lies outside
        // Downloads, so install must refuse it.
        File outside = File.createTempFile("update-", ".apk");
        assertArrayEquals(new Object[] {"error", "APP_UPDATE", "Failed requirement.", null},
                call("install", Collections.singletonMap("path", outside.getPath())));
        // This file lies in the right folder but is empty, so it is no newer APK and must be
        // refused with the same error.
        assertArrayEquals(new Object[] {"error", "APP_UPDATE", "Failed requirement.", null},
                call("install", Collections.singletonMap("path", second.getPath())));
        // With no arguments there is no path, and the reply is a different error message under the
        // same code.
        assertArrayEquals(new Object[] {"error", "APP_UPDATE", "Required value was null.", null}, call("install", null));
    }

    @Test
    public void linksAndReportsAreSharedAsText() throws Exception {
        assertArrayEquals(new Object[] {"success", null}, call("shareLink", Collections.singletonMap("url", "https://example.org/get")));
        assertEquals("https://example.org/get", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        // Only the error code is checked for the plain-http link; its message is not part of the
        // test.
        assertEquals("APP_UPDATE", call("shareLink", Collections.singletonMap("url", "http://example.org/get"))[1]);
        // The reply to shareReport is not checked; the test only reads the shared text.
        call("shareReport", Collections.singletonMap("text", "report"));
        assertEquals("report", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theApkIsSharedThroughTheProvider() throws Exception {
        // The three bytes written here are what the size column and the stream read below must
        // report.
        File apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), "APK".getBytes(StandardCharsets.UTF_8));
        // The test relies on shareApk reading the APK location from this ApplicationInfo, so it
        // shares the temp file instead of the installed package.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        call("shareApk", null);
        Uri uri = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        assertEquals("application/vnd.android.package-archive", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The shared file is named after the package, not after the temp file, and its size is
            // the 3 bytes written above.
            assertEquals(activity.getPackageName() + ".apk", cursor.getString(0));
            assertEquals(3, cursor.getLong(1));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("APK", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            // A URI under the same authority that does not name the shared APK must fail to open
            // with FileNotFoundException.
            resolver.openInputStream(Uri.parse("content://" + activity.getPackageName() + ".shared/other.apk"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Pops the next started activity, checks that it is a chooser, and returns the intent wrapped
     * inside it, which holds the shared text or stream.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
