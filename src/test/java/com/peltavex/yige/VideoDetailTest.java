/*
 * Robolectric tests that drive the video detail page and the screens it opens, working against the
 * local API server that AppRun.server() brings up. Each test builds the next activity from the
 * intent the previous screen started, so extras pass along as in the app. It then polls with
 * AppRun.waitFor until asynchronous loads land, and reads text, visibility, drawable resource ids
 * and VideoView states through the shadows. Changes made through the UI, such as likes and
 * comments, are checked again on a freshly built detail page, so they must have reached the server
 * and not only the open view. The api helper posts raw forms to create state the seeded data
 * lacks.
 */
package com.peltavex.yige;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.peltavex.yige.AppRun.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeCommentActivity;
import com.peltavex.yige.ui.YigeVideoPlayActivity;
import com.peltavex.yige.ui.YigeVideoPlayHActivity;
import com.peltavex.yige.ui.YigeZanListActivity;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.VideoDetailAdapter;
import com.peltavex.yige.ui.widget.CommentUsersView;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TagsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer;

/** F3–F5, C1–C5: video detail, full-screen play, buy link, likes and comments. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class VideoDetailTest {

    @Test
    public void feedRowOpensDetailWithAllRows() throws Exception {
        AppRun.server();
        Activity home = AppRun.launch();
        feedRow(home, "我家猫咪第一次见雪").findViewById(R.id.item_home_to_detail).performClick();
        // getNextStartedActivity returns the intent the home screen fired, so the detail page gets
        // exactly the extras the feed row passed.
        VideoDetailActivity d = detail(shadowOf(home).getNextStartedActivity());
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        String t = AppRun.texts(rv);
        // contains() runs over the joined text of all rows, so neither the order nor the row
        // holding each string is checked; the failure message prints the whole text.
        for (String s : new String[]{"木木", "我家猫咪第一次见雪", "#萌宠", "#搞笑", "2人赞过，1条评论", "阿杰", "太可爱了"}) {
            assertTrue(s + " in\n" + t, t.contains(s));
        }
        assertEquals(View.VISIBLE, rv.findViewById(R.id.item_home_user_follow).getVisibility());
        VideoView v = rv.findViewById(R.id.video_play_video);
        assertTrue(shadowOf(v).getVideoURIString().endsWith(".mp4"));
        assertTrue(holders(rv, VideoDetailAdapter.VideoLinkHolder.class).isEmpty());
        assertEquals(1, holders(rv, VideoDetailAdapter.VideoShareViewHolder.class).size());
        RecyclerView rec = rv.findViewById(R.id.item_video_recommend_recycler);
        // The count comes from the adapter, not from laid-out children, so all six recommendations
        // are counted even if the inner list shows fewer.
        assertEquals(6, rec.getAdapter().getItemCount());
        // The action bar agrees with the "2人赞过，1条评论" line: 1 comment, 2 likes and no shares.
        assertEquals("1", text(d, R.id.video_action_bar_comment_cnt));
        assertEquals("2", text(d, R.id.video_action_bar_zan_cnt));
        assertEquals("0", text(d, R.id.video_action_bar_share_cnt));
    }

    @Test
    public void commentsWithoutLikersAndImagesAreListed() throws Exception {
        AppRun.server();
        // Video 5 has two images and no likers, so there are two image rows and no liker row.
        // text() returns the first match for an id, which is the first comment.
        RecyclerView rv = detail(5).findViewById(R.id.video_detail_recycler);
        assertEquals(2, holders(rv, VideoDetailAdapter.VideoImageViewHolder.class).size());
        assertTrue(holders(rv, VideoDetailAdapter.VideoCommentUserViewHolder.class).isEmpty());
        assertEquals("材料：皂基、精油和模具", text(rv, R.id.item_video_comment_content));
        assertEquals("小鱼", text(rv, R.id.item_video_comment_user_name));
    }

    @Test
    public void fullScreenPlayerPlaysPausesAndCloses() throws Exception {
        AppRun.server();
        // The detail page hides its play button (video_detail_play); its click is the way in.
        VideoDetailActivity d = detail(4);
        // Which player opens depends on the video: video 4 gets YigeVideoPlayActivity here, and
        // video 3 gets the H variant below.
        d.findViewById(R.id.video_detail_play).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(YigeVideoPlayActivity.class.getName(), i.getComponent().getClassName());
        // setup() runs create, start and resume, so playback should already be STARTed before any
        // tap.
        YigeVideoPlayActivity p = Robolectric.buildActivity(YigeVideoPlayActivity.class, i).setup().get();
        VideoView v = p.findViewById(R.id.video_play_video);
        ShadowVideoView sv = shadowOf(v);
        assertTrue(sv.getVideoURIString().endsWith(".mp4"));
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // Each tap on the VideoView toggles it between PAUSE and START.
        v.performClick();
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        v.performClick();
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        p.findViewById(R.id.video_play_close).performClick();
        assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
        assertTrue(p.isFinishing());

        VideoDetailActivity wide = detail(3);
        wide.findViewById(R.id.video_detail_play).performClick();
        i = shadowOf(wide).getNextStartedActivity();
        assertEquals(YigeVideoPlayHActivity.class.getName(), i.getComponent().getClassName());
        YigeVideoPlayHActivity h = Robolectric.buildActivity(YigeVideoPlayHActivity.class, i).setup().get();
        // The H player hides its close button but still starts playback on open.
        assertEquals(View.GONE, h.findViewById(R.id.video_play_close).getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) h.findViewById(R.id.video_play_video)).getCurrentVideoState());
    }

    /** A stream that fails to play full screen gives back the play button. */
    @Test
    public void fullScreenPlayerThatFailsShowsPlayAgain() throws Exception {
        AppRun.server();
        VideoDetailActivity d = detail(4);
        d.findViewById(R.id.video_detail_play).performClick();
        Activity a = Robolectric.buildActivity(YigeVideoPlayActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        VideoView v = a.findViewById(R.id.video_play_video);
        View play = a.findViewById(R.id.video_play_control);
        // The play control is hidden while the stream plays.
        assertEquals(View.GONE, play.getVisibility());
        // The error is fired by hand with what=1 and extra=0. The MediaPlayer argument is null, so
        // the listener must not touch it or the test fails.
        shadowOf(v).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_play_loading).getVisibility());
        ((YigeVideoPlayActivity) a).play(); // what a tap does, as the failed VideoView is not playing
        assertEquals(ShadowVideoView.RESUME, shadowOf(v).getPrevVideoState()); // the stream is opened again
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
    }

    @Test
    public void buyLinkRowOpensTheLinkAndIsEmptyWithoutOne() throws Exception {
        AppRun.server();
        AppRun.launch();
        VideoDetailActivity d = detail(2);
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        // Video 2 carries goods info, and its price is shown with a currency sign and two
        // decimals.
        assertEquals("旅行相机", text(rv, R.id.layout_goods_info_title));
        assertEquals("￥199.00", text(rv, R.id.layout_goods_info_price));
        holders(rv, VideoDetailAdapter.VideoLinkHolder.class).get(0).itemView.performClick();
        Intent page = shadowOf(d).getNextStartedActivity();
        // Tapping the link row opens the buy link as an ACTION_VIEW intent with the URL as its
        // data.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://shop.videoapp.example/item/1", page.getDataString());

        rv = detail(1).findViewById(R.id.video_detail_recycler);
        assertTrue(holders(rv, VideoDetailAdapter.VideoLinkHolder.class).isEmpty());
        // Video 1 has no buy link, so it has no link holder, and adapter position 3 is bound to an
        // EmptyViewHolder.
        assertTrue(rv.findViewHolderForAdapterPosition(3) instanceof VideoDetailAdapter.EmptyViewHolder);
    }

    @Test
    public void likeFromFeedAndUnlikeFromDetailBar() throws Exception {
        AppRun.server();
        // Signing in before launch makes the feed's like button act at once instead of asking for
        // a login.
        login("13800000003", "yige333");
        Activity home = AppRun.launch();
        View row = feedRow(home, "高铁窗外");
        row.findViewById(R.id.item_home_favourite_layout).performClick();
        // The like is sent asynchronously, so the count is polled until it moves from 1 to 2; only
        // then is the icon checked.
        assertTrue(AppRun.waitFor(() -> "2".equals(text(row, R.id.item_home_favourite_cnt))));
        assertEquals(R.drawable.home_icon_liked, resId(row.findViewById(R.id.item_home_favourite_img)));

        row.findViewById(R.id.item_home_to_detail).performClick();
        VideoDetailActivity d = detail(shadowOf(home).getNextStartedActivity());
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        // A detail page opened from the same row shows the new count.
        assertEquals("2", text(d, R.id.video_action_bar_zan_cnt));
        assertTrue(AppRun.texts(rv).contains("2人赞过"));
        d.findViewById(R.id.video_action_bar_zan_layout).performClick();
        // Unliking from the detail bar updates both the likers line and the bar count.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rv).contains("1人赞过")));
        assertEquals("1", text(d, R.id.video_action_bar_zan_cnt));
        assertEquals(R.drawable.home_icon_like, resId(d.findViewById(R.id.video_action_bar_zan_img)));
        // A fresh page for video 3, the feed row's video, reloads from the server. It still shows
        // 1 like and the unliked icon, so the unlike was stored.
        VideoDetailActivity again = detail(3);
        assertEquals("1", text(again, R.id.video_action_bar_zan_cnt));
        assertEquals(R.drawable.home_icon_like, resId(again.findViewById(R.id.video_action_bar_zan_img)));
    }

    @Test
    public void loggedOutLikeMeetsTheLoginGate() throws Exception {
        AppRun.server();
        VideoDetailActivity d = detail(4);
        // Signed out, a like opens the login dialog and leaves both the count and the icon
        // unchanged.
        d.findViewById(R.id.video_action_bar_zan_layout).performClick();
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", text(d, R.id.video_action_bar_zan_cnt));
        assertEquals(R.drawable.home_icon_like, resId(d.findViewById(R.id.video_action_bar_zan_img)));
    }

    @Test
    public void likersRowOpensThePagedLikerList() throws Exception {
        AppRun.server();
        // Registers 22 users by phone number, from 13900000000 to 13900000021. Each one reads its
        // SMS code through ApiServer.lastCode, sets the name liker<i> and likes video 3.
        for (int i = 0; i < 22; i++) {
            String phone = String.format("1390000%04d", i);
            api("/mobile/verify_code", "mobile=" + phone);
            String token = api("/reg/mobile", "phone=" + phone + "&password=p&verify_code=" + ApiServer.lastCode(phone)).getString("auth_token");
            api("/user/set_info", "name=liker" + i + "&auth_token=" + token);
            api("/video/add_zan", "vid=3&auth_token=" + token);
        }
        VideoDetailActivity d = detail(3);
        View users = holders(d.findViewById(R.id.video_detail_recycler), VideoDetailAdapter.VideoCommentUserViewHolder.class).get(0).itemView;
        // The 22 new likes plus the one seed like (小鱼) give 23.
        assertEquals("23", text(users, R.id.layout_zan_users_num));
        users.findViewById(R.id.layout_zan_users_num).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(YigeZanListActivity.class.getName(), i.getComponent().getClassName());
        // mListView and mAdapter are read directly from the activity's fields.
        YigeZanListActivity z = Robolectric.buildActivity(YigeZanListActivity.class, i).setup().get();
        ListView list = z.mListView;
        // This waits until the first rows arrive, which include the seeded liker.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains("小鱼")));
        // All 23 likers end up in the adapter, including liker21, the last one registered.
        assertEquals(23, z.mAdapter.getCount());
        assertTrue(AppRun.texts(list).contains("liker21"));
    }

    @Test
    public void likersRowShowsAgainWhenReboundAfterAVideoWithoutLikers() throws Exception {
        AppRun.server();
        RecyclerView rv = detail(4).findViewById(R.id.video_detail_recycler);
        CommentUsersView users = (CommentUsersView) holders(rv, VideoDetailAdapter.VideoCommentUserViewHolder.class).get(0).itemView;
        users.init(new YigeVideo()); // no liked users known: the row hides
        assertEquals(View.GONE, users.getVisibility());
        rv.getAdapter().notifyDataSetChanged(); // the row is bound again to video 4 and its two likers
        // This waits for the layout pass started by notifyDataSetChanged to finish before reading
        // visibility.
        assertTrue(AppRun.waitFor(() -> !rv.isLayoutRequested()));
        // The same view instance is rebound, so the check proves that binding sets visibility back
        // and that no new view was made.
        assertTrue(users == holders(rv, VideoDetailAdapter.VideoCommentUserViewHolder.class).get(0).itemView);
        assertEquals(View.VISIBLE, users.getVisibility());
    }

    @Test
    public void tagsThatNearlyFillARowAreNotSqueezed() throws Exception {
        AppRun.server();
        // six tags of 50 letters: without their "#" they would fill the 336 px row exactly (1 px a letter, 6 px margins)
        StringBuilder form = new StringBuilder("video_name=t.mp4&desc=t&auth_token=" + api("/login/mobile", "mobile=13800000003&password=yige333").getString("auth_token"));
        // Characters 'a' to 'f' give six tags of 50 letters each. "tags%5B%5D" is "tags[]"
        // URL-encoded, so the server receives all six as one repeated key.
        for (char c = 'a'; c < 'g'; c++) form.append("&tags%5B%5D=").append(String.valueOf(c).repeat(50));
        // upload_new returns the new video id, which is opened at once.
        TagsView tags = detail(api("/video/upload_new", form.toString()).getInt("vid")).findViewById(R.id.item_home_tags);
        assertEquals(336, tags.getWidth());
        int shown = 0;
        for (int i = 0; i < tags.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) tags.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++, shown++) {
                TextView tag = (TextView) row.getChildAt(j);
                // Each tag is 51 px: 50 letters and "#". Six of them with margins need 6×51 + 36 =
                // 342 px, more than 336, so a tag must wrap to another row instead of shrinking.
                assertEquals(tag.getText() + " whole", 51, tag.getWidth());
            }
        }
        // Counting across all rows shows that no tag was dropped by the wrap.
        assertEquals(6, shown);
    }

    @Test
    public void spinnerStopsAfterASecondStartAndWhenItsPageCloses() throws Exception {
        AppRun.server();
        // video 999 never loads, so the page's spinner keeps turning
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("vid", 999)).setup();
        LoadingView loading = c.get().findViewById(R.id.loading);
        // Child 1 of the LoadingView is the rotating ImageView.
        ImageView spinner = (ImageView) loading.getChildAt(1);
        assertTrue(turns(spinner));
        loading.start(); // started again while turning, as a list page does on each resume
        // After a double start, stop and then 300 ms of idle time, a fresh start must turn the
        // spinner again.
        loading.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        loading.start();
        assertTrue(turns(spinner));
        // Tearing the page down through pause, stop and destroy must halt the animation.
        c.pause().stop().destroy();
        assertFalse(turns(spinner));
    }

    /**
     * Reports whether the spinner's drawable level changes across 300 ms of main-looper time.
     * Idling also runs any other work queued on the looper.
     */
    static boolean turns(ImageView spinner) {
        int level = spinner.getDrawable().getLevel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return spinner.getDrawable().getLevel() != level;
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        AppRun.server();
        login("13800000003", "yige333");
        VideoDetailActivity d = detail(4);
        // The comment button opens the comment box for a result, and post() completes that round
        // trip.
        d.findViewById(R.id.video_action_bar_comment_layout).performClick();
        post(d, "雪好大");
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rv).contains("雪好大")));
        assertEquals("评论成功", toast());
        // Video 4 had one comment, so the bar count rises to 2. A freshly loaded page then
        // confirms that the server stored it.
        assertEquals("2", text(d, R.id.video_action_bar_comment_cnt));
        assertEquals("2", text(detail(4), R.id.video_action_bar_comment_cnt));
    }

    @Test
    public void commentBoxRejectsEmptyAndTooLongComments() {
        // The box is built directly, without a server, with vid 4 and commentId -1.
        Intent i = new Intent().putExtra("vid", 4).putExtra("commentId", -1);
        YigeCommentActivity box = Robolectric.buildActivity(YigeCommentActivity.class, i).setup().get();
        box.findViewById(R.id.comment_ok).performClick();
        assertEquals("请输入评论内容", toast());
        ((EditText) box.findViewById(R.id.comment_ed)).setText("雪".repeat(101));
        box.findViewById(R.id.comment_ok).performClick();
        assertEquals("评论字数超出限制", toast());
        // The counter shows 100 − 101 = −1, so 100 characters is the limit, and the box stays
        // open.
        assertEquals("还可以输入-1字", text(box, R.id.comment_count));
        assertFalse(box.isFinishing());
    }

    @Test
    public void replyShowsReplyToTheAuthor() throws Exception {
        AppRun.server();
        login("13800000003", "yige333");
        VideoDetailActivity d = detail(4);
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        // Tapping a comment's text opens the box in reply mode, which post() reports through the
        // box title.
        rv.findViewById(R.id.item_video_comment_content).performClick();
        String title = post(d, "谢谢");
        assertEquals("回复", title);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rv).contains("谢谢")));
        // The new reply appears as the first comment row, written by the signed-in user, with the
        // original comment's author shown as the reply target.
        View reply = holders(rv, VideoDetailAdapter.VideoCommentViewHolder.class).get(0).itemView;
        assertEquals("木木", text(reply, R.id.item_video_comment_user_name));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.item_video_comment_reply_text).getVisibility());
        assertEquals("阿杰", text(reply, R.id.item_video_comment_reply_user_name));
    }

    @Test
    public void longPressDeletesOnlyMyOwnComment() throws Exception {
        AppRun.server();
        // User 1 wrote the first comment on video 1 but not the second.
        login("13800000001", "yige111");
        VideoDetailActivity d = detail(1);
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        List<VideoDetailAdapter.VideoCommentViewHolder> rows = holders(rv, VideoDetailAdapter.VideoCommentViewHolder.class);
        View mine = rows.get(0).itemView.findViewById(R.id.item_video_comment_content);
        View theirs = rows.get(1).itemView.findViewById(R.id.item_video_comment_content);
        assertEquals("看起来好好吃！", ((TextView) theirs).getText().toString());
        // A long press on someone else's comment is not consumed and shows no popup menu.
        assertFalse(theirs.performLongClick());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(mine.performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the delete action, fired here through the shadow's click
        // listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(rv).contains("谢谢，下次教你做")));
        assertEquals("评论已删除", toast());
        assertTrue(AppRun.texts(rv).contains("看起来好好吃！"));
        // A fresh page shows one comment left, so the delete reached the server.
        assertEquals("1", text(detail(1), R.id.video_action_bar_comment_cnt));
    }

    // ---- helpers ----

    static View feedRow(Activity home, String desc) throws InterruptedException {
        // Waits until desc appears in the list, then returns the first laid-out child containing
        // it. The unbounded loop relies on that wait having found desc among the children.
        ListView list = home.findViewById(android.R.id.list);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains(desc)));
        for (int i = 0; ; i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(desc)) return list.getChildAt(i);
        }
    }

    static VideoDetailActivity detail(int vid) throws InterruptedException {
        // The intent carries only the "vid" extra.
        return detail(new Intent().putExtra("vid", vid));
    }

    static VideoDetailActivity detail(Intent i) throws InterruptedException {
        VideoDetailActivity d = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
        RecyclerView rv = d.findViewById(R.id.video_detail_recycler);
        // Waits until the adapter is set and every item has a laid-out child. The tall screen
        // qualifier lets all rows fit, so holders() and findViewById reach every row.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount()));
        return d;
    }

    static int resId(ImageView v) {
        // Returns the resource id the ImageView's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Follows the comment box the detail page opened: types text, taps OK, hands the result back; returns the box title. */
    static String post(VideoDetailActivity d, String text) {
        // Takes the intent the detail page started for a result, and so fails if the page opened
        // the box with plain startActivity.
        ShadowActivity.IntentForResult box = shadowOf(d).getNextStartedActivityForResult();
        YigeCommentActivity c = Robolectric.buildActivity(YigeCommentActivity.class, box.intent).setup().get();
        ((EditText) c.findViewById(R.id.comment_ed)).setText(text);
        c.findViewById(R.id.comment_ok).performClick();
        // Passes the box's result code and intent back, so the detail page's onActivityResult runs
        // as if the box had closed.
        shadowOf(d).receiveResult(box.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return text(c, R.id.comment_title);
    }

    static <T> List<T> holders(RecyclerView rv, Class<T> cls) {
        List<T> l = new ArrayList<>();
        // Looks only at attached children, in layout order, so rows scrolled out of view are not
        // counted.
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object h = rv.getChildViewHolder(rv.getChildAt(i));
            if (cls.isInstance(h)) l.add(cls.cast(h));
        }
        return l;
    }

    static String text(Object root, int id) {
        // findViewById returns the first matching view. The cast fails with ClassCastException if
        // the id is not a TextView.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String toast() {
        // This reads the custom toast layout's toast_text view, not the plain message, so it
        // relies on the app showing toasts with that layout.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    /** A form POST straight to the API stand-in (to set up state the seed lacks); returns "data". */
    static JSONObject api(String path, String form) throws Exception {
        // setDoOutput makes this a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api2.app.videoapp.example" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        // Only the "data" object is returned and bstatus is not checked, so a rejected call shows
        // up as a missing key when the caller reads it.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data");
    }
}
