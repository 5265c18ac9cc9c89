/*
 * Exercises sharing to Weibo, WeChat and QQ, Weibo and WeChat logins, and the invite-friends
 * screens through Robolectric activities. reset() starts the server and clears the share
 * singletons and the SENT and SHARED lists where tests read the outgoing requests. settings()
 * clears the stubs.* properties that some tests set to switch apps off or replace the account
 * file. Screens are followed by draining the application's started intents with started() and
 * building the matching activity with controller(), so each test moves through activities in the
 * order the app starts them. The Contacts provider supplies the phone book for the invite tests.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigePhoneContact;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.share.qq.TencentShare;
import com.peltavex.yige.share.weibo.WeiboShare;
import com.peltavex.yige.share.weixin.WeixinShare;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeInviteFriendsActivity;
import com.peltavex.yige.ui.YigeShareActivity;
import com.peltavex.yige.ui.YigeUserVideoActivity;
import com.peltavex.yige.ui.fragment.ContactsFragment;
import com.peltavex.yige.ui.fragment.WeiboContactsFragment;
import com.peltavex.yige.ui.fragment.WeiboLoginFragment;
import com.peltavex.yige.ui.fragment.WeixinFriendFragment;
import com.peltavex.yige.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** G1–G6, I1–I5: sharing, Weibo and WeChat login, inviting friends; the outside apps are the stand-ins in stubs/src. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SocialTest {
    /**
     * The text and share URL of feed video 4, the video the share and detail tests use.
     */
    static final String CAT = "我家猫咪第一次见雪", CAT_URL = "http://api2.app.videoapp.example/share/video/4";
    /**
     * The invite text and download link sent by every invite channel.
     */
    static final String INVITE = "我在用一格分享视频，快来一起玩吧！", DOWNLOAD = "http://www.videoapp.example/download";

    @Before
    public void reset() throws Exception {
        AppRun.server();
        // The static SDK handles are nulled so each test creates them again within its own
        // application.
        WeixinShare.api = null;
        WeiboShare.mSsoHandler = null;
        TencentShare.mTencent = null;
        WeiboShareSDK.SENT.clear();
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
    }

    @After
    public void settings() {
        // System properties are JVM-wide, so any left set would leak into later tests.
        for (String k : new String[]{"stubs.weibo.installed", "stubs.weixin.installed", "stubs.accounts"}) System.clearProperty(k);
    }

    @Test
    public void shareToWeiboFromFeed() throws Exception {
        ActivityController<YigeShareActivity> sheet = feedShare();
        sheet.get().findViewById(R.id.share_weibo).performClick();
        // The first recorded Weibo request is the share. Its message carries the text, the video
        // object and an image.
        WeiboMultiMessage m = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.SENT.get(0)).multiMessage;
        VideoObject v = (VideoObject) m.mediaObject;
        assertEquals(CAT, m.textObject.text);
        assertEquals("一格", v.title);
        assertEquals(CAT_URL, v.actionUrl);
        // The thumbnail must be non-empty and the image object must pass its own checkArgs.
        assertTrue(v.thumbData.length > 0 && m.imageObject.checkArgs());
        // Weibo answers by reopening the sheet, which then closes
        sheet.pause().newIntent(started(YigeShareActivity.class.getName())).resume();
        // After the reply, the sheet finishes and the pending YigeShare.share is cleared.
        assertTrue(sheet.get().isFinishing());
        assertNull(YigeShare.share);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into a bitmap of its own pool
    public void feedCoverShowsAndItsShareCarriesThatCover() throws Exception {
        View row = VideoDetailTest.feedRow(AppRun.launch(), CAT);
        SimpleDraweeView cover = row.findViewById(R.id.item_home_video_cover);
        // Waits for the cover to load, so the share below can take its bytes instead of the
        // default logo.
        assertTrue(AppRun.waitFor(() -> cover.getHierarchy().hasImage()));
        row.findViewById(R.id.item_home_share_layout).performClick();
        // A different array from the app's logo bytes shows the thumbnail came from the loaded
        // cover.
        assertNotSame(YiGeApplication.logoByte, YigeShare.share.thumbData);
        assertTrue(YigeShare.share.imageData.length > 0);
    }

    @Test
    public void shareToWeixinFriendFromDetail() throws Exception {
        VideoDetailActivity d = VideoDetailTest.detail(4);
        d.findViewById(R.id.video_action_bar_share_layout).performClick();
        ActivityController<YigeShareActivity> sheet = controller(YigeShareActivity.class);
        sheet.get().findViewById(R.id.share_weixin).performClick();
        SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // Scene 0 is the chat scene. In chat the title is the app name and the video text goes in
        // the description.
        assertEquals(0, r.scene);
        assertEquals("一格", r.message.title);
        assertEquals(CAT, r.message.description);
        assertEquals(CAT_URL, ((WXVideoObject) r.message.mediaObject).videoUrl);
        assertTrue(r.message.thumbData.length > 0);
        // WeChat's reply arrives as a started WXEntryActivity, which must finish by itself.
        assertTrue(controller(WXEntryActivity.class).get().isFinishing());
        // Pausing and resuming the sheet after the reply makes it close.
        sheet.pause().resume();
        assertTrue(sheet.get().isFinishing());
    }

    @Test
    public void shareToWeixinMomentsFromDetailList() throws Exception {
        VideoDetailTest.detail(4).findViewById(R.id.layout_share_btn).performClick();
        controller(YigeShareActivity.class).get().findViewById(R.id.share_weixin_circle).performClick();
        SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // In the timeline scene the video text becomes the title, unlike the chat share.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, r.scene);
        assertEquals(CAT, r.message.title);
        assertEquals(CAT_URL, ((WXVideoObject) r.message.mediaObject).videoUrl);
        assertTrue(controller(WXEntryActivity.class).get().isFinishing());
    }

    @Test
    public void shareToQQFromFeed() throws Exception {
        feedShare().get().findViewById(R.id.share_qq).performClick();
        assertEquals(1, Tencent.SHARED.size());
        assertEquals("一格", Tencent.SHARED.get(0).getString("title"));
        assertEquals(CAT, Tencent.SHARED.get(0).getString("summary"));
        assertEquals(CAT_URL, Tencent.SHARED.get(0).getString("targetUrl"));
        // QQ receives the cover as a URL, the one ending cover4.jpg, rather than as bytes.
        assertTrue(Tencent.SHARED.get(0).getString("imageUrl").endsWith("cover4.jpg"));
    }

    @Test
    public void absentAppsShowInstallHints() throws Exception {
        // Both apps are reported missing before the sheet opens, so each share button answers with
        // its install hint.
        System.setProperty("stubs.weibo.installed", "false");
        System.setProperty("stubs.weixin.installed", "false");
        YigeShareActivity sheet = feedShare().get();
        sheet.findViewById(R.id.share_weibo).performClick();
        assertEquals("请先安装微博客户端", VideoDetailTest.toast());
        sheet.findViewById(R.id.share_weixin_circle).performClick();
        assertEquals("请先安装微信客户端", VideoDetailTest.toast());
        Robolectric.buildActivity(LoginDialogActivity.class).setup().get().findViewById(R.id.dialog_login_weixin).performClick();
        assertEquals("您还没有安装微信", VideoDetailTest.toast());
        // No request reaches either SDK when its app is missing.
        assertTrue(WeiboShareSDK.SENT.isEmpty() && WXAPIFactory.SENT.isEmpty());
    }

    @Test
    public void weiboLoginFromGate() throws Exception {
        loginGate().findViewById(R.id.dialog_login_weibo).performClick();
        restartedLoggedInAs("测试微博用户");
    }

    @Test
    public void weixinLoginFromGate() throws Exception {
        loginGate().findViewById(R.id.dialog_login_weixin).performClick();
        // WeChat login asks for the snsapi_userinfo scope. The started WXEntryActivity then
        // delivers the auth reply.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.SENT.get(0)).scope);
        controller(WXEntryActivity.class);
        restartedLoggedInAs("测试微信用户");
    }

    /** The open_id finds the user made at the first login; another service's account is another user. */
    @Test
    public void socialLoginsFindTheLinkedUser() throws Exception {
        Activity a = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        int[] uids = new int[3];
        for (int i = 0; i < 3; i++) {
            // The user is cleared before each login, so the wait below sees only the new login.
            YiGeApplication.user = null;
            if (i < 2) WeiboShare.login(a);
            else {
                WeixinShare.login(a);
                controller(WXEntryActivity.class);
            }
            assertTrue(AppRun.waitFor(() -> YiGeApplication.getLoginUser() != null));
            uids[i] = YiGeApplication.getLoginUser().getUid();
        }
        assertEquals(uids[0], uids[1]);
        // Two Weibo logins map to one uid and WeChat to another. Both are above 4, so each is a
        // newly made user.
        assertTrue(uids[2] != uids[0] && uids[0] > 4 && uids[2] > 4);
    }

    @Test
    public void connectWeiboAndInviteAFriend() throws Exception {
        ActivityController<YigeInviteFriendsActivity> c = invite();
        // I1: the first tab asks to connect Weibo; once signed in it lists the Weibo friends
        fragment(c.get(), WeiboLoginFragment.class).getView().performClick();
        assertTrue(AppRun.waitFor(() -> fragment(c.get(), WeiboContactsFragment.class) != null));
        ListView list = fragment(c.get(), WeiboContactsFragment.class).mListView;
        View coco = row(list, "Coco");
        String t = AppRun.texts(list);
        // The full list text is the failure message, so a missing name shows what was listed.
        assertTrue(t, t.contains("爱旅行的鹿") && t.contains("老王做饭") && AppRun.texts(coco).contains("这家伙很懒"));
        // I2: a friend's row posts an @-mention invite
        coco.findViewById(R.id.weibo_item).performClick();
        WeiboMultiMessage m = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.SENT.get(0)).multiMessage;
        assertEquals("@Coco " + INVITE, m.textObject.text);
        assertEquals(DOWNLOAD, m.mediaObject.actionUrl);
        // Delivers Weibo's reply to the invite screen by opening it again.
        c.newIntent(started(YigeInviteFriendsActivity.class.getName()));
    }

    /** friendships/friends gives 200 a page: the next page follows next_cursor until total_number. */
    @Test
    public void weiboFriendsArePaged() throws Exception {
        JSONObject acc = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/accounts.json")), StandardCharsets.UTF_8));
        JSONArray friends = new JSONArray();
        // 205 friends is 200 for the first page and 5 for the second.
        for (int i = 0; i < 205; i++) friends.put(new JSONObject().put("id", i).put("screen_name", "好友" + i));
        acc.getJSONObject("weibo").put("friends", friends);
        File f = File.createTempFile("accounts", ".json");
        Files.write(f.toPath(), acc.toString().getBytes(StandardCharsets.UTF_8));
        // The stubs read the account file named by this property, which settings() clears
        // afterwards.
        System.setProperty("stubs.accounts", f.getPath());
        Activity a = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        YigeList<?>[] pages = new YigeList<?>[2];
        for (int p = 0; p < 2; p++) {
            int i = p;
            // The second request passes the first page's stamp as its cursor.
            WeiboShare.getFriends(a, p == 0 ? "0" : pages[0].getStamp(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pages[i] = (YigeList<?>) ((YigeResponse<?>) msg.obj).getData().getData();
                }
            });
            assertTrue(AppRun.waitFor(() -> pages[i] != null));
        }
        assertEquals(200, pages[0].getList().size());
        assertTrue(pages[0].isMore());
        assertEquals(5, pages[1].getList().size());
        assertFalse(pages[1].isMore());
    }

    /** Signed in to Weibo, a friends page that gets no reply is a failure, not an empty success. */
    @Test
    public void weiboFriendsWithoutReplyFail() throws Exception {
        Activity a = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        // Both start at 0, so waitFor detects any message, whatever its what code.
        int[] what = {0, 0};
        for (int p = 0; p < 2; p++) {
            int i = p;
            // Stopping the server before the second request leaves it without a reply. what 1
            // marks the answered page and 2 the failed one.
            if (p == 1) AppRun.stopServer();
            WeiboShare.getFriends(a, "0", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    what[i] = msg.what;
                }
            });
            assertTrue(AppRun.waitFor(() -> what[i] != 0));
        }
        assertEquals(1, what[0]);
        assertEquals(2, what[1]);
    }

    @Test
    public void contactsShowRegisteredStateAndFollow() throws Exception {
        ActivityController<YigeInviteFriendsActivity> c = invite();
        ListView list = (ListView) fragment(c.get(), ContactsFragment.class).getView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains("已加入")));
        // Sections A, B and Z list the contacts with their joined or invite state. The bad-number
        // and no-number rows are absent, and the +86 number still gets an invite. Leading spaces
        // are stripped before comparing.
        assertEquals("A\n阿杰\n已加入\nB\nBob\n已加入\n白雪\n邀请\nZ\n张三\n邀请\n", AppRun.texts(list).replaceAll("(?m)^ +", ""));
        // The contact already followed by uid 1 shows no contact_has_invited_img.
        assertEquals(View.GONE, row(list, "阿杰").findViewById(R.id.contact_has_invited_img).getVisibility());
        // Clicking a registered contact who is not yet followed follows them and toasts. Clicking
        // the followed one opens their video page instead.
        row(list, "Bob").performClick();
        assertTrue(AppRun.waitFor(() -> "已关注Bob".equals(VideoDetailTest.toast())));
        row(list, "阿杰").performClick();
        started(YigeUserVideoActivity.class.getName());
    }

    @Test
    public void inviteContactBySms() throws Exception {
        ActivityController<YigeInviteFriendsActivity> c = invite();
        ListView list = (ListView) fragment(c.get(), ContactsFragment.class).getView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains("已加入")));
        row(list, "张三").performClick();
        // The SMS intent targets the contact's number with the invite text as its body.
        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:13912345678", sms.getDataString());
        assertEquals(INVITE, sms.getStringExtra("sms_body"));
    }

    @Test
    public void inviteThroughWeixin() throws Exception {
        YigeInviteFriendsActivity a = invite().get();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The third tab's fragment exists only once the pager has created its view, so the test
        // polls for it.
        assertTrue(AppRun.waitFor(() -> fragment(a, WeixinFriendFragment.class) != null));
        View page = fragment(a, WeixinFriendFragment.class).getView();
        page.findViewById(R.id.weixin).performClick();
        // Consumes WeChat's reply to the chat invite before the moments button is clicked.
        controller(WXEntryActivity.class);
        page.findViewById(R.id.weixin_circle).performClick();
        // The two invites are recorded in click order: chat first, then moments.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0), moments = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
        assertEquals(0, chat.scene);
        assertEquals(INVITE, chat.message.description);
        assertEquals(DOWNLOAD, ((WXVideoObject) chat.message.mediaObject).videoUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(INVITE, moments.message.title);
    }

    @Test
    public void contactsUnderHashKeepTheirOrder() {
        List<ContactsFragment.ContactModel> l = new ArrayList<>();
        for (String name : new String[]{"110", "120", "阿杰"}) l.add(new ContactsFragment.ContactModel(new YigePhoneContact(name, "1")));
        // Expected order: the pinyin-A name first, then the two digit names under # in their input
        // order.
        List<ContactsFragment.ContactModel> sorted = new ArrayList<>(List.of(l.get(2), l.get(0), l.get(1)));
        Collections.sort(l, new ContactsFragment.PinyinComparator());
        assertEquals(sorted, l); // A first, then "#" as the phone lists them
    }

    // ---- helpers ----

    static ActivityController<YigeShareActivity> feedShare() throws Exception {
        // Opens the share sheet from the feed row of video 4.
        VideoDetailTest.feedRow(AppRun.launch(), CAT).findViewById(R.id.item_home_share_layout).performClick();
        return controller(YigeShareActivity.class);
    }

    /** A feed like without a user opens the login gate. */
    static Activity loginGate() throws Exception {
        // The like is tapped with no logged-in user, which is what sends the app to
        // LoginDialogActivity.
        VideoDetailTest.feedRow(AppRun.launch(), CAT).findViewById(R.id.item_home_favourite_layout).performClick();
        return controller(LoginDialogActivity.class).get();
    }

    static void restartedLoggedInAs(String name) throws Exception {
        // After login the app starts HomeTabActivity again, and the logged-in user must carry the
        // expected name and a uid above 4.
        HomeTabActivity home = controller(HomeTabActivity.class).get();
        YigeLoginUser u = YiGeApplication.getLoginUser();
        assertEquals(name, u.getUser().getUsername());
        assertTrue(u.getUid() > 4);
        home.findViewById(R.id.home_tab_user).performClick();
        // The user tab loads asynchronously, so the test polls the whole window's text for the
        // name.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(home.getWindow().getDecorView()).contains(name)));
    }

    /** Me, find friends, as uid 1 (who follows 阿杰); the phone's contacts come from Contacts below. */
    static ActivityController<YigeInviteFriendsActivity> invite() throws Exception {
        // Registered under the contacts authority, so the app's phone-book query reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppRun.login("13800000001", "yige111");
        Activity home = AppRun.launch();
        home.findViewById(R.id.home_tab_user).performClick();
        // The find-friends entry appears only after the user tab has loaded.
        assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.my_find_friends) != null));
        home.findViewById(R.id.my_find_friends).performClick();
        return controller(YigeInviteFriendsActivity.class);
    }

    /** Waits for the app to start cls (dropping other starts) and sets that activity up. */
    static <T extends Activity> ActivityController<T> controller(Class<T> cls) throws Exception {
        // Builds and sets up the activity from the very intent the app started, keeping its
        // extras.
        return Robolectric.buildActivity(cls, started(cls.getName())).setup();
    }

    /** Waits for a started intent whose activity class or action is what; earlier starts are dropped. */
    static Intent started(String what) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(what, AppRun.waitFor(() -> {
            // Drains the application's started intents until one matches. Non-matching intents are
            // consumed, so later calls cannot find them.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Matches either an action, such as ACTION_SENDTO, or a component class name.
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    static <T extends Fragment> T fragment(YigeInviteFriendsActivity a, Class<T> cls) {
        // Fragments without a view are skipped, so null means the page is not yet created.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        return null;
    }

    static View row(ListView list, String text) throws InterruptedException {
        assertTrue(text, AppRun.waitFor(() -> AppRun.texts(list).contains(text)));
        // Loops without a bound because the wait above ensures some row holds the text.
        for (int i = 0; ; i++) if (AppRun.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
    }

    /** The phone's contacts: two registered users (阿杰 followed by uid 1, Bob = uid 4), two others, and rows the app drops. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER});
            // Six rows: four with usable numbers, one with letters for a number, and one with an
            // empty number and HAS_PHONE_NUMBER 0. The list test expects only the four usable
            // ones.
            c.addRow(new Object[]{"张三", "13912345678", 1});
            c.addRow(new Object[]{"Bob", "13800000004", 1});
            c.addRow(new Object[]{"坏号码", "abc", 1});
            c.addRow(new Object[]{"阿杰", "13800000002", 1});
            c.addRow(new Object[]{"无号码", "", 0});
            c.addRow(new Object[]{"白雪", "+8613700000000", 1});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
