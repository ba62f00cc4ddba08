/*
 * Checks the intro screen's launch path. Launching it starts the ad load, and the failed load both
 * finishes the intro and starts MainActivity. A later call to finishAC, followed by the 5 s wait,
 * starts nothing further and plays the intro sound only once. The test then checks that the
 * options menu is created and the settings item is handled, and finally starts the captured intent
 * to confirm it opens the camera screen.
 */
package com.zalrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialAcTest
{
    @Before
    public void setUp()
    {
        Device.setUp();
    }

    @Test
    public void startOpensTheCameraScreenOnceAndPlaysTheIntro() throws Exception
    {
        InterstitialAc intro = (InterstitialAc) Device.launch().get();
        // the ad fails to load without a network, which closes the intro screen
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No intro sound has been played at this point. One is counted only after the 5000 ms idle
        // below.
        assertEquals(0, Device.plays("intro"));

        // the 5 s timer reaching finishAC too starts nothing more
        intro.finishAC();
        Device.idleFor(5000);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals(1, Device.plays("intro"));
        // The settings item comes from the menu that onCreateOptionsMenu fills, so the two calls
        // must run in this order.
        RoboMenu menu = new RoboMenu(intro);
        assertTrue(intro.onCreateOptionsMenu(menu));
        assertTrue(intro.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertTrue(Device.start(next).get() instanceof MainActivity);
    }
}
