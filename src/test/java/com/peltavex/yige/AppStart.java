package com.peltavex.yige;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the API stand-in, then the app as a launcher tap starts it;
 * prints the screen it reaches and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity home = AppRun.launch();
        AppRun.waitFor(() -> {
            ListView list = home.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        System.out.println("== On screen: " + home.getClass().getName());
        System.out.println(AppRun.texts(home.getWindow().getDecorView()));
    }
}
