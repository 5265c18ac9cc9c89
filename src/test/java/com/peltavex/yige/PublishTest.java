/*
 * Robolectric tests that drive the video publishing flow screen by screen against the API server
 * from AppRun, then check what the server stored and what it serves back. Each test logs in first,
 * builds the publish form on freshly copied media, and clicks through its controls. A child screen
 * is reached with open(), which takes the intent the last click started and builds that activity.
 * back() then hands the child's result to its parent, so open() must follow the click and back()
 * must follow the child finishing. Server state is read through private fields with get(); drafts
 * are read from LocalDataStore; the picker's images come from the static Images.files list.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigePublishVideo;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.YigeActivityDialog;
import com.peltavex.yige.ui.YigeAddTagActivity;
import com.peltavex.yige.ui.YigeAddWebLinkActivity;
import com.peltavex.yige.ui.YigeDraftActivity;
import com.peltavex.yige.ui.YigeFindWebLinkActivity;
import com.peltavex.yige.ui.YigeUserVideoActivity;
import com.peltavex.yige.ui.YigeMultiImagePickerActivity;
import com.peltavex.yige.ui.YigeVideoCategoryActivity;
import com.peltavex.yige.ui.YigeVideoModelActivity;
import com.peltavex.yige.ui.YigeVideoPublishActivity;
import com.peltavex.yige.utils.LocalDataStore;
import com.peltavex.yige.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.ApiServer;

/** Publishing jobs R4–R11: upload and post, tags, category, template, pictures, link, drafts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class PublishTest {

    /**
     * Assigned before every test and read by the static helpers, which reach into its private "st"
     * object for videos, tags and tokens.
     */
    static ApiServer server;

    /**
     * Logs in through the real login call so that publishing requests carry a valid session.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // The success callback is the only place the login user gets set; a failed login leaves it
        // null.
        DataCenter.loginMobile("13800000001", "yige111", new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse r) {
                YiGeApplication.login((YigeLoginUser) r.getData().getData());
            }
        });
        // The login result arrives asynchronously, so this waits for the user to appear and fails
        // setUp if it never does.
        assertTrue(AppRun.waitFor(() -> YiGeApplication.getLoginUser() != null));
    }

    // ---- helpers ----
    File video, cover;

    /** The publish form as the preview opens it, on a recorded video and its cover. */
    YigeVideoPublishActivity form() throws Exception {
        // Each call copies fresh files, so a test that deletes or uploads them does not affect
        // later tests; the video and cover fields always point at the latest copies.
        video = copy("video_square.mp4", YiGeApplication.VideoStoreFolder);
        cover = copy("cover2.jpg", YiGeApplication.PicStoreFolder);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YigeVideoPublishActivity.class)
                .putExtra("KEY_PATH_VIDEO", video.getPath()).putExtra("KEY_PATH_PICTURE", cover.getPath());
        // setup() takes the form through create, start and resume, so its views are ready for
        // clicks on return.
        return Robolectric.buildActivity(YigeVideoPublishActivity.class, i).setup().get();
    }

    /**
     * Copies a file from the test media folder into dir and returns the new file.
     */
    static File copy(String media, File dir) throws Exception {
        // The nanoTime prefix gives every copy its own name, because Files.copy without
        // REPLACE_EXISTING throws when the target already exists.
        File f = new File(dir, System.nanoTime() + "_" + media);
        Files.copy(Paths.get("stubs/data/media", media), f.toPath());
        return f;
    }

    /**
     * Returns the text of the latest toast, read from its custom layout's toast_text view, or an
     * empty string when no toast has been shown.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Opens the screen the last click on from started, after checking its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Fails with a null pointer if the last click started nothing, so a call placed before the
        // click cannot pass quietly.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // The launching intent is stored inside the new screen's own intent so that back() can
        // later pass it to receiveResult as the original request.
        a.getIntent().putExtra("requested", i);
        return a;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity to, Activity done) {
        // The child must have called finish, otherwise it has no result to hand back.
        assertTrue(done.isFinishing());
        // Robolectric matches the stored request intent against the intents the parent started,
        // which recovers the request code, and then delivers the child's result code and data to
        // onActivityResult.
        shadowOf(to).receiveResult(done.getIntent().getParcelableExtra("requested"), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Runs any work the parent posted while handling the result, so assertions that follow see
        // the updated form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the direct child of g whose texts contain text, after waiting for that text to
     * appear anywhere under g.
     */
    static View child(ViewGroup g, String text) throws InterruptedException {
        assertTrue(text, AppRun.waitFor(() -> AppRun.texts(g).contains(text)));
        // The wait above has already confirmed the text is present, so this open loop stops at the
        // first child that holds it.
        for (int i = 0; ; i++) if (AppRun.texts(g.getChildAt(i)).contains(text)) return g.getChildAt(i);
    }

    /** Publishes the form with desc and returns the video the server then holds. */
    static Object publish(YigeVideoPublishActivity a, String desc) throws Exception {
        ((EditText) a.findViewById(R.id.activity_video_publish_desc)).setText(desc);
        // The form's publish button; validation, the network check and the upload all start from
        // this one click.
        a.findViewById(R.id.activity_video_publish_video_publish_view).performClick();
        String ok = a.getString(R.string.publish_success);
        assertTrue(toast(), AppRun.waitFor(() -> ok.equals(toast())));
        // A successful publish closes the form.
        assertTrue(a.isFinishing());
        Object v = null;
        // Keeps the last entry the map yields and takes it as the new post; the description check
        // below confirms the right one was picked.
        for (Object o : ((Map<?, ?>) get(get(server, "st"), "videos")).values()) v = o;
        assertEquals(desc, get(v, "desc"));
        return v;
    }

    /**
     * Reads a private field declared on the object's own class; fields inherited from a superclass
     * are not found.
     */
    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Downloads the whole body at url, used to prove the server really serves the uploaded files.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- jobs ----
    /** R4: video, cover and description go up; the post is in the feed and on my page, its files served back. */
    @Test
    public void publishUploadsAndShowsInFeed() throws Exception {
        YigeVideoPublishActivity a = form();
        Object v = publish(a, "雪地里的小狗");
        // The served video must match the local recording byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch((String) get(v, "url")));
        byte[] c = fetch((String) get(v, "image"));
        // The cover may be re-encoded on its way up, so only its first two bytes are checked: FF
        // D8, the JPEG start marker.
        assertTrue(c.length > 0 && (c[0] & 0xff) == 0xff && (c[1] & 0xff) == 0xd8);
        // Starts the app again at its home screen so the feed is loaded fresh from the server.
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        View root = home.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("雪地里的小狗")));
        // Switches to the user tab, where the my_videos row appears once that page has loaded.
        home.mTabUserLayout.performClick();
        assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.my_videos) != null && root.findViewById(R.id.my_videos).isShown()));
        root.findViewById(R.id.my_videos).performClick();
        // Builds the screen the row started by hand, because open() would also check and store the
        // intent, which this test does not need.
        Activity mine = Robolectric.buildActivity(YigeUserVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("雪地里的小狗")));
    }

    /** R4 rules: an empty or over-500 description shows publish_desc_null; offline shows net_error; nothing is sent. */
    @Test
    public void publishRefusesBadDescriptionAndOffline() throws Exception {
        YigeVideoPublishActivity a = form();
        EditText desc = a.findViewById(R.id.activity_video_publish_desc);
        View send = a.findViewById(R.id.activity_video_publish_video_publish_view);
        // Both an empty text and one of 501 characters fail the same check, each time with the
        // same toast and focus sent back to the field.
        for (String d : new String[]{"", "长".repeat(501)}) {
            desc.setText(d);
            send.performClick();
            assertEquals(a.getString(R.string.publish_desc_null), toast());
            assertTrue(desc.hasFocus());
        }
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast lets the app notice the change; idling the looper delivers it before the
        // next click.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // 500 characters is the largest accepted length, so validation passes here and the offline
        // check is what stops the post.
        desc.setText("长".repeat(500));
        send.performClick();
        assertEquals(a.getString(R.string.net_error), toast());
        int[] n = {0};
        // The condition becomes true only on its tenth evaluation, so this call just lets time
        // pass for any stray upload to reach the server before the count is read.
        AppRun.waitFor(() -> ++n[0] == 10);
        assertEquals(8, ((Map<?, ?>) get(get(server, "st"), "videos")).size());
        assertFalse(a.isFinishing());
    }

    /** R4: a post the server refuses (login expired) shows upload_fail; the form and its saved draft stay. */
    @Test
    public void refusedPostKeepsFormAndDraft() throws Exception {
        YigeVideoPublishActivity a = form();
        ((EditText) a.findViewById(R.id.activity_video_publish_desc)).setText("没发出去");
        // Saves a draft first; btn2 in the dialog keeps the form open.
        a.findViewById(R.id.activity_video_publish_save_draft).performClick();
        answer(a, R.id.btn2);
        ((Map<?, ?>) get(get(server, "st"), "tokens")).clear();
        a.findViewById(R.id.activity_video_publish_video_publish_view).performClick();
        String fail = a.getString(R.string.upload_fail);
        assertTrue(toast(), AppRun.waitFor(() -> fail.equals(toast())));
        assertFalse(a.isFinishing());
        // The refused post must not remove or duplicate the draft saved above.
        assertEquals(1, drafts().size());
    }

    /** The shown TextView with exactly this text under root, or null. */
    static TextView find(View root, String text) {
        // Any view that is not VISIBLE is skipped together with its subtree, so a hidden chip
        // counts as not found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Counts every TextView under root whose text equals text, hidden ones included, so a result
     * of zero means the view was removed and not merely hidden.
     */
    static int count(View root, String text) {
        int n = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), text);
        return n;
    }

    /**
     * Taps the add-tag chip, opens the tag screen and waits until its list has an adapter before
     * returning it.
     */
    YigeAddTagActivity addTag(YigeVideoPublishActivity a) throws Exception {
        // Throws a null pointer if the add-tag chip is not visible on the form.
        find(a.findViewById(R.id.activity_video_publish_tags), "#" + a.getString(R.string.tag_tag)).performClick();
        YigeAddTagActivity t = open(a, YigeAddTagActivity.class);
        AppRun.waitFor(() -> ((ListView) t.findViewById(R.id.listview)).getAdapter() != null);
        return t;
    }

    /**
     * Clicks the list row that shows text through the ListView's item click path, so the list's
     * own item listener runs.
     */
    static void pick(ListView list, String text) throws InterruptedException {
        View row = child(list, text);
        // getPositionForView turns the row view into its adapter position, which is what the
        // listener receives.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** R5: recommended tags filtered by the search, a typed tag without "#", history tags; repeats ignored, a tap removes. */
    @Test
    public void tagsFromServerTypedAndHistory() throws Exception {
        YigeVideoPublishActivity a = form();
        View tags = a.findViewById(R.id.activity_video_publish_tags);
        YigeAddTagActivity t = addTag(a);
        ListView list = t.findViewById(R.id.listview);
        ((EditText) t.findViewById(R.id.text)).setText("美");
        // Typing 美 leaves 美食 in the recommended list and filters out 旅行.
        pick(list, "美食");
        assertFalse(AppRun.texts(list).contains("旅行"));
        back(a, t);
        t = addTag(a);
        ((EditText) t.findViewById(R.id.text)).setText("#自制");
        // The row offering to add the typed text as a new tag; its label is built from add_the_tag
        // with the text as typed, # included.
        pick(t.findViewById(R.id.listview), t.getString(R.string.add_the_tag, "#自制"));
        back(a, t);
        // The typed tag now appears as a chip on the form.
        assertTrue(AppRun.texts(tags), AppRun.texts(tags).contains("#自制\n"));
        t = addTag(a);
        View history = t.findViewById(R.id.tags);
        // History shows tags without a leading #, and the tag just typed is already part of it.
        assertTrue(AppRun.waitFor(() -> find(history, "自制") != null && find(history, "美食") != null));
        find(history, "美食").performClick();
        back(a, t);
        // 美食 was already on the form, so adding it again from history leaves a single chip.
        assertEquals(1, count(tags, "#美食"));
        // Tapping a chip on the form removes it.
        find(tags, "#自制").performClick();
        assertEquals(0, count(tags, "#自制"));
        Object v = publish(a, "新做的布丁");
        Map<?, ?> all = (Map<?, ?>) get(get(server, "st"), "tags");
        List<String> sent = new ArrayList<>();
        // The post stores tag ids; each is turned back into its text through the server's tag map,
        // so the check shows exactly which tags were sent.
        for (Object id : (List<?>) get(v, "tagIds")) sent.add((String) get(all.get(id), "tag"));
        assertEquals(List.of("美食"), sent);
    }

    /**
     * The category and template screens both put their grid inside a pull-to-refresh view, and the
     * grid itself is the refreshable view inside it.
     */
    static AbsListView grid(Activity a) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshGridView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** R6: the server's categories, first preselected; the chosen one returns, shows on the form and is sent as category_id. */
    @Test
    public void categoryChosenShownAndSent() throws Exception {
        YigeVideoPublishActivity a = form();
        a.findViewById(R.id.activity_video_publish_category).performClick();
        YigeVideoCategoryActivity c = open(a, YigeVideoCategoryActivity.class);
        AbsListView g = grid(c);
        View food = child(g, "美食"), travel = child(g, "旅行");
        // The grid shows every category the server returns and nothing else.
        assertEquals(4, g.getCount());
        // The first category is selected on arrival.
        assertEquals(View.VISIBLE, food.findViewById(R.id.selected).getVisibility());
        // Selecting another cell moves the single mark: the old one hides and the new one shows.
        travel.performClick();
        assertEquals(View.GONE, food.findViewById(R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, travel.findViewById(R.id.selected).getVisibility());
        // The top bar's left button closes the screen and returns the current choice.
        c.findViewById(R.id.top_bar_left).performClick();
        back(a, c);
        assertTrue(AppRun.texts(a.findViewById(R.id.activity_video_publish_category)).contains("旅行"));
        a.findViewById(R.id.activity_video_publish_category).performClick();
        c = open(a, YigeVideoCategoryActivity.class);
        // Reopening the screen marks the category chosen last time instead of the first one.
        assertEquals(View.VISIBLE, child(grid(c), "旅行").findViewById(R.id.selected).getVisibility());
        child(grid(c), "生活").performClick();
        c.findViewById(R.id.top_bar_left).performClick();
        back(a, c);
        assertTrue(AppRun.texts(a.findViewById(R.id.activity_video_publish_category)).contains("生活"));
        // The server receives the chosen category's id as category_id, not its name.
        assertEquals("3", get(publish(a, "去海边"), "category_id"));
        // Picking categories leaves the recorded video file in place.
        assertTrue("the recorded video is kept", video.exists());
    }

    /** R6: the chosen category's cell reused for another category loses its mark, and the chosen one still returns. */
    @Test
    public void categoryChoiceStaysWithItsCategoryWhenCellsAreReused() throws Exception {
        YigeVideoPublishActivity a = form();
        a.findViewById(R.id.activity_video_publish_category).performClick();
        YigeVideoCategoryActivity c = open(a, YigeVideoCategoryActivity.class);
        AbsListView g = grid(c);
        View travel = child(g, "旅行");
        travel.performClick();
        // Calling getView with the 旅行 cell as convertView mimics recycling during a scroll; the
        // selection mark has to follow the data, not the view object.
        c.mAdapter.getView(g.getPositionForView(child(g, "生活")), travel, g); // scrolled: the cell now shows 生活
        assertEquals(View.GONE, travel.findViewById(R.id.selected).getVisibility());
        c.findViewById(R.id.top_bar_left).performClick();
        back(a, c);
        // Even with its cell reused, 旅行 is still the choice that comes back.
        assertTrue(AppRun.texts(a.findViewById(R.id.activity_video_publish_category)).contains("旅行"));
    }

    /** R7: the server's templates under the header; the chosen one returns, shows on the form and is sent as bid. */
    @Test
    public void templateChosenShownAndSent() throws Exception {
        YigeVideoPublishActivity a = form();
        a.findViewById(R.id.activity_video_publish_model).performClick();
        YigeVideoModelActivity m = open(a, YigeVideoModelActivity.class);
        AbsListView g = grid(m);
        View white = child(g, "美白");
        String t = AppRun.texts(g);
        // The header text must be rendered before the first template, 自然, in the grid's texts.
        assertTrue(t, t.contains("选择一个模板") && t.indexOf("选择一个模板") < t.indexOf("自然"));
        // Tapping a template's selected view picks it and closes the screen, so no confirm button
        // is pressed.
        white.findViewById(R.id.selected).performClick();
        back(a, m);
        assertTrue(AppRun.texts(a.findViewById(R.id.activity_video_publish_model)).contains(a.getString(R.string.model_prefix, "美白")));
        // The chosen template's id goes up as bid.
        assertEquals("2", get(publish(a, "美白一下"), "bid"));
    }

    /** MediaStore's images as ImageScannerTask queries them (content://media/...). */
    public static class Images extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share one list; each
         * test that uses it clears it first.
         */
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED});
            // DATE_MODIFIED is in seconds, while lastModified is in milliseconds, hence the
            // division by 1000.
            for (File f : files) c.addRow(new Object[]{f.getPath(), f.getName(), f.length(), f.lastModified() / 1000});
            return c;
        }
        /**
         * Handles the provider call the picker makes after a photo is taken, and answers with a
         * file uri for the path it passes in.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));   // scan_file: the photo's uri
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * getChildAt counts only the views on screen, so the adapter position is shifted by the first
     * visible position; it returns null for a cell scrolled out of view.
     */
    static View cell(AbsListView g, int position) {
        return g.getChildAt(position - g.getFirstVisiblePosition());
    }

    /** R8: camera cell and MediaStore images, at most 9; the picked ones show after the video tile and go up with it. */
    @Test
    public void picturesPickedShownAndUploaded() throws Exception {
        // Test images are written to a DCIM folder under the app's files directory and listed
        // through the provider.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        Images.files.clear();
        // Ten images on top of the camera cell, one more than the nine-picture limit allows.
        for (String n : new String[]{"pic1", "pic2", "pic3", "cover1", "cover3", "cover4", "cover5", "cover6", "cover7", "cover8"}) {
            Images.files.add(copy(n + ".jpg", dir));
        }
        Robolectric.setupContentProvider(Images.class, "media");
        YigeVideoPublishActivity a = form();
        RecyclerView strip = a.findViewById(R.id.activity_video_publish_pics);
        // Two items before any pictures are picked; tapping the second one opens the picker.
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.getChildAt(1).findViewById(R.id.item_video_image_img).performClick();
        YigeMultiImagePickerActivity p = open(a, YigeMultiImagePickerActivity.class);
        AbsListView g = p.findViewById(R.id.gridview);
        // Eleven cells: the camera cell followed by the ten images.
        assertTrue(AppRun.waitFor(() -> g.getAdapter() != null && g.getChildCount() == 11));

        cell(g, 0).performClick();
        Intent camera = shadowOf(p).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file, and the photo has to be written there before
        // the result comes back.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get("stubs/data/media/cover_default.jpg"), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The new photo adds a cell, making twelve.
        assertTrue(AppRun.waitFor(() -> g.getChildCount() == 12));
        // Eight more picks; the done button then shows nine, so the photo just taken counts as
        // picked too.
        for (int i = 2; i <= 9; i++) cell(g, i).findViewById(R.id.img).performClick();
        TextView done = p.findViewById(R.id.top_bar_right_text);
        assertEquals(p.getString(R.string.yige_pick_photo_finish, 9), done.getText().toString());
        // A tenth pick is refused with a toast and the cell gets no selected mark.
        cell(g, 10).findViewById(R.id.img).performClick();
        assertEquals(p.getString(R.string.yige_pick_photo_max), toast());
        assertEquals(View.GONE, cell(g, 10).findViewById(R.id.selected_layout).getVisibility());
        p.findViewById(R.id.top_bar_right).performClick();
        back(a, p);

        // Once the picks come back, the strip holds ten items.
        assertEquals(10, strip.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the second item after pictures were added leaves the item count unchanged.
        strip.getChildAt(1).findViewById(R.id.item_video_image_img).performClick();
        assertEquals(10, strip.getAdapter().getItemCount());
        List<?> imgs = (List<?>) get(publish(a, "九张图"), "imgs");
        assertEquals(8, imgs.size());
        // The first uploaded picture is fetched back and checked for the JPEG start marker.
        byte[] img = fetch((String) get(imgs.get(0), "url"));
        assertTrue((img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8);
    }

    /** R8: the picker recreated while the camera app is in front keeps the earlier pick and adds the photo taken. */
    @Test
    public void pickerKeepsPicksAndPhotoAcrossRecreation() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        Images.files.clear();
        for (String n : new String[]{"pic1", "pic2"}) Images.files.add(copy(n + ".jpg", dir));
        Robolectric.setupContentProvider(Images.class, "media");
        YigeVideoPublishActivity a = form();
        ((RecyclerView) a.findViewById(R.id.activity_video_publish_pics)).getChildAt(1).findViewById(R.id.item_video_image_img).performClick();
        ActivityController<YigeMultiImagePickerActivity> pc = Robolectric.buildActivity(YigeMultiImagePickerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        AbsListView g = pc.get().findViewById(R.id.gridview);
        // Three cells: the camera cell and the two images.
        assertTrue(AppRun.waitFor(() -> g.getAdapter() != null && g.getChildCount() == 3));
        cell(g, 1).findViewById(R.id.img).performClick();
        // Copied now, because recreation replaces the activity and its selectedList.
        List<String> picked = new ArrayList<>(ReflectionHelpers.<List<String>>getField(pc.get(), "selectedList"));
        cell(g, 0).performClick();
        File shot = new File(((Uri) shadowOf(pc.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get("stubs/data/media/cover_default.jpg"), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // recreate() destroys the picker and builds a new one from its saved instance state, as
        // happens while the camera app is in front.
        YigeMultiImagePickerActivity p = pc.recreate().get();
        // The camera result is delivered straight to the new instance, since the request intent
        // belongs to the destroyed one; request code 0 is what the picker gets.
        ReflectionHelpers.callInstanceMethod(p, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        p.findViewById(R.id.top_bar_right).performClick();
        // The expected result is the earlier pick followed by the photo taken, as an absolute
        // path.
        picked.add(shot.getAbsolutePath());
        // The picked paths come back as a string list under KEY_OPERATION_SUCCESS.
        assertEquals(picked, shadowOf(p).getResultIntent().getStringArrayListExtra("KEY_OPERATION_SUCCESS"));
    }

    /** R9: a link from the web finder or typed returns to the form, which shows it, clears it with the delete icon and sends it. */
    @Test
    public void linkFoundOrTypedShownClearedAndSent() throws Exception {
        YigeVideoPublishActivity a = form();
        View goods = a.findViewById(R.id.activity_video_publish_goods);
        goods.performClick();
        YigeAddWebLinkActivity l = open(a, YigeAddWebLinkActivity.class);
        l.findViewById(R.id.find_from_web).performClick();
        YigeFindWebLinkActivity f = open(l, YigeFindWebLinkActivity.class);
        // Whatever page the finder's WebView shows is the link that should come back.
        String page = ((android.webkit.WebView) f.findViewById(R.id.web_view)).getUrl();
        f.findViewById(R.id.top_bar_right).performClick();
        // The result goes back two levels: from the finder to the link screen, then from the link
        // screen to the form.
        back(l, f);
        back(a, l);
        assertEquals(page, ((TextView) a.findViewById(R.id.goods_link)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.goods_layout).getVisibility());
        // The delete icon hides the link row and brings back the empty row.
        a.findViewById(R.id.goods_delete).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.goods_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());

        goods.performClick();
        l = open(a, YigeAddWebLinkActivity.class);
        ((TextView) l.findViewById(R.id.edit)).setText("http://shop.videoapp.example/item/7");
        l.findViewById(R.id.top_bar_right).performClick();
        back(a, l);
        assertEquals("http://shop.videoapp.example/item/7", ((TextView) a.findViewById(R.id.goods_link)).getText().toString());
        assertEquals("http://shop.videoapp.example/item/7", get(publish(a, "同款链接"), "buy_link"));
    }

    /**
     * Reads the drafts saved on this device; index 0 is expected to hold the newest draft.
     */
    static List<YigePublishVideo> drafts() {
        return LocalDataStore.getData(YigePublishVideo.class, 100);
    }

    /** Clicks a button of the two-button dialog the form opened and hands its answer back. */
    static YigeActivityDialog answer(YigeVideoPublishActivity a, int btn) {
        // Opens the dialog the form started, so it must follow the click that showed it.
        YigeActivityDialog d = open(a, YigeActivityDialog.class);
        d.findViewById(R.id.dialog_two_btn_v).findViewById(btn).performClick();
        back(a, d);
        return d;
    }

    /** R10: save to draft stores the post and offers stay or go home; leaving unsaved asks to quit or save. */
    @Test
    public void draftSavedOnRequestOrOnLeaving() throws Exception {
        YigeVideoPublishActivity a = form();
        ((EditText) a.findViewById(R.id.activity_video_publish_desc)).setText("先存着");
        // Saving stores the draft at once, before any answer is given in the dialog.
        a.findViewById(R.id.activity_video_publish_save_draft).performClick();
        assertEquals("先存着", drafts().get(0).desc);
        // btn2 keeps the user on the form; that dialog names the saved draft and offers to go
        // home.
        String t = AppRun.texts(answer(a, R.id.btn2).getWindow().getDecorView());
        assertTrue(t, t.contains(a.getString(R.string.has_saved_draft)) && t.contains(a.getString(R.string.go_home)));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.activity_video_publish_save_draft).performClick();
        // Saving again and answering btn1 goes home and closes the form.
        answer(a, R.id.btn1);
        assertTrue(a.isFinishing());

        a = form();
        // Back on a form with no draft saved asks whether to save; btn1 leaves without saving, so
        // the count stays at one.
        a.onBackPressed();
        t = AppRun.texts(answer(a, R.id.btn1).getWindow().getDecorView());
        assertTrue(t, t.contains(a.getString(R.string.whether_save_to_draft)) && t.contains(a.getString(R.string.out_no_save)));
        assertTrue(a.isFinishing());
        assertEquals(1, drafts().size());
        a = form();
        ((EditText) a.findViewById(R.id.activity_video_publish_desc)).setText("走之前存");
        // This time btn2 saves before leaving, adding a second draft that becomes the newest.
        a.onBackPressed();
        answer(a, R.id.btn2);
        assertTrue(a.isFinishing());
        assertEquals(2, drafts().size());
        assertEquals("走之前存", drafts().get(0).desc);
    }

    /** R11: the Me page's drafts row lists the drafts; publish reopens the form filled, delete drops the draft and its files. */
    @Test
    public void draftsListedReopenedAndDeleted() throws Exception {
        YigeVideoPublishActivity a = form();
        ((EditText) a.findViewById(R.id.activity_video_publish_desc)).setText("周末的草稿");
        a.findViewById(R.id.activity_video_publish_save_draft).performClick();
        // btn1 closes the form, leaving exactly one draft for the list.
        answer(a, R.id.btn1);
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        home.mTabUserLayout.performClick();
        View root = home.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.my_drafts) != null && root.findViewById(R.id.my_drafts).isShown()));
        root.findViewById(R.id.my_drafts).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        YigeDraftActivity d = Robolectric.buildActivity(YigeDraftActivity.class, i).setup().get();
        ListView list = d.findViewById(R.id.listview);
        // Lets the draft list load before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        // The row's publish button reopens the form with the draft's data.
        list.getChildAt(0).findViewById(R.id.publish).performClick();
        YigeVideoPublishActivity again = open(d, YigeVideoPublishActivity.class);
        assertEquals("周末的草稿", ((EditText) again.findViewById(R.id.activity_video_publish_desc)).getText().toString());
        // The reopened form has the same two strip items as a freshly recorded one.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.activity_video_publish_pics)).getAdapter().getItemCount());
        // Deleting the row removes the draft from the list and from storage and also deletes its
        // cover file.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        assertTrue(drafts().isEmpty());
        assertFalse(cover.exists());
    }
}
