/*
 * Walks the Me page and its screens against the API server that AppRun.server() starts, each job
 * from where the user starts it. Jobs cover the profile, video lists, profile editing, avatar crop
 * and upload, reminder badges, the seller request, settings switches, cache clearing and update
 * checks. Screens are chained as the system chains them: open() builds the activity the last one
 * started, and back() returns a child's result to its parent. click, type, ok and spin act as a
 * finger does, and post() sends what other users do straight to the server.
 */
package com.peltavex.yige;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.*;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.*;
import com.peltavex.yige.ui.adapter.UserProfileRecyclerAdapter;
import com.peltavex.yige.ui.adapter.UserVideoAdapter;
import com.peltavex.yige.ui.base.WebActivity;
import com.peltavex.yige.ui.fragment.MyInfoFragment;
import com.peltavex.yige.ui.interfaces.IPlayController;
import com.peltavex.yige.ui.widget.CitySelecter;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.ui.widget.image.pickcrop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import stub.server.ApiServer;

/** Profile and settings jobs (P1–P10), each from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Logs in through the server as the app does (DataCenter.loginMobile, then YiGeApplication.login). */
    static void login(String phone, String password) throws Exception {
        // Logs in through DataCenter.loginMobile with the given phone and password.
        login(h -> DataCenter.loginMobile(phone, password, h));
    }

    static void login(Consumer<Handler> request) throws Exception {
        // The handler is made with a null argument and overrides only onDataLoadSuccess, so a
        // failed login shows up only as the waitFor assertion below failing.
        request.accept(new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                YiGeApplication.login((YigeLoginUser) response.getData().getData());
            }
        });
        // Waits until the app counts as logged in and its login user already holds the nested user
        // object.
        assertTrue(AppRun.waitFor(() -> YiGeApplication.isLogin() && YiGeApplication.getLoginUser().getUser() != null));
    }

    /** A form POST straight to the stand-in, for what another user does meanwhile. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api2.app.videoapp.example" + path).openConnection();
        c.setDoOutput(true);
        // The output stream is closed before the reply is read; the reply comes back as raw text,
        // which callers match with regexes.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String token(String json) {
        // (?s) lets . span line breaks, and the group takes the word characters after
        // "auth_token":". If nothing matches, replaceAll returns json unchanged.
        return json.replaceAll("(?s).*\"auth_token\":\"(\\w+)\".*", "$1");
    }

    /** Home as a launcher tap opens it, with the Me tab chosen. */
    static MyInfoFragment me(HomeTabActivity home) throws Exception {
        home.mTabUserLayout.performClick();
        MyInfoFragment[] me = new MyInfoFragment[1];
        // The one-element array carries the fragment out of the lambda. waitFor's result is not
        // checked here, so this returns null if no MyInfoFragment turned up.
        AppRun.waitFor(() -> (me[0] = (MyInfoFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyInfoFragment).findFirst().orElse(null)) != null);
        return me[0];
    }

    static Class<?> next(Activity a) {
        // Takes the next started intent off the activity's queue, so repeated calls see the
        // screens in the order they were started.
        return AppRun.classOf(shadowOf(a).getNextStartedActivity());
    }

    static String text(View root, int row, int id) {
        // Looks up id inside the row view, since rows share child ids such as item_detail.
        return ((TextView) root.findViewById(row).findViewById(id)).getText().toString();
    }

    @Test
    public void p1_mePageLoadsMyProfileAndLeadsToItsScreens() throws Exception {
        // A follow by user 4, sent after login but before home opens, means a fans count of 3 can
        // only come from the server's profile. Each row in the table must then start its own
        // screen.
        AppRun.server();
        login("13800000001", "yige111");
        // meanwhile user 4 follows me: the page must show the server's count, not the login reply's
        post("/user/follow", "uid2=1&auth_token=" + token(post("/login/mobile", "mobile=13800000004&password=yige444")));
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        MyInfoFragment me = me(home);
        View v = me.getView();
        assertTrue(AppRun.waitFor(() -> text(v, R.id.user_profile, R.id.my_fans_cnt).equals("3")));
        assertEquals("小鱼", text(v, R.id.user_profile, R.id.my_name));
        assertEquals("爱吃也爱拍", text(v, R.id.user_profile, R.id.my_desc));
        assertEquals("3", text(v, R.id.user_profile, R.id.my_videos_cnt));
        assertEquals("2", text(v, R.id.user_profile, R.id.my_focus_cnt));
        // The seller row's detail stays empty for a user with no seller request.
        assertEquals("", text(v, R.id.my_seller, R.id.item_detail));

        // Pairs of row id and the screen class that row's click must start; next() takes one
        // intent per click, so a row that starts nothing or the wrong screen fails.
        Object[][] rows = {{R.id.my_find_friends, YigeInviteFriendsActivity.class}, {R.id.my_remind, WebActivity.class},
                {R.id.my_tags, YigeUserFollowTagActivity.class}, {R.id.my_drafts, YigeDraftActivity.class},
                {R.id.my_seller, YigeSellerIdentificationActivity.class}, {R.id.my_info_detail_edit_layout, InfoEditActivity.class}};
        for (Object[] row : rows) {
            v.findViewById((Integer) row[0]).performClick();
            assertEquals(row[1], next(home));
        }
        ((TopBar) v.findViewById(R.id.top_bar)).rightView.performClick();
        // The top bar's right view opens the app settings.
        assertEquals(YigeAppSettingsActivity.class, next(home));
    }

    @Test
    public void p2_myVideosOpenMyOwnListWithoutAutoplay() throws Exception {
        AppRun.server();
        // Made before home opens, so it is the registered player when the feeds ask for play.
        Player player = new Player();
        login("13800000001", "yige111");
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        feedPlays(player, home); // Home's feed has had its play
        me(home).getView().findViewById(R.id.my_videos).performClick();
        // Zeroed after Home's feed has had its play, so only plays asked for after opening My
        // videos are counted.
        player.plays = 0;
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The uid extra is 1, the logged-in user's own id.
        assertEquals(1, intent.getIntExtra("uid", -1));
        Activity videos = Robolectric.buildActivity(YigeUserVideoActivity.class, intent).setup().get();
        TopBar bar = videos.findViewById(R.id.top_bar);
        assertTrue(AppRun.waitFor(() -> bar.titleText.getText().toString().equals("我的视频")));
        ListView list = videos.findViewById(R.id.pull_to_refresh_listview).findViewById(android.R.id.list);
        assertTrue(list.getAdapter() instanceof UserVideoAdapter);
        assertEquals(3 + 1, list.getAdapter().getCount()); // my 3 videos and the end row
        idle(); // past the list's idle delay
        assertEquals(0, player.plays);
        // someone else's page, by contrast, plays when idle
        Activity his = Robolectric.buildActivity(YigeUserVideoActivity.class,
                new Intent(videos, YigeUserVideoActivity.class).putExtra("uid", 2)).setup().get();
        // A page for uid 2, started from the same screen, must ask for a play when idle.
        assertTrue(AppRun.waitFor(() -> player.plays > 0));
    }

    @Test
    public void p3_editProfileSavesThroughSetInfoAndAsksBeforeLeavingUnsaved() throws Exception {
        // Name, signature, sex, birthday, the birthday's privacy and city are each edited on their
        // own screen and returned by back(). Leaving with unsaved edits then asks first, and
        // saving sends every field, which the profile read back from the server must show.
        AppRun.server();
        login("13800000003", "yige333");
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        MyInfoFragment me = me(home);
        me.getView().findViewById(R.id.my_info_detail_edit_layout).performClick();
        Activity edit = open(home);

        click(edit, R.id.edit_name);
        Activity name = open(edit);
        // type sets the field's text directly, and ok presses the top bar's right view to confirm.
        type(name, R.id.edit_detail_edit, "木木酱");
        ok(name);
        // Returns the name screen's result to the edit screen, as the system does after it
        // finishes.
        back(edit, name);
        click(edit, R.id.edit_signed_layout);
        Activity signed = open(edit);
        // The signature screen opens with the saved signature filled in.
        assertEquals("慢慢来", text(signed, R.id.edit_detail_edit));
        type(signed, R.id.edit_detail_edit, "慢慢来吧");
        ok(signed);
        back(edit, signed);
        click(edit, R.id.edit_sex);
        Activity sex = open(edit);
        // The sex wheel goes to index 0, which the server's profile then reads as gender 1.
        spin(sex.findViewById(R.id.sex_picker), 0);
        click(sex, R.id.picker_operation_ok);
        back(edit, sex);
        click(edit, R.id.edit_birtyday);
        Activity birth = open(edit);
        ((DatePicker) birth.findViewById(R.id.date_picker)).updateDate(1994, 2, 9);
        // updateDate above takes a zero-based month, so month index 2 is shown as 3 in the
        // birthday text.
        click(birth, R.id.picker_operation_ok);
        back(edit, birth);
        edit.findViewById(R.id.edit_birtyday).findViewById(R.id.item_icon2_layout).performClick(); // private -> public
        click(edit, R.id.edit_city);
        Activity city = open(edit);
        CitySelecter cities = city.findViewById(R.id.city_picker);
        spin(cities.provincePicker, 2); // 上海
        spin(cities.countyPicker, 2);   // 浦东新区
        click(city, R.id.picker_operation_ok);
        back(edit, city);
        // The returned birthday and city show on the edit rows before anything is saved.
        assertEquals("1994-3-9", text(edit, R.id.edit_birtyday, R.id.item_detail));
        assertEquals("上海 上海 浦东新区", text(edit, R.id.edit_city, R.id.item_detail));

        edit.finish(); // Back with unsaved edits asks first; "stay" keeps the screen
        Activity alert = open(edit);
        assertEquals(edit.getString(R.string.alert_save_title), text(alert, R.id.alert_title));
        // alert_right keeps the screen; back() hands the alert's result to the edit screen, which
        // then must not be finishing.
        click(alert, R.id.alert_right);
        idle();
        back(edit, alert);
        assertFalse(edit.isFinishing());

        // ok on the edit screen saves; the toast must read save_success and the screen then
        // finishes.
        ok(edit);
        assertTrue(AppRun.waitFor(() -> edit.getString(R.string.save_success).equals(toast())));
        assertTrue(edit.isFinishing());
        // User 3's profile, read straight from the server, must carry each edited field as the app
        // sent it.
        String mine = post("/user/profile", "uid=3");
        for (String field : new String[]{"\"username\":\"木木酱\"", "\"qianming\":\"慢慢来吧\"", "\"gender\":\"1\"",
                "\"birthday\":\"1994-3-9\"", "\"baomi\":\"0\"", "\"city\":\"上海 上海 浦东新区\""}) {
            assertTrue(field, mine.contains(field));
        }
        // The Me page, still open behind the edit screen, must show the new name.
        assertTrue(AppRun.waitFor(() -> text(me.getView(), R.id.user_profile, R.id.my_name).equals("木木酱")));
    }

    @Test
    public void p3_incompleteProfileIsNotSavedAndNamesWhatIsMissing() throws Exception {
        AppRun.server();
        // User 4 lacks name, avatar and birthday. Saving shows one toast naming all three in that
        // order, joined by the separator string. Leaving then opens an alert whose left button
        // quits.
        login("13800000004", "yige444"); // no name, avatar or birthday yet
        Activity edit = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        ok(edit);
        String missing = edit.getString(R.string.my_name) + edit.getString(R.string.separator) + edit.getString(R.string.my_icon)
                + edit.getString(R.string.separator) + edit.getString(R.string.my_birthday);
        // The expected text is info_edit_error formatted with the joined list of missing fields.
        assertEquals(edit.getString(R.string.info_edit_error, missing), toast());
        assertFalse(edit.isFinishing());
        edit.finish(); // leaving asks first
        Activity alert = open(edit);
        assertEquals(edit.getString(R.string.alert_info_no_complete_edit_nothing_title),
                text(alert, R.id.alert_title));
        click(alert, R.id.alert_left); // quit
        idle();
        back(edit, alert);
        assertTrue(edit.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the crop's circle and the shown picture
    public void p4_avatarFromCameraIsCroppedRoundShownAndUploadedOnSave() throws Exception {
        AppRun.server();
        login("13800000001", "yige111");
        // Registers Media as the provider for the MediaStore authority, so the camera hand-off
        // gets its content URI from Media.call.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity edit = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        click(edit, R.id.edit_icon);
        Activity from = open(edit);
        click(from, R.id.activity_photo_from_camera);
        Activity taker = open(from);
        // the device's camera app takes the picture into the file it was given
        Intent camera = shadowOf(taker).getNextStartedActivityForResult().intent;
        // The taking screen asks for a result with ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 640 x 480 photo, all red.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The output extra must be Media's URI. Media.file then holds the path the app handed
        // over, and the JPEG is written there as a camera app would write it.
        assertEquals(Media.URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(Media.file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK hands the capture back to the taking screen; idle lets it load the picture,
        // and ok confirms the crop.
        shadowOf(taker).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        ok(taker);
        assertTrue(AppRun.waitFor(from::isFinishing));
        assertTrue(taker.isFinishing());
        back(edit, from);
        // The picking screen's result extra KEY_OPERATION_SUCCESS holds the path of the saved
        // round picture.
        String path = shadowOf(from).getResultIntent().getStringExtra("KEY_OPERATION_SUCCESS");
        Bitmap round = BitmapFactory.decodeFile(path);
        // The round picture is square, with a transparent corner outside the circle. The
        // thresholds on the middle pixel allow for JPEG loss in the red.
        assertEquals(round.getWidth(), round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0))); // outside the circle
        int middle = round.getPixel(round.getWidth() / 2, round.getHeight() / 2);
        assertTrue(Color.alpha(middle) == 255 && Color.red(middle) > 240 && Color.green(middle) < 16); // the photo's red
        // The edit screen's avatar drawable is as wide as the saved picture.
        assertEquals(round.getWidth(), ((ImageView) edit.findViewById(R.id.edit_icon)).getDrawable().getIntrinsicWidth());

        ok(edit); // AliyunOSS, then /image/upload_new, then /user/set_info
        assertTrue(AppRun.waitFor(() -> edit.getString(R.string.save_success).equals(toast())));
        // The lazy .*? makes the group take the first logo value in the profile JSON.
        String logo = post("/user/profile", "uid=1").replaceAll("(?s).*?\"logo\":\"([^\"]+)\".*", "$1");
        assertTrue(logo, logo.contains("/logo/"));
        try (InputStream in = new URL(logo).openStream()) {
            // The logo the server stores must be byte for byte the cropped file.
            assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void p4_pictureTurnedInTheCropMovesWithTheFinger() throws Exception {
        // A 200 x 100 PNG is written with ImageIO and opened in CropActivity. After two turns, a
        // 30 px drag to the right moves scrollX by 30. After three more turns, five quarter turns
        // in all, the same drag moves scrollY instead.
        File png = File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        Activity crop = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(png))).setup().get();
        ImageView img = crop.findViewById(R.id.img);
        // UserTagTest.text finds the view in the screen that shows the given text.
        TextView turn = UserTagTest.text(crop, "旋转");
        turn.performClick();
        turn.performClick(); // upside down
        UserTagTest.drag((View) img.getParent(), 100, 130); // the finger goes 30 px right
        assertEquals(30, img.getScrollX());
        assertEquals(0, img.getScrollY());
        for (int i = 0; i < 3; i++) turn.performClick(); // 450 degrees: a quarter turn
        UserTagTest.drag((View) img.getParent(), 100, 130);
        assertEquals(0, img.getScrollX());
        assertEquals(30, img.getScrollY());
    }

    @Test
    public void p5_remindersCountBadgesTheMeTabAndRowUntilOpened() throws Exception {
        // The Me tab badge and the reminders row both show the server's unread count. Opening the
        // reminders page, then pausing and resuming home, hides both badges, and a new home also
        // reads zero.
        AppRun.server();
        login("13800000001", "yige111"); // with unread likes, comments and fans in the seed
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
        HomeTabActivity home = c.get();
        assertTrue(AppRun.waitFor(() -> home.mTabUserText.getVisibility() == View.VISIBLE));
        // Asks the server for user 1's unread count and takes the digits after "num":, the value
        // both badges must show.
        String unread = post("/notification/num", "auth_token=" + YiGeApplication.getLoginUser().getAuth_token()).replaceAll("(?s).*\"num\":(\\d+).*", "$1");
        assertEquals(unread, home.mTabUserText.getText().toString());
        View me = me(home).getView();
        TextView row = me.findViewById(R.id.my_remind).findViewById(R.id.item_hot_point);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(unread, row.getText().toString());

        me.findViewById(R.id.my_remind).performClick();
        // The reminders row starts a web screen with its address in web_url; fetching that address
        // marks the reminders seen.
        String page = shadowOf(home).getNextStartedActivity().getStringExtra("web_url");
        new URL(page).openStream().close(); // the page is seen
        // Pausing and resuming home makes it read the count again, after which both badges are
        // hidden.
        c.pause().resume();
        assertEquals(View.GONE, home.mTabUserText.getVisibility());
        assertEquals(View.GONE, row.getVisibility());
        HomeTabActivity again = home();
        // A freshly built home must also find the count at zero and show no badge.
        assertTrue(AppRun.waitFor(() -> LocalOperationManager.getNotificationNum() == 0));
        assertEquals(View.GONE, again.mTabUserText.getVisibility());
    }

    @Test
    public void p6_sellerRequestBindsPhoneAndIsUnderReview() throws Exception {
        AppRun.server();
        // A Weibo login whose profile has only a screen name, so the seller screen starts with no
        // phone and no city.
        login(h -> DataCenter.loginWeibo("seller1", "token", 3600, "refresh", "{\"screen_name\":\"小店\"}", h)); // no phone, no city
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        me(home).getView().findViewById(R.id.my_seller).performClick();
        Activity seller = open(home);

        click(seller, R.id.seller_phone); // no phone yet: bind one
        Activity bind = open(seller);
        type(bind, R.id.login_register_account, "13800000009");
        type(bind, R.id.login_register_password, "shop999");
        click(bind, R.id.login_register_get_verify_code);
        // ApiServer.lastCode gives the code the server made for that phone, which is typed in as
        // the user would type it from a text message.
        assertTrue(AppRun.waitFor(() -> ApiServer.lastCode("13800000009") != null));
        type(bind, R.id.login_register_verify_code, ApiServer.lastCode("13800000009"));
        click(bind, R.id.login_register_btn1);
        assertTrue(AppRun.waitFor(bind::isFinishing));
        back(seller, bind);
        // Binding finishes the bind screen, and after back() the seller row shows the bound phone.
        assertEquals("13800000009", text(seller, R.id.seller_phone, R.id.item_detail));

        click(seller, R.id.seller_location);
        Activity city = open(seller);
        spin(((CitySelecter) city.findViewById(R.id.city_picker)).provincePicker, 1); // 北京 北京 东城区
        click(city, R.id.picker_operation_ok);
        back(seller, city);
        click(seller, R.id.seller_shop);
        Activity link = open(seller);
        type(link, R.id.edit_detail_edit, "http://shop.videoapp.example/xiaodian");
        ok(link);
        back(seller, link);
        // With phone, city and shop link set, the commit button appears.
        assertEquals(View.VISIBLE, seller.findViewById(R.id.seller_commit).getVisibility());

        click(seller, R.id.seller_commit); // /user/auth_request
        Activity review = open(seller);
        assertEquals(seller.getString(R.string.vip_check_msg), text(review, R.id.dialog_message));
        // The one-button dialog's button closes it, and its result finishes the seller screen.
        review.findViewById(R.id.dialog_one_btn).findViewById(R.id.btn1).performClick();
        back(seller, review);
        assertTrue(seller.isFinishing());
        String mine = post("/user/profile", "uid=" + YiGeApplication.getLoginUser().getUid());
        // The server now holds the request: isvip 1, the chosen city and the shop link.
        assertTrue(mine.contains("\"isvip\":\"1\"") && mine.contains("北京 北京 东城区") && mine.contains("/xiaodian\""));
        // the app starts over on Home; the Me page shows the request under review
        Intent[] restart = new Intent[1];
        // The restart is started from the application, not from the seller screen, so the
        // application's queue is read.
        assertTrue(AppRun.waitFor(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        HomeTabActivity again = (HomeTabActivity) Robolectric.buildActivity(AppRun.classOf(restart[0]), restart[0]).setup().get();
        View me = me(again).getView();
        // The Me page of the restarted home must show the request as under review.
        assertTrue(AppRun.waitFor(() -> text(me, R.id.my_seller, R.id.item_detail).equals(seller.getString(R.string.vip_checking))));
    }

    /** Without a user the seller screen takes the link its editor returns; a result with no extras changes nothing. */
    @Test
    public void p6_sellerScreenWithoutUserTakesTheLink() throws Exception {
        // Clears the static user so the screen runs with nobody logged in.
        YiGeApplication.user = null;
        ActivityController<YigeSellerIdentificationActivity> c = Robolectric.buildActivity(YigeSellerIdentificationActivity.class).setup();
        Activity seller = c.get();
        click(seller, R.id.seller_shop);
        Activity link = open(seller);
        // A RESULT_CANCELED result with an empty intent must leave the commit button hidden.
        shadowOf(seller).receiveResult(link.getIntent(), Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.GONE, seller.findViewById(R.id.seller_commit).getVisibility());
        type(link, R.id.edit_detail_edit, "http://shop.videoapp.example/mine");
        ok(link);
        back(seller, link);
        assertEquals("http://shop.videoapp.example/mine", text(seller, R.id.seller_link));
        assertEquals(View.VISIBLE, seller.findViewById(R.id.seller_commit).getVisibility());
        // turned, the screen is made anew: the old one no longer hears of user changes
        c.recreate();
        // UserLoginManager.listeners must drop the destroyed screen and hold the new one.
        assertFalse(UserLoginManager.listeners.contains(seller));
        assertTrue(UserLoginManager.listeners.contains(c.get()));
    }

    /** The new avatar or its record cannot be uploaded (no network): the user is told, and the edits stay to be saved again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is shown
    public void p4_avatarUploadFailureIsTold() throws Exception {
        AppRun.server();
        login("13800000001", "yige111");
        Activity edit = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        click(edit, R.id.edit_icon);
        File icon = File.createTempFile("icon", ".jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(icon));
        // The picker is answered with RESULT_CANCELED but with a path in KEY_OPERATION_SUCCESS,
        // and the edit screen takes that path as the new avatar.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED,
                new Intent().putExtra("KEY_OPERATION_SUCCESS", icon.getPath()));
        // With the server stopped, the avatar upload on save fails.
        AppRun.stopServer();
        try {
            ok(edit);
            assertTrue(AppRun.waitFor(() -> edit.getString(R.string.save_fail).equals(toast())));
            assertFalse(edit.isFinishing()); // the edits stay on screen
            // Clears the first save_fail toast so the next one must come from the uploadImage
            // call.
            ShadowToast.reset();
            ((InfoEditActivity) edit).uploadImage(icon, "logo/stored.jpg", ""); // stored, but its record fails
            assertTrue(AppRun.waitFor(() -> edit.getString(R.string.save_fail).equals(toast())));
        } finally {
            // Restarted in finally, so the rest of this test and later tests have a server even if
            // an assertion fails.
            AppRun.server();
        }
        String stale = YiGeApplication.getLoginUser().getAuth_token(); // the restarted server has forgotten it
        login("13800000001", "yige111");
        // A fresh login must bring a new token, since the restarted server does not know the old
        // one.
        assertTrue(AppRun.waitFor(() -> !stale.equals(YiGeApplication.getLoginUser().getAuth_token())));
        ok(edit); // once the server answers, the same edits save
        assertTrue(AppRun.waitFor(() -> edit.getString(R.string.save_success).equals(toast())));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void p3_alertIgnoresATapAfterItCloses() {
        // AlertActivity is built with a title_id extra of "?". After the first tap on alert_right
        // it is finishing, and a second tap must leave the result extra as alert_right.
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, new Intent().putExtra("title_id", "?")).setup().get();
        click(alert, R.id.alert_right);
        idle();
        assertTrue(alert.isFinishing());
        click(alert, R.id.alert_right); // a quick second tap
        assertEquals("alert_right", shadowOf(alert).getResultIntent().getStringExtra("alert_right"));
    }

    /** The profile's RecyclerView lists videos; a row scrolled away and back is still played by the manager. */
    @Test
    public void p2_profileRecyclerRowsPlayAfterScrollingBack() throws Exception {
        AppRun.server();
        // Empties the shared PlayControlManager so only this adapter's rows are registered as
        // players.
        PlayControlManager.getInstance().recycle();
        YigeList<YigeVideo>[] list = new YigeList[1];
        // Loads the first page of videos with the arguments "0", 10 and "", then waits for the
        // list.
        DataCenter.getVideoList("0", 10, "", new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                list[0] = (YigeList<YigeVideo>) response.getData().getData();
            }
        });
        assertTrue(AppRun.waitFor(() -> list[0] != null));
        // A plain Activity hosts the RecyclerView with a linear layout manager and the profile
        // adapter.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(new UserProfileRecyclerAdapter(a, list[0]));
        a.setContentView(rv);
        idle();
        int h = rv.getHeight();
        // Scrolls by the first child's height. Adapter position 1 holds the list's first video, as
        // the URI check at the end confirms.
        rv.scrollBy(0, rv.getChildAt(0).getHeight()); // the first video at the top
        idle();
        VideoView first = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_home_video);
        // Scrolling a full view height away detaches the VideoView, and scrolling back must attach
        // that same view instance again.
        rv.scrollBy(0, h);
        idle();
        assertFalse(first.isAttachedToWindow());
        rv.scrollBy(0, -h);
        idle();
        assertTrue(first.isAttachedToWindow());
        // The manager's play must still reach that view and give it the first video's URL.
        PlayControlManager.getInstance().play();
        assertEquals(list[0].getList().get(0).getVideoPlayUrl(), shadowOf(first).getVideoURIString());
    }

    @Test
    public void p7_pushSwitchesAreStoredAndReadBack() throws Exception {
        // Both push switches flip, one by its row and one by the toggle itself, and the new values
        // are stored in YigeSP. A new settings screen reads them back, and the row turns reminders
        // on again.
        AppRun.server();
        login("13800000001", "yige111");
        Activity settings = settings();
        View remind = settings.findViewById(R.id.app_setting_remind), message = settings.findViewById(R.id.app_setting_message);
        // Reminders are on before any change.
        assertTrue(toggle(remind).isChecked());
        remind.performClick();               // the row
        toggle(message).performClick();      // the switch itself
        assertFalse(YigeSP.isRemindPushOpen());
        assertFalse(YigeSP.isMessagePushOpen());
        // A new settings screen must show both switches off, read from storage.
        Activity again = settings();
        assertFalse(toggle(again.findViewById(R.id.app_setting_remind)).isChecked());
        assertFalse(toggle(again.findViewById(R.id.app_setting_message)).isChecked());
        click(again, R.id.app_setting_remind);
        // Tapping the reminder row again turns reminders back on.
        assertTrue(YigeSP.isRemindPushOpen());
    }

    @Test
    public void p8_feedsAutoplayOnMobileDataOnlyWhenAllowed() throws Exception {
        // Mobile autoplay is turned off in settings. A home feed then asks for no play, Wi-Fi
        // plays whatever the switch says, and with the switch on again mobile data plays too.
        AppRun.server();
        Player player = new Player();
        login("13800000001", "yige111");
        Activity settings = settings();
        click(settings, R.id.app_setting_auto_play);
        // A new settings screen shows the stored switch as off.
        assertFalse(toggle(settings(). findViewById(R.id.app_setting_auto_play)).isChecked());

        assertEquals(0, feedPlays(player, home())); // mobile data, switch off
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(feedPlays(player, home()) > 0);  // Wi-Fi: the switch does not matter
        network(ConnectivityManager.TYPE_MOBILE);
        // Tapping the row turns mobile autoplay back on.
        settings().findViewById(R.id.app_setting_auto_play).performClick();
        assertTrue(YigeSP.isMobileAutoPlay());
        assertTrue(feedPlays(player, home()) > 0);
    }

    @Test
    public void p9_clearCacheShowsSizeDeletesAndToasts() throws Exception {
        // A 300 KiB file of zeros goes into cache/img before settings opens.
        AppRun.server();
        login("13800000001", "yige111");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        new File(cache, "img").mkdirs();
        Files.write(new File(cache, "img/a.bin").toPath(), new byte[300 * 1024]);
        Activity settings = settings();
        TextView size = settings.findViewById(R.id.app_setting_clear_cache).findViewById(R.id.item_text_second);
        // The size reads as digits and dots followed by KB, and is at least 300.
        assertTrue(AppRun.waitFor(() -> size.getText().toString().matches("[0-9.]+KB")));
        assertTrue(Double.parseDouble(size.getText().toString().replace("KB", "")) >= 300);
        click(settings, R.id.app_setting_clear_cache);
        // The clearing toast shows at once. The cleared toast follows when deletion ends, after
        // which the size text is empty and the folder is gone.
        assertEquals(settings.getString(R.string.app_setting_clearing_cache), toast());
        assertTrue(AppRun.waitFor(() -> settings.getString(R.string.app_setting_cleared_cache).equals(toast())));
        assertEquals("", size.getText().toString());
        assertFalse(new File(cache, "img").exists());
    }

    @Test
    public void p10_updateCheckOnFirstHomeAndFromSettings() throws Exception {
        // A properties file with versionCode 2, versionName 1.1 and release notes; its path goes
        // in the stubs.update system property.
        File newest = File.createTempFile("update", ".properties");
        Files.write(newest.toPath(), "versionCode=2\nversionName=1.1\nnotes=新版本说明\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.update", newest.getPath());
        try {
            AppRun.server();
            login("13800000001", "yige111");
            network(ConnectivityManager.TYPE_WIFI);
            // firstIn marks this launch as the first home, and that launch must show the update
            // dialog.
            HomeTabActivity.firstIn = true;
            AppRun.launch();
            assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's title contains the new version name, and its message is the notes from
            // the file.
            assertTrue(shadowOf(first).getTitle().toString().contains("1.1"));
            assertEquals("新版本说明", shadowOf(first).getMessage().toString());
            first.dismiss();

            Activity settings = settings();
            TextView version = settings.findViewById(R.id.app_setting_version).findViewById(R.id.item_text_second);
            assertTrue(AppRun.waitFor(() -> version.getText().toString().equals("1.1")));
            click(settings, R.id.app_setting_version);
            // The settings version row shows 1.1, and tapping it shows a new dialog.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());

            System.clearProperty("stubs.update"); // the seed's newest is the app's own version
            Activity none = settings();
            click(none, R.id.app_setting_version);
            // With the property cleared, tapping the version row toasts no_update.
            assertTrue(AppRun.waitFor(() -> none.getString(R.string.no_update).equals(toast())));
        } finally {
            // Cleared in finally, so later tests never see this file.
            System.clearProperty("stubs.update");
        }
    }

    /** Sits in PlayControlManager where a wholly shown feed row would, and counts the plays the feeds ask for. */
    static class Player implements IPlayController {
        /**
         * Counts play() calls since it was last zeroed. The constructor empties PlayControlManager
         * and adds this Player, so it is the only player the manager holds.
         */
        int plays;
        /**
         * getPlayView returns this view, which the manager checks for how much of it is shown.
         */
        final VideoView view = new VideoView(RuntimeEnvironment.getApplication());

        Player() {
            view.layout(0, 0, 10, 10); // shown whole: a view with no parent is all visible
            PlayControlManager.getInstance().recycle();
            PlayControlManager.getInstance().add(this);
        }

        @Override public void play() { plays++; }
        @Override public void pause() { }
        @Override public void stop() { }
        @Override public View getPlayView() { return view; }
    }

    /** The device's media store as the camera hand-over uses it: the output file gets a content URI. */
    public static class Media extends ContentProvider {
        /**
         * Media.call records its arg as the file to write and returns URI under
         * Intent.EXTRA_STREAM; the other provider methods do nothing.
         */
        static final Uri URI = Uri.parse("content://media/external/images/media/1");
        static String file;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A Home feed loads; how many plays it asks for once idle. */
    static int feedPlays(Player player, Activity home) throws Exception {
        // Zeroes the count and waits for more than one row in the home list; that wait is not
        // asserted. It then idles a second and returns the plays asked for.
        player.plays = 0;
        AppRun.waitFor(() -> {
            ListView list = home.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        idle();
        return player.plays;
    }

    static void network(int type) {
        // Makes a connected network of the given type the active one for the application's
        // ConnectivityManager.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static HomeTabActivity home() {
        // A new home built and set up directly, not through AppRun.launch.
        return Robolectric.buildActivity(HomeTabActivity.class).setup().get();
    }

    /** Me, then the top bar's settings icon. */
    static Activity settings() throws Exception {
        // Opens settings from a new home by way of the Me tab.
        HomeTabActivity home = home();
        ((TopBar) me(home).getView().findViewById(R.id.top_bar)).rightView.performClick();
        return open(home);
    }

    static ToggleButton toggle(View row) {
        return row.findViewById(R.id.item_toggle);
    }

    /** Opens the screen a starts (now or when a reply comes), as the system would. */
    static Activity open(Activity a) throws Exception {
        // Fails unless a started intent shows up, then builds and sets up its activity. Each call
        // takes one intent off the queue.
        Intent[] i = new Intent[1];
        assertTrue(AppRun.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(AppRun.classOf(i[0]), i[0]).setup().get();
    }

    /** Hands child's result back to the screen that started it for one. */
    static void back(Activity parent, Activity child) {
        // The child's own intent serves as the request intent, which the shadow matches to the
        // request the parent made; the code and data are those the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(Activity a, int id) {
        // Clicks the view with that id in the activity's layout.
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses the top bar's right view, the confirm or save action on these screens.
     */
    static void ok(Activity a) {
        ((TopBar) a.findViewById(R.id.top_bar)).rightView.performClick();
    }

    /** Turns a wheel as a finger does (NumberPicker tells its listener only then). */
    static void spin(NumberPicker picker, int value) throws Exception {
        // Calls the private setValueInternal by reflection with notify true, so the value-change
        // listener hears the new value.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    static String toast() {
        // Reads toast_text from the toast's custom view; returns null when no toast has been
        // shown.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void idle() {
        // Advances the main looper by one second and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(Activity a, int id) {
        // Text of the TextView with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int row, int id) {
        // Text of the view id inside row, searched from the activity's decor view.
        return text(a.getWindow().getDecorView(), row, id);
    }
}
