/*
 * Exercises following users and tags, profile, card, avatar, fan/follow and tag pages against the
 * app's test server. Each test starts from a fresh server and an empty local cache, logs in as a
 * seeded account where needed, and builds activities directly or from the intent the previous
 * screen started. Helpers read the UI the way a user sees it: only visible views, found by exact
 * text, with taps going to the nearest clickable ancestor. Gestures are synthesized as
 * MotionEvents dispatched to the avatar's container. Asynchronous replies are awaited with
 * AppRun.waitFor, with Handler counters on the main looper.
 */
package com.peltavex.yige;

import static com.peltavex.yige.AppRun.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.InfoEditActivity;
import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.SimpleUserListActivity;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeIconActivity;
import com.peltavex.yige.ui.YigeTagActivity;
import com.peltavex.yige.ui.YigeTagDescActivity;
import com.peltavex.yige.ui.YigeUserCardActivity;
import com.peltavex.yige.ui.YigeUserFollowTagActivity;
import com.peltavex.yige.ui.YigeUserVideoActivity;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_1_1;
import com.peltavex.yige.ui.base.recycler.RecyclerViewHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

/** C6–C14: following users and tags, profile pages, user card, avatar, fans/follows, tag pages, my tags. */
@RunWith(RobolectricTestRunner.class)
public class UserTagTest {

    @Before
    public void setUp() throws Exception {
        // A fresh server and cleared cache keep follows and published videos from one test out of
        // the next.
        AppRun.server();
        LocalOperationManager.clearCache();
    }

    /** Publishes n videos of the logged-in user with a tag, as the publish form's request does. */
    static void publish(int n, String tag) throws Exception {
        // A one-slot array lets the anonymous Handler count replies, since a captured local must
        // stay effectively final.
        int[] done = {0};
        for (int i = 0; i < n; i++) {
            // The query is the publish URL, the shared common parameters, then a per-video name
            // and description, and the tag as tags%5B%5D (percent-encoded "tags[]"), with the tag
            // text itself UTF-8 encoded.
            DataCenter.getData(YigeConstants.URL.URL_PublishVideo + "?" + DataCenter.getQueryString(DataCenter.getCommonMap()) + "&video_name=p" + i + ".mp4&desc=p" + i
                    + "&tags%5B%5D=" + URLEncoder.encode(tag, "UTF-8"), null, Map.class, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    done[0]++;
                }
            });
        }
        // The wait passes only once all n replies have reached the handler; a lost reply fails the
        // assertion.
        assertTrue(AppRun.waitFor(() -> done[0] == n));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
        // see consecutive starts. It returns null when nothing was started, which fails on the
        // next line.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return (T) Robolectric.buildActivity(AppRun.classOf(i), i).setup().get();
    }

    static YigeUserVideoActivity profile(int uid) throws InterruptedException {
        Intent i = new Intent(YiGeApplication.context, YigeUserVideoActivity.class).putExtra("uid", uid);
        YigeUserVideoActivity a = Robolectric.buildActivity(YigeUserVideoActivity.class, i).setup().get();
        // The header view appears only after the profile request answers, so tests wait for it
        // before reading counts.
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.my_info_detail) != null));
        return a;
    }

    /** Views of class c under v, skipping hidden subtrees. */
    static <T extends View> List<T> views(View v, Class<T> c, List<T> out) {
        // An invisible or gone view excludes its whole subtree, so views inside hidden containers
        // are never returned.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (c.isInstance(v)) out.add(c.cast(v));
        // Children are visited in index order after their parent, so the list follows on-screen
        // tree order. The tag-list assertion relies on this order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    /** The shown TextView with exactly this text. */
    static TextView text(Activity a, String s) {
        // Returns the first visible match in tree order. Matching is exact, so "#旅行" and "旅行" are
        // different targets.
        for (TextView t : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            if (t.getText().toString().equals(s)) return t;
        return null;
    }

    /** Taps v as a user does: the nearest view (v or an ancestor) that takes clicks. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static String shown(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    static int res(ImageView v) {
        // Drawables are compared by the resource id they were inflated from, not by pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Clicks a follow button, waits for it to show "followed", and checks my follow count grew. */
    static void follow(View button, ImageView icon) throws InterruptedException {
        // The count is read before the click so the assertion below is relative. For example, 1
        // before must become 2 after.
        int before = YiGeApplication.getLoginUser().getUser().getCnt_mefollow();
        button.performClick();
        // The icon switching to the followed drawable marks the server's reply; the count is
        // checked only after it.
        assertTrue(AppRun.waitFor(() -> res(icon) == R.drawable.user_has_followed));
        assertEquals(before + 1, YiGeApplication.getLoginUser().getUser().getCnt_mefollow());
    }

    @Test
    public void followUserFromFeedDetailProfileAndCard() throws Exception {
        // logged out: the profile header's follow meets the login gate
        YigeUserVideoActivity p = profile(3);
        // Logged out, the follow control only opens the login dialog, which is checked as the next
        // started activity.
        p.findViewById(R.id.my_info_detail_follow_layout).performClick();
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // feed row: 阿杰 (uid 2) follows 木木 (uid 3)
        login("13800000002", "yige222");
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        home.mTabUserLayout.performClick();
        assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.my_focus_cnt) != null));
        TextView meFollows = home.findViewById(R.id.my_focus_cnt);
        // User 2 starts with one follow, so the follow below must raise the shown count from 1 to
        // 2.
        assertTrue(AppRun.waitFor(() -> meFollows.getText().toString().equals("1")));
        home.mTabHomeLayout.performClick();
        assertTrue(AppRun.waitFor(() -> text(home, "木木") != null));
        // Two parents up from the name text is taken as the feed row holding that user's follow
        // icon.
        View row = (View) text(home, "木木").getParent().getParent();
        ImageView rowFollow = row.findViewById(R.id.item_home_user_follow);
        assertTrue(rowFollow.isShown());
        follow(rowFollow, rowFollow);
        assertTrue(AppRun.waitFor(() -> meFollows.getText().toString().equals("2")));
        // the server counts it: 木木's page shows 2 fans and no follow button
        p = profile(3);
        assertEquals("2", ((TextView) p.findViewById(R.id.my_fans_cnt)).getText().toString());
        // The follow button on user 3's own profile is hidden for the logged-in user 2 once 2
        // follows 3.
        assertFalse(p.findViewById(R.id.my_info_detail_follow_layout).isShown());

        // detail header, profile header and user card, each on a fresh server
        for (int entry = 0; entry < 3; entry++) {
            // Each entry point gets a fresh server and login, so every follow starts from the
            // unfollowed state. User 3's fan count must then end at 2 each time.
            AppRun.server();
            LocalOperationManager.clearCache();
            login("13800000002", "yige222");
            if (entry == 0) {
                Intent i = new Intent(YiGeApplication.context, VideoDetailActivity.class).putExtra("vid", 6);
                VideoDetailActivity d = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
                assertTrue(AppRun.waitFor(() -> text(d, "木木") != null));
                // The follow icon is looked up from the root view because it does not sit under
                // the name's parent.
                ImageView f = ((View) text(d, "木木").getParent()).getRootView().findViewById(R.id.item_home_user_follow);
                follow(f, f);
            } else {
                p = profile(3);
                if (entry == 1) {
                    follow(p.findViewById(R.id.my_info_detail_follow_layout), p.findViewById(R.id.my_info_detail_follow));
                } else {
                    p.findViewById(R.id.my_info_detail).performClick();
                    YigeUserCardActivity card = next(p, YigeUserCardActivity.class);
                    TextView f = card.findViewById(R.id.user_card_add_follow);
                    int before = YiGeApplication.getLoginUser().getUser().getCnt_mefollow();
                    f.performClick();
                    // The card's follow text stops being clickable once the follow is done; that
                    // is the signal waited for here.
                    assertTrue(AppRun.waitFor(() -> !f.isClickable()));
                    assertEquals(card.getString(R.string.has_follow), f.getText().toString());
                    assertEquals(before + 1, YiGeApplication.getLoginUser().getUser().getCnt_mefollow());
                }
            }
            assertEquals("2", ((TextView) profile(3).findViewById(R.id.my_fans_cnt)).getText().toString());
        }
    }

    @Test
    public void userPageShowsHeaderThenPagedVideosPlayingInline() throws Exception {
        login("13800000002", "yige222");
        // User 2 publishes 10 tagged videos before user 3 logs in, so the profile below carries
        // them.
        publish(10, "旅行");
        login("13800000003", "yige333");
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        assertTrue(AppRun.waitFor(() -> text(home, "阿杰") != null));
        tap(text(home, "阿杰"));
        YigeUserVideoActivity p = next(home, YigeUserVideoActivity.class);
        assertTrue(AppRun.waitFor(() -> p.findViewById(R.id.my_info_detail) != null));
        String s = shown(p);
        System.out.println(s);
        assertTrue(s, s.contains("阿杰") && s.contains("旅行摄影") && s.contains(p.getString(R.string.lazy_boy)));
        // 13 videos means 3 seeded videos plus the 10 just published.
        assertEquals("13", ((TextView) p.findViewById(R.id.my_videos_cnt)).getText().toString());
        assertEquals("1", ((TextView) p.findViewById(R.id.my_focus_cnt)).getText().toString());
        assertEquals("2", ((TextView) p.findViewById(R.id.my_fans_cnt)).getText().toString());
        assertEquals(R.drawable.sex_icon_male, res(p.findViewById(R.id.my_gender)));
        assertFalse(p.findViewById(R.id.my_info_detail_follow_layout).isShown());
        // first page of 10, then the rest on reaching the end
        assertEquals(12, p.mAdapter.getCount());
        p.mListView.setSelection(11);
        assertTrue(AppRun.waitFor(() -> p.mAdapter.getCount() == 15));
        // a tap on a row's cover plays it in place
        YigeVideoView_1_1 row = views(p.mListView, YigeVideoView_1_1.class, new ArrayList<>()).get(0);
        row.findViewById(R.id.item_home_video_cover).performClick();
        // Tapping the cover starts the row's own VideoView, with no new activity.
        assertTrue(((VideoView) row.findViewById(R.id.item_home_video)).isPlaying());
    }

    @Test
    public void userCardShowsUserAndHidesFollowOnMyOwn() throws Exception {
        login("13800000002", "yige222");
        YigeUserVideoActivity p = profile(1);
        p.findViewById(R.id.my_info_detail).performClick();
        YigeUserCardActivity card = next(p, YigeUserCardActivity.class);
        String s = shown(card);
        // The card for user 1, seen by user 2, shows name, title and signature with a female
        // gender icon and a follow button.
        assertTrue(s, s.contains("小鱼") && s.contains("美食达人") && s.contains("爱吃也爱拍"));
        assertEquals(R.drawable.sex_icon_female, res(card.findViewById(R.id.user_card_gender)));
        assertTrue(card.findViewById(R.id.user_card_add_follow).isShown());
        card.findViewById(R.id.user_card_close).performClick();
        assertTrue(card.isFinishing());

        p = profile(2);
        assertTrue(shown(p).contains(p.getString(R.string.my_video)));
        p.findViewById(R.id.my_info_detail).performClick();
        card = next(p, YigeUserCardActivity.class);
        assertTrue(shown(card).contains("阿杰"));
        // On the card for the logged-in user's own profile, both follow and message are hidden.
        assertFalse(card.findViewById(R.id.user_card_add_follow).isShown());
        assertFalse(card.findViewById(R.id.user_card_message).isShown());
    }

    @Test
    public void avatarOpensFullSizeAndPinchZooms() throws Exception {
        YigeUserVideoActivity p = profile(1);
        p.findViewById(R.id.my_icon).performClick();
        YigeIconActivity icon = next(p, YigeIconActivity.class);
        ImageView img = icon.findViewById(R.id.icon_img);
        // The full-size image loads asynchronously; the 64 px intrinsic width marks that it has
        // arrived.
        assertTrue(AppRun.waitFor(() -> img.getDrawable().getIntrinsicWidth() == 64));
        // two fingers move apart
        View parent = (View) img.getParent();
        float cx = img.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx - 100));
        // The action carries pointer index 1 in its index bits, so the second finger goes down at
        // cx+100 while the first stays at cx-100.
        parent.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cx + 100));
        // Each step moves both fingers 30 px outward. After 10 steps they sit at cx±400, so the
        // span grows from 200 to 800 px, a factor of 4.
        for (int i = 1; i <= 10; i++) parent.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, cx - 100 - i * 30, cx + 100 + i * 30));
        parent.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 400, cx + 400));
        parent.dispatchTouchEvent(touch(t, t + 250, MotionEvent.ACTION_UP, cx - 400));
        // The scale only needs to exceed 2, not reach the full span ratio of 4.
        assertTrue(String.valueOf(img.getScaleX()), img.getScaleX() > 2);
    }

    @Test
    public void zoomedAvatarFollowsSlowAndFastDrags() throws Exception {
        YigeUserVideoActivity p = profile(1);
        p.findViewById(R.id.my_icon).performClick();
        ImageView img = next(p, YigeIconActivity.class).findViewById(R.id.icon_img);
        assertTrue(AppRun.waitFor(() -> img.getDrawable().getIntrinsicWidth() == 64));
        View parent = (View) img.getParent();
        float cx = img.getWidth() / 2f;
        drag(parent, cx); // a double tap zooms to 3
        // 100 ms between the two taps keeps them within double-tap timing; the 300 ms after lets
        // the zoom reach its end scale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(parent, cx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3f, img.getScaleX(), 0.01f);
        float[] slow = new float[31]; // 10 px past the touch slop, then 30 moves of 1 px to the left
        // slow[i] = cx-10-i, so the finger ends at cx-40, 40 px left of where it went down.
        for (int i = 1; i < slow.length; i++) slow[i] = cx - 10 - i;
        slow[0] = cx;
        drag(parent, slow);
        // 40 px of finger travel at scale 3 gives about 13.3 px of scroll, so at least 12 is
        // required.
        assertTrue(String.valueOf(img.getScrollX()), img.getScrollX() >= 12); // 40 px at scale 3
        // One move of 400 px within 10 ms is the fast case; its scroll past the left edge makes
        // scrollX negative.
        drag(parent, 20, 420); // a fast drag to the right, past the image's edge
        assertTrue(String.valueOf(img.getScrollX()), img.getScrollX() < 0);
    }

    /** One finger down at xs[0], moved through the rest, lifted. */
    static void drag(View v, float... xs) {
        // All events share one down time t, and each step is 10 ms later, so the up lands at
        // xs.length*10 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, xs[0]));
        // A single x turns into just a down and an up at the same point, which is a tap.
        for (int i = 1; i < xs.length; i++) v.dispatchTouchEvent(touch(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i]));
        v.dispatchTouchEvent(touch(t, t + xs.length * 10, MotionEvent.ACTION_UP, xs[xs.length - 1]));
    }

    static MotionEvent touch(long down, long t, int action, float... xs) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in argument order, matching the pointer index used in the
            // action bits.
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xs[i];
            // Every pointer shares y = 200, so gestures vary only along x.
            pc[i].y = 200;
            pc[i].pressure = pc[i].size = 1;
        }
        // The arguments after the coordinates are meta state, button state, x/y precision of 1,
        // device id, edge flags, touchscreen source and flags.
        return MotionEvent.obtain(down, t, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void fansAndFollowsListsOpenUserPages() throws Exception {
        login("13800000003", "yige333");
        YigeUserVideoActivity p = profile(2);
        p.findViewById(R.id.my_fans).performClick();
        SimpleUserListActivity fans = next(p, SimpleUserListActivity.class);
        assertTrue(AppRun.waitFor(() -> text(fans, "小鱼") != null));
        String s = shown(fans);
        System.out.println(s);
        // In user 2's fan list, user 3 is listed before user 1.
        assertTrue(s, s.contains(fans.getString(R.string.fans)) && s.indexOf("木木") < s.indexOf("小鱼"));
        tap(text(fans, "小鱼"));
        YigeUserVideoActivity u = next(fans, YigeUserVideoActivity.class);
        // Tapping a fan opens that fan's page, identified by the uid extra (1 here).
        assertEquals(1, u.getIntent().getIntExtra("uid", 0));

        p.findViewById(R.id.my_focus).performClick();
        SimpleUserListActivity follows = next(p, SimpleUserListActivity.class);
        assertTrue(AppRun.waitFor(() -> text(follows, "小鱼") != null));
        // User 2 follows user 1 but not user 3, so only the former appears among follows.
        assertNull(text(follows, "木木"));
    }

    static YigeTagActivity tagPage(String tag) throws InterruptedException {
        Intent i = new Intent(YiGeApplication.context, YigeTagActivity.class).putExtra("tag", tag);
        YigeTagActivity a = Robolectric.buildActivity(YigeTagActivity.class, i).setup().get();
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.tag_header_name) != null));
        return a;
    }

    @Test
    public void tagPageShowsHeaderAndTwoColumnsLoadingMore() throws Exception {
        login("13800000002", "yige222");
        publish(10, "旅行");
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        assertTrue(AppRun.waitFor(() -> text(home, "#旅行") != null));
        text(home, "#旅行").performClick();
        YigeTagActivity tag = next(home, YigeTagActivity.class);
        assertTrue(AppRun.waitFor(() -> tag.findViewById(R.id.tag_header_name) != null));
        String s = shown(tag);
        // The tag's video count (12) includes the 10 just published; its follow count is 1.
        assertTrue(s, s.contains("旅行") && s.contains(tag.getString(R.string.num_tag_yige, 12)) && s.contains(tag.getString(R.string.num_tag_follow, 1)));
        // Exactly one RecyclerViewHeader is visible, so the tag header is not duplicated.
        assertEquals(1, views(tag.getWindow().getDecorView(), RecyclerViewHeader.class, new ArrayList<>()).size());
        // background blurred from the 320x120 image at a quarter of its size
        ImageView bg = tag.findViewById(R.id.tag_header_background);
        assertTrue(AppRun.waitFor(() -> bg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 80));
        RecyclerView r = tag.findViewById(R.id.tag_recycler);
        assertEquals(2, ((StaggeredGridLayoutManager) r.getLayoutManager()).getSpanCount());
        // The adapter starts at 11 items and must grow to 13 after the first long scroll, which
        // loads the next page.
        assertEquals(11, r.getAdapter().getItemCount());
        Set<Integer> lefts = new HashSet<>();
        // Distinct left edges among the laid-out children prove the two spans are both filled.
        for (int i = 0; i < r.getChildCount(); i++) lefts.add(r.getChildAt(i).getLeft());
        assertEquals(2, lefts.size());
        r.scrollBy(0, 3000);
        assertTrue(AppRun.waitFor(() -> r.getAdapter().getItemCount() == 13));
        r.scrollBy(0, 3000);
        assertTrue(AppRun.waitFor(() -> text(tag, "西湖边的日落") != null));
        // a video's avatar opens its user's page
        r.scrollToPosition(1);
        // This condition never holds and the result is ignored, so the call only spends waitFor's
        // full wait before the rows are searched.
        AppRun.waitFor(() -> false);
        views(r, ImageView.class, new ArrayList<>()).stream().filter(v -> v.getId() == R.id.item_tag_video_user_icon).findFirst().get().performClick();
        // The avatar on the scrolled-to video belongs to user 2, the publisher.
        assertEquals(2, next(tag, YigeUserVideoActivity.class).getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void followAndUnfollowTagFromHeader() throws Exception {
        YigeTagActivity tag = tagPage("美食");
        ImageView focus = tag.findViewById(R.id.tag_header_recommend_focus);
        assertEquals(R.drawable.tag_icon_follow, res(focus));
        focus.performClick();
        // Logged out, tapping the tag's follow icon opens the login dialog and changes nothing.
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(tag).getNextStartedActivity().getComponent().getClassName());

        login("13800000002", "yige222");
        tag = tagPage("美食");
        ImageView f = tag.findViewById(R.id.tag_header_recommend_focus);
        assertEquals(R.drawable.tag_icon_follow, res(f));
        f.performClick();
        // The icon flips only after the server answers; a fresh tag page then shows the follow
        // count rising from 1 to 2.
        assertTrue(AppRun.waitFor(() -> res(f) == R.drawable.tag_icon_following));
        tag = tagPage("美食");
        assertTrue(shown(tag).contains(tag.getString(R.string.num_tag_follow, 2)));
        ImageView f2 = tag.findViewById(R.id.tag_header_recommend_focus);
        assertEquals(R.drawable.tag_icon_following, res(f2));
        f2.performClick();
        // Unfollowing flips the icon back, and a fresh page returns the count to 1.
        assertTrue(AppRun.waitFor(() -> res(f2) == R.drawable.tag_icon_follow));
        tag = tagPage("美食");
        assertTrue(shown(tag).contains(tag.getString(R.string.num_tag_follow, 1)));
        assertEquals(R.drawable.tag_icon_follow, res(tag.findViewById(R.id.tag_header_recommend_focus)));
    }

    @Test
    public void tagHeaderOpensDescription() throws Exception {
        YigeTagActivity tag = tagPage("萌宠");
        TextView desc = tag.findViewById(R.id.item_tag_desc_text);
        // A seeded tag's header shows its description text, and tapping it opens the description
        // page.
        assertEquals("猫猫狗狗的日常", desc.getText().toString());
        tap(desc);
        YigeTagDescActivity d = next(tag, YigeTagDescActivity.class);
        String s = shown(d);
        assertTrue(s, s.contains("萌宠") && s.contains("猫猫狗狗的日常"));
    }

    @Test
    public void myTagsSortedByPinyinWithLetterHeaders() throws Exception {
        login("13800000001", "yige111");
        int[] done = {0};
        // User 1 follows tags 2, 4 and 5 on top of any seeded follows; the counter waits for all
        // three replies.
        for (int t : new int[]{2, 4, 5}) DataCenter.doFollowTag(t, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0]++;
            }
        });
        assertTrue(AppRun.waitFor(() -> done[0] == 3));
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        home.mTabUserLayout.performClick();
        assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.my_tags) != null && home.findViewById(R.id.my_tags).isShown()));
        home.findViewById(R.id.my_tags).performClick();
        YigeUserFollowTagActivity mine = next(home, YigeUserFollowTagActivity.class);
        assertTrue(AppRun.waitFor(() -> text(mine, "手工") != null));
        StringBuilder b = new StringBuilder();
        for (TextView t : views(mine.findViewById(R.id.listview), TextView.class, new ArrayList<>())) b.append(t.getText()).append(' ');
        // The list interleaves a letter header before each group, with tags grouped by the first
        // letter of their pinyin. Two tags share M, and the texts come out in tree order from
        // views().
        assertEquals("G 搞笑 L 旅行 M 萌宠 美食 S 手工 ", b.toString());
        tap(text(mine, "旅行"));
        assertEquals("旅行", next(mine, YigeTagActivity.class).getIntent().getStringExtra("tag"));
    }

    @Test
    public void incompleteProfileOrRefusedFollowLeavesButton() throws Exception {
        login("13800000004", "yige444");
        YigeUserVideoActivity p = profile(3);
        p.findViewById(R.id.my_info_detail_follow_layout).performClick();
        // User 4's profile is not complete, so the follow tap opens the info editor and shows a
        // toast instead of following.
        assertEquals(InfoEditActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(p.getString(R.string.please_complete_info_first),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // the server refuses (its session is gone): the button and my count stay
        login("13800000002", "yige222");
        YigeUserVideoActivity q = profile(3);
        // Restarting the server after login drops that login's session, so the following follow
        // request is refused.
        AppRun.server();
        q.findViewById(R.id.my_info_detail_follow_layout).performClick();
        int[] n = {0};
        // The condition holds on its 21st check, giving a bounded wait whose result is ignored.
        // After it, the button must still show "add follow" and the count must stay at 1.
        AppRun.waitFor(() -> ++n[0] > 20);
        assertEquals(R.drawable.user_add_follow, res(q.findViewById(R.id.my_info_detail_follow)));
        assertEquals(1, YiGeApplication.getLoginUser().getUser().getCnt_mefollow());
    }

    @Test
    public void newTagPageShowsNoDescriptionAndOpensNothing() throws Exception {
        login("13800000002", "yige222");
        publish(1, "夜景");
        YigeTagActivity tag = tagPage("夜景");
        TextView desc = tag.findViewById(R.id.item_tag_desc_text);
        // A tag with no description shows the placeholder string, and tapping it starts no
        // activity.
        assertEquals(tag.getString(R.string.no_tag_desc), desc.getText().toString());
        tap(desc);
        assertNull(shadowOf(tag).getNextStartedActivity());
    }

    @Test
    public void myTagsReloadOnReturn() throws Exception {
        login("13800000001", "yige111");
        ActivityController<YigeUserFollowTagActivity> c = Robolectric.buildActivity(YigeUserFollowTagActivity.class).setup();
        assertTrue(AppRun.waitFor(() -> text(c.get(), "美食") != null));
        // The list is only paused and stopped, so restarting the same instance later shows whether
        // it reloads on return.
        c.pause().stop();
        ImageView f = tagPage("美食").findViewById(R.id.tag_header_recommend_focus);
        f.performClick();
        // User 1 already follows this tag, so the tap is an unfollow and the icon returns to the
        // follow drawable.
        assertTrue(AppRun.waitFor(() -> res(f) == R.drawable.tag_icon_follow));
        c.restart().start().resume();
        // After the restart the list must drop the unfollowed tag and still show another followed
        // one.
        assertTrue(AppRun.waitFor(() -> text(c.get(), "美食") == null && text(c.get(), "萌宠") != null));
    }

    /** An unfollow shows on every loaded copy of that user: user 1's following page holds three videos of 阿杰 (uid 2). */
    @Test
    public void unfollowShowsOnEveryVideoOfThatUser() throws Exception {
        login("13800000001", "yige111");
        HomeTabActivity a = HomeTest.launchHome(2, 5);
        List<YigeUser> jie = new ArrayList<>();
        for (YigeVideo v : HomeTest.page(a, 2).mYigeList.getList()) if (v.getUser().getUid() == 2) jie.add(v.getUser());
        // Three separate user objects for uid 2 are loaded, and they are followed before the call.
        assertTrue(jie.size() == 3 && jie.get(1).hasFollow());
        boolean[] done = {false};
        // Only the first copy is passed in, yet the loop below requires all three copies to lose
        // their follow flag.
        a.unfollow(jie.get(0), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        assertTrue(AppRun.waitFor(() -> done[0]));
        for (YigeUser u : jie) assertFalse(u.hasFollow());
    }
}
