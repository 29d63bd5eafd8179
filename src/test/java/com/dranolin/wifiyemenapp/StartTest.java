/*
 * Checks the first-launch welcome slides: passing them finishes the welcome screen, clears the
 * first-time flag and opens the home screen, and a later start finishes the welcome screen at
 * once.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void welcomeSlidesRunThroughToTheHomeScreen() {
        ActivityAnwarWelcome welcome = Robolectric.buildActivity(ActivityAnwarWelcome.class).setup().get();
        // Three presses of Next pass every slide, and the last press ends the welcome.
        for (int i = 0; i < 3; i++) click(welcome, R.id.btn_next);
        assertTrue(welcome.isFinishing());
        assertFalse(new PrefManager(welcome).isFirstTimeLaunch());
        MainActivity home = opened(welcome, MainActivity.class);
        // a second start skips the slides
        ActivityAnwarWelcome again = Robolectric.buildActivity(ActivityAnwarWelcome.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLogin).getVisibility());
    }
}
