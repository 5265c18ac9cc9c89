/*
 * Launches the app as a launcher tap would and prints where it lands. After AppRun.server() runs,
 * the MainActivity splash is built and set up, and the main looper is advanced so the splash can
 * start its next screen. That intent is then built into the home activity. Once the home list
 * reports rows, it prints the home class, whether the home tab shows its selected icon, and the
 * texts AppRun.texts collects from the window's decor view.
 */
package com.peltavex.yige;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.peltavex.yige.ui.HomeTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (README): the API stand-in, then the app as a launcher tap starts it;
 * prints the screens it reaches and what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== On screen: " + splash.getClass().getName());
        // Runs whatever the splash posted to the main looper within 700 ms; the next started
        // intent is read only after that time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(AppRun.classOf(next), next).setup().get();
        AppRun.waitFor(() -> {
            ListView list = home.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        System.out.println("== On screen: " + home.getClass().getName());
        if (home instanceof HomeTabActivity) {
            // getCreatedFromResId gives the drawable resource the tab image was built from, which
            // is compared with the selected home icon.
            int icon = shadowOf(((HomeTabActivity) home).mTabHomeImage.getDrawable()).getCreatedFromResId();
            System.out.println("== Home tab selected: " + (icon == R.drawable.icon_home_home_selected));
        }
        System.out.println(AppRun.texts(home.getWindow().getDecorView()));
    }
}
