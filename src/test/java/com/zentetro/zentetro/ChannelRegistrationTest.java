/*
 * Checks that the zentetro/tile channel is registered once MainActivity is set up. setState
 * answers success with a null value and stores the given state string under state in the
 * zentetro_tile preferences. An unknown method gets the one-element notImplemented reply instead
 * of an error.
 */
package com.zentetro.zentetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelRegistrationTest {
    @Test
    public void tileCallReachesChannelHandlerThroughRegistration() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new Object[] {"success", null},
                TestCalls.call(activity, "zentetro/tile", "setState", Collections.singletonMap("state", "CONNECTED")));
        assertEquals("CONNECTED", activity.getSharedPreferences("zentetro_tile", 0).getString("state", null));
        assertArrayEquals(new Object[] {"notImplemented"}, TestCalls.call(activity, "zentetro/tile", "noSuchMethod", null));
    }
}
