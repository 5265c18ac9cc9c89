/*
 * Drives app launch under Robolectric. The splash activity is set up, and main-looper time is
 * advanced until it starts the home-tab activity and finishes. That same intent then builds the
 * home tabs, whose two tab icons are checked by the drawable resource each was created from.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peltavex.yige.ui.HomeTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** S1: a launcher tap shows the splash, then the home tabs with Home selected. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchOpensHomeTabsWithHomeSelected() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // The 700 ms of main-looper time must cover the splash's delay; otherwise no activity has
        // been started yet and next is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, next).setup().get();
        assertEquals(R.drawable.icon_home_home_selected,
                shadowOf(home.mTabHomeImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_home_my_unselected,
                shadowOf(home.mTabUserImage.getDrawable()).getCreatedFromResId());
    }
}
