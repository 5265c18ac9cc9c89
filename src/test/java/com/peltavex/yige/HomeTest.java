/*
 * Robolectric tests of the home screen against the API server that AppRun.server() starts. They
 * cover launch with a saved login, the tabs that need a login, the double-Back exit, the three
 * feed pages with paging and pull-to-refresh, the offline feed and inline video play in feed rows.
 * Static helpers post forms straight to the server, find each feed page by the tag
 * FragmentPagerAdapter gives it, and move time by idling the main looper or drawing frames.
 * Statics that outlive a test (the player manager, the user, the auth_token parameter, the local
 * operation cache) are reset before and after each test.
 */
package com.peltavex.yige;

import static com.peltavex.yige.AppRun.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.base.DoubleOutActivity;
import com.peltavex.yige.ui.fragment.HomeFragment;
import com.peltavex.yige.ui.fragment.MyInfoFragment;
import com.peltavex.yige.ui.fragment.VideoListFragment2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start, tabs, Back and the home feed with inline play (issue 4: S1–S3, F1, F2). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The app process as it starts after an earlier login of user 1 saved KEY_LOGIN_USER. */
    public static class SavedLoginApp extends YiGeApplication {
        /**
         * Logs user 1 in through the server and writes the reply's data object under
         * KEY_LOGIN_USER in the preferences file named after the package. This has to happen
         * before super.onCreate so the application finds the saved user when it starts.
         */
        @Override
        public void onCreate() {
            try {
                AppRun.server();
                String user = post("/login/mobile", "mobile=13800000001&password=yige111").getJSONObject("data").toString();
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("KEY_LOGIN_USER", user).commit();
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failed request or JSON read is
                // rethrown unchecked and the test fails at startup.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Before
    public void dropPlayersOfEarlierTests() {
        // PlayControlManager is a process-wide singleton, so without this, players registered by
        // rows of an earlier test would still be asked to play.
        PlayControlManager.getInstance().recycle();
    }

    @After
    public void forgetUser() {
        // The user, the auth_token sent as a common request parameter (emptied here) and
        // LocalOperationManager's cache are statics, so a later test would otherwise start with
        // this test's user and data.
        YiGeApplication.user = null;
        DataCenter.addCommonParameter("auth_token", "");
        LocalOperationManager.clearCache();
    }

    /** A form POST to the stand-in, as another device would send it. */
    static JSONObject post(String path, String form) throws Exception {
        // setDoOutput(true) makes this a POST whose body is the form; the whole reply body is read
        // as UTF-8 and parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(YigeConstants.URL.URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String token(String phone, String password) throws Exception {
        // Logs in with the given phone and password and returns data.auth_token from the reply, so
        // a test can act as another user.
        return post("/login/mobile", "mobile=" + phone + "&password=" + password).getJSONObject("data").getString("auth_token");
    }

    static VideoListFragment2 page(FragmentActivity a, int i) {
        // The activity's first fragment is taken as the home fragment. FragmentPagerAdapter tags
        // each page "android:switcher:<pager id>:<position>", so positions 0 to 2 find the latest,
        // hot and following pages, or null before a page is made.
        Fragment home = a.getSupportFragmentManager().getFragments().get(0);
        return (VideoListFragment2) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    static List<Integer> vids(VideoListFragment2 page) {
        List<Integer> l = new ArrayList<>();
        // Ids are kept in list order, so the tests compare order as well as content.
        for (YigeVideo v : page.mYigeList.getList()) l.add(v.getVid());
        return l;
    }

    static boolean loaded(FragmentActivity a, int i, int n) {
        VideoListFragment2 p = page(a, i);
        // Needs an exact size: a page still holding no list yet, or a list of another length,
        // counts as not loaded.
        return p != null && p.mYigeList.getList().size() == n;
    }

    static HomeTabActivity launchHome(int loadedPage, int n) throws Exception {
        // Launches through AppRun and fails the test unless page loadedPage ends up holding
        // exactly n videos.
        HomeTabActivity a = (HomeTabActivity) AppRun.launch();
        assertTrue(AppRun.waitFor(() -> loaded(a, loadedPage, n)));
        return a;
    }

    /** A finger drags from y to y + dy in half a second and lets go. */
    static void drag(View v, int y, int dy) {
        // Down at y, then ten moves 50 ms apart, each a tenth of dy further, then up at y + dy at
        // 550 ms; for y 10 and dy 400 the moves go 50, 90 and so on to 410. Integer division
        // rounds toward zero, so dy -380 gives steps of -38. The looper idles between moves, so
        // work posted during the drag runs as its time comes.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(50);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static ShadowVideoView firstPlayer(VideoListFragment2 p) {
        // Index 0 among the list's child views is the topmost row on screen, not adapter position
        // 0, which after a scroll may be another item.
        return shadowOf((VideoView) p.mListView.getChildAt(0).findViewById(R.id.item_home_video));
    }

    /** The screen draws a frame every 16 ms (scrollers and animations advance in draw). */
    static void frames(Activity a, long ms) {
        // Drawing the decor view into a bitmap of its own size runs the work done at draw time.
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw. For ms 600 the loop draws 38 frames (t = 0, 16, … 592).
        View root = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(c);
        }
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every message that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs with SavedLoginApp, so the user is saved before the application starts and the test
     * body does no login of its own.
     */
    @Test
    @Config(application = SavedLoginApp.class)
    public void launchRestoresSavedUserAndSendsItsToken() throws Exception {
        assertTrue(YiGeApplication.isLogin());
        String saved = YiGeApplication.getLoginUser().getAuth_token();
        // The restored token must already sit in DataCenter's common parameters, so the first feed
        // requests go out as that user.
        assertEquals(saved, DataCenter.getCommonMap().get("auth_token"));

        // Page 2, the following feed, waits for five rows; it only has rows for a known user, so
        // this shows the server answered as the saved user.
        HomeTabActivity a = launchHome(2, 5);
        // the server answered as user 1: his following page holds users 2 and 3's videos, his likes marked
        assertEquals(List.of(7, 6, 4, 3, 2), vids(page(a, 2)));
        List<Boolean> liked = new ArrayList<>();
        for (YigeVideo v : page(a, 2).mYigeList.getList()) liked.add(v.isAlreadyZan());
        assertEquals(List.of(false, true, true, true, true), liked);
    }

    /**
     * Logged out, both Publish and Me open the login dialog, Home stays selected and Me shows no
     * badge. After logging in, a fresh home shows the server's unread count on Me, and tapping Me
     * shows MyInfoFragment without starting any screen.
     */
    @Test
    public void publishAndMeNeedLoginAndMeShowsServerNotificationCount() throws Exception {
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        for (View tab : new View[]{a.mTabPublishLayout, a.mTabUserLayout}) {
            // getNextStartedActivity also takes the intent off the queue, so each tab's click is
            // checked on its own.
            tab.performClick();
            assertEquals(LoginDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(R.drawable.icon_home_home_selected, shadowOf(a.mTabHomeImage.getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.icon_home_my_unselected, shadowOf(a.mTabUserImage.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.GONE, a.mTabUserText.getVisibility());

        // user 2 likes user 1's newest video: 5 unread for user 1 in the seed (2 likes, 1 comment, 2 fans), now 6
        post("/video/add_zan", "auth_token=" + token("13800000002", "yige222") + "&vid=8");
        login("13800000001", "yige111");
        // A new activity is built because the earlier one was set up while logged out.
        HomeTabActivity b = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> b.mTabUserText.getVisibility() == View.VISIBLE));
        assertEquals("6", b.mTabUserText.getText().toString());
        b.mTabUserLayout.performClick();
        idle(100);
        // Null means tapping Me no longer sends the user to log in.
        assertNull(shadowOf(b).getNextStartedActivity());
        assertEquals(R.drawable.icon_home_my_selected, shadowOf(b.mTabUserImage.getDrawable()).getCreatedFromResId());
        Fragment shown = null;
        // Keeps the last visible fragment, which must be the Me page.
        for (Fragment f : b.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown = f;
        assertTrue(shown instanceof MyInfoFragment);
    }

    @Test
    public void firstBackShowsHintAndOnlyASecondBackWithinTheWindowExits() throws Exception {
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        assertTrue(AppRun.waitFor(() -> loaded(a, 0, 8))); // no feed reply is left to bind rows during the next test
        // The private mDoubleOut flag is read by reflection. It is set by the first Back, still
        // set 1400 ms later and cleared by 1600 ms, so the exit window ends between those two
        // times.
        Field armed = DoubleOutActivity.class.getDeclaredField("mDoubleOut");
        armed.setAccessible(true);
        a.onBackPressed();
        assertEquals(a.getString(R.string.double_out), ShadowToast.getTextOfLatestToast());
        // The first Back only shows the hint; the activity is not finishing.
        assertFalse(a.isFinishing());
        idle(1400);
        assertTrue(armed.getBoolean(a)); // a Back now takes the System.exit(0) branch
        idle(200);
        assertFalse(armed.getBoolean(a)); // window over: the next Back only shows the hint again
        // Clears the recorded toast so the next assertion sees the hint shown by the second Back,
        // not the one shown by the first.
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals(a.getString(R.string.double_out), ShadowToast.getTextOfLatestToast());
        assertTrue(armed.getBoolean(a));
    }

    @Test
    public void homeFeedLoadsPagesRefreshesAndLoadsMore() throws Exception {
        AppRun.server();
        String ajie = token("13800000002", "yige222");
        // Three uploads by user 2 make the latest feed eleven videos long, so its first page of
        // ten runs from 11 down to 2 and vid 1 is left for the next page.
        for (int i = 1; i <= 3; i++) post("/video/upload_new", "auth_token=" + ajie + "&video_name=new" + i + ".mp4");
        HomeTabActivity a = launchHome(0, 10);
        assertTrue(AppRun.waitFor(() -> loaded(a, 1, 10)));
        VideoListFragment2 latest = page(a, 0);
        assertEquals(List.of(11, 10, 9, 8, 7, 6, 5, 4, 3, 2), vids(latest));
        assertEquals(List.of(4, 2, 1), vids(page(a, 1)).subList(0, 3));
        // Logged out, the following page shows its empty view.
        assertEquals(View.VISIBLE, page(a, 2).emptyView.getVisibility());

        // at the end of the list the next page comes from the stamp, and "more" ends the paging
        a.findViewById(R.id.tab_text_1).performClick();
        // tab_text_1 selects page 0; 600 ms of frames let the pager's scroll finish before its
        // position is checked.
        frames(a, 600);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // Selecting the last row reaches the list's end, which asks for the next page; that page
        // adds vid 1 as the eleventh row.
        latest.mListView.setSelection(latest.mAdapter.getCount() - 1);
        assertTrue(AppRun.waitFor(() -> latest.mYigeList.getList().size() == 11));
        assertEquals(1, (int) vids(latest).get(10));
        assertFalse(latest.mYigeList.isMore());

        // pulled down, the list starts over from the first page and shows what was published since
        post("/video/upload_new", "auth_token=" + ajie + "&video_name=new4.mp4");
        // Back at the top, a 400 px drag down from near the top edge of the pull-to-refresh view
        // starts a refresh.
        latest.mListView.setSelection(0);
        idle(100);
        drag(latest.mPullToRefreshListView, 10, 400);
        // Ten rows with vid 12 first show that the list was replaced from the first page rather
        // than extended.
        assertTrue(AppRun.waitFor(() -> vids(latest).size() == 10 && vids(latest).get(0) == 12));
    }

    @Test
    public void followingPageAsksLoggedOutUserToLogIn() throws Exception {
        // Tapping the following tab while logged out opens the login dialog, and the pager settles
        // back on the hot page, whose tab text stays white.
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        ViewPager pager = a.findViewById(R.id.viewpager);
        TextView hot = a.findViewById(R.id.tab_text_2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(a.getColor(R.color.white), hot.getCurrentTextColor());
        a.findViewById(R.id.tab_text_3).performClick();
        frames(a, 1000);
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The second run of frames gives the pager time to scroll back to item 1.
        frames(a, 1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(a.getColor(R.color.white), hot.getCurrentTextColor());
    }

    @Test
    public void feedComesFromCacheWhenServerCannotBeReached() throws Exception {
        // The first launch loads the hot feed while the server runs. After stopServer, a second
        // launch must show the same ids, so they come from data kept on the device.
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        List<Integer> hot = vids(page(a, 1));
        AppRun.stopServer();
        try {
            HomeTabActivity b = launchHome(1, 8);
            assertEquals(hot, vids(page(b, 1)));
        } finally {
            // Restarted in finally, so the tests after this one have a server even if an assertion
            // fails.
            AppRun.server();
        }
    }

    @Test
    public void mostVisibleRowPlaysInlineAfterScrollingStops() throws Exception {
        // The hot page's top row starts playing once the list stops. A scroll pauses it, and the
        // row then across the middle plays. Taps toggle play, completion shows the info overlay,
        // and its detail and replay buttons are checked.
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        VideoListFragment2 hot = page(a, 1);
        assertTrue(AppRun.waitFor(() -> loaded(a, 0, 8))); // every page has registered its players
        frames(a, 100);
        // Calling the fragment's scroll listener with SCROLL_STATE_IDLE reports that the list
        // stopped; 700 ms of looper time then lets the play that follows run.
        hot.onScrollStateChanged(hot.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the list stops
        idle(700);
        ShadowVideoView first = firstPlayer(hot);
        // The top row's VideoView gets that row's play URL and is started.
        assertEquals(hot.mYigeList.getList().get(0).getVideoPlayUrl(), first.getVideoURIString());
        assertEquals(ShadowVideoView.START, first.getCurrentVideoState());

        // scrolling pauses it; once the list stops, the next row, now across the middle, plays
        drag(hot.mPullToRefreshListView, 360, -380);
        // The drag goes 380 px up from y 360, and the row that was playing is paused as soon as
        // the list moves.
        assertEquals(ShadowVideoView.PAUSE, first.getCurrentVideoState());
        // 800 ms of frames let the scroll and any fling end; the row now at child index 1 is the
        // one that plays.
        frames(a, 800);
        View row = hot.mListView.getChildAt(1);
        VideoView video = row.findViewById(R.id.item_home_video);
        ShadowVideoView player = shadowOf(video);
        YigeVideo second = hot.mYigeList.getList().get(1);
        assertEquals(second.getVideoPlayUrl(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Opening the play URL checks that the server serves it as non-empty MP4 data.
        HttpURLConnection media = (HttpURLConnection) new URL(player.getVideoURIString()).openConnection();
        assertEquals("video/mp4", media.getContentType());
        assertTrue(media.getContentLength() > 0);

        video.performClick();
        // Each tap on the video toggles between pause and play.
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        video.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Completion shows the info overlay. Its detail button starts VideoDetailActivity, and its
        // replay button hides the overlay and starts the same player again.
        player.getOnCompletionListener().onCompletion(null);
        View overlay = row.findViewById(R.id.item_home_video_info_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        row.findViewById(R.id.layout_video_info_detail).performClick();
        assertEquals("com.peltavex.yige.ui.VideoDetailActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.layout_video_info_replay).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void rowWhoseStreamFailsOffersReplay() throws Exception {
        AppRun.server();
        HomeTabActivity a = launchHome(1, 8);
        VideoListFragment2 hot = page(a, 1);
        assertTrue(AppRun.waitFor(() -> loaded(a, 0, 8)));
        frames(a, 100);
        hot.onScrollStateChanged(hot.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(700);
        View row = hot.mListView.getChildAt(0);
        ShadowVideoView player = firstPlayer(hot);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // onError with what 1 and extra 0 hides the play layout and shows the info overlay; replay
        // restores the play layout and restarts the same player.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, row.findViewById(R.id.item_home_video_play_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_home_video_info_layout).getVisibility());
        row.findViewById(R.id.layout_video_info_replay).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_home_video_play_layout).getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void recreatedHomeSendsPagerEventsToTheShownPages() throws Exception {
        AppRun.server();
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
        assertTrue(AppRun.waitFor(() -> loaded(c.get(), 1, 8)));
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // pages. HomeFragment's private mAdapter, read by reflection, must hand out those same
        // restored page objects, so pager events reach the pages that are shown.
        c.recreate();
        HomeTabActivity b = c.get();
        // Frames let the rebuilt pager lay out and attach its pages before they are looked up.
        frames(b, 100);
        Fragment home = b.getSupportFragmentManager().getFragments().get(0);
        Field adapter = HomeFragment.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            assertSame(page(b, i), ((FragmentPagerAdapter) adapter.get(home)).getItem(i));
        }
    }

    @Test
    public void onMobileDataRowsPlayOnlyWhenAutoplayIsAllowed() throws Exception {
        AppRun.server();
        // With autoplay on mobile data turned off, the first row's player has no URI after idling.
        // Once the active network is Wi-Fi and the page is told its pager went idle, that row
        // starts.
        YigeSP.closeMobileAutoPlay();
        HomeTabActivity a = launchHome(1, 8);
        assertTrue(AppRun.waitFor(() -> loaded(a, 0, 8)));
        idle(700);
        ShadowVideoView player = firstPlayer(page(a, 1));
        assertNull(player.getVideoURIString());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network becomes the active network the app reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The page is sent a pager-idle event so it checks play again under the new network.
        page(a, 1).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        idle(700);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
