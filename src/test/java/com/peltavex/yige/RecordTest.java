/*
 * Drives the recording, gallery import and preview flows through Robolectric activities, with the
 * camera, media recorder and metadata retriever shadowed. The helpers log in and open the recorder
 * from the home tab. They simulate holding the record button by advancing the main looper and
 * copying a sample mp4 into the recorder's output path. They also build the picker over three
 * generated gallery videos, which the Media provider serves. The static fields gallery and
 * toPicker are shared by picker(), Media.query and the tests, so picker() must run before the
 * provider is queried. Video lengths are measured by parsing mp4 tracks with mp4parser.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.YigeMultiVideoPickerActivity;
import com.peltavex.yige.ui.YigeVideoPreviewActivity;
import com.peltavex.yige.ui.YigeVideoPublishActivity;
import com.peltavex.yige.ui.YigeVideoRecorderActivity;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.ui.widget.VideoRecorderProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** R1–R3: record segments, import from the gallery, preview and cover. Camera, recorder and retriever are Robolectric's shadows; the test puts small real mp4s where the device would write them. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Every held segment is a copy of this 2 s file, so it adds 2 s to a merge however long the
     * button was held. picker() appends 1, 3 and 31 copies of it to make files of 2, 6 and 62 s.
     */
    static final String SAMPLE = "stubs/data/media/video_square.mp4"; // 2 s, 96x96

    @Test
    public void recordSegmentsDeleteOneAndMerge() throws Exception {
        YigeVideoRecorderActivity rec = recorder();
        SurfaceView sv = rec.findViewById(R.id.activity_recorder_surface);
        SurfaceHolder h = sv.getHolder();
        // Each registered surface callback is invoked by hand with the holder, so the activity's
        // surfaceCreated and surfaceChanged code runs with a 1280x720 size before the preview is
        // checked.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 1280, 720);
        }
        // mCamera is read by reflection and read again after the taps, because switching the
        // camera or the light may leave a different instance in the field.
        Camera cam = ReflectionHelpers.getField(rec, "mCamera");
        assertTrue(shadowOf(cam).isPreviewing());
        assertEquals(h, shadowOf(cam).getPreviewDisplay());

        // Switching away from the default camera 0 can only reach id 1 because recorder()
        // registered two camera infos.
        tap(rec, R.id.activity_recorder_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(rec, R.id.activity_recorder_lighting);
        cam = ReflectionHelpers.getField(rec, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        assertEquals(R.drawable.icon_light_open, resId(rec, R.id.activity_recorder_lighting));

        VideoRecorderProgressBar bar = rec.findViewById(R.id.activity_recorder_bar);
        // The marks follow looper time, not file length: holds of 6 s and 3 s give cumulative
        // marks 6 and 9 (after the two leading zeros), even though each file is 2 s.
        File seg1 = hold(rec, 6), seg2 = hold(rec, 3);
        assertEquals(Arrays.asList(0, 0, 6, 9), ticks(bar));
        // With 9 s held, OK opens no progress dialog and so starts no merge. After another 3 s (12
        // s in total) the OK icon turns to the satisfied drawable.
        tap(rec, R.id.activity_recorder_ok);
        assertNull(ReflectionHelpers.getField(rec, "mProgressDialog"));
        File seg3 = hold(rec, 3);
        assertEquals(R.drawable.icon_video_satisfied, resId(rec, R.id.activity_recorder_ok));
        // Once segments exist, the import button acts as delete in two steps. The first tap only
        // marks the last segment and keeps its file. The second tap removes the file and its mark,
        // and the OK icon drops back to unsatisfied at 9 s.
        tap(rec, R.id.activity_recorder_import);
        assertTrue(bar.isDeleting() && seg3.exists());
        tap(rec, R.id.activity_recorder_import);
        assertFalse(bar.isDeleting() || seg3.exists());
        assertEquals(Arrays.asList(0, 0, 6, 9), ticks(bar));
        assertEquals(R.drawable.icon_video_unsatisfied, resId(rec, R.id.activity_recorder_ok));
        File seg4 = hold(rec, 2);
        assertEquals(seg1.getParentFile(), seg4.getParentFile());
        // All segments share one folder inside VideoCacheFolder. The preview test expects that
        // folder to be gone once the flow finishes.
        assertEquals(BaseApplication.VideoCacheFolder, seg1.getParentFile().getParentFile());

        tap(rec, R.id.activity_recorder_ok);
        assertEquals(rec.getString(R.string.video_merging),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The merge finishes off the main looper, so the test polls for the started preview intent
        // instead of idling once.
        assertTrue(AppRun.waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null));
        Intent preview = shadowOf(rec).getNextStartedActivity();
        assertEquals(YigeVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File merged = new File(preview.getStringExtra("KEY_PATH_VIDEO"));
        assertEquals(BaseApplication.VideoStoreFolder, merged.getParentFile());
        // Three segments remain after the deletion (6 s, 3 s and 2 s holds), each a copy of the 2
        // s sample, so the merge is 3 × 2000 = 6000 ms.
        assertEquals(6000, durationMs(merged)); // three 2 s segments
    }

    @Test
    public void whileRecordingTapsAreRefusedAndTheMaximumMerges() throws Exception {
        YigeVideoRecorderActivity rec = recorder();
        View b = rec.findViewById(R.id.activity_recorder_recorder);
        // Only ACTION_DOWN is sent, so the recording keeps running until the activity stops it by
        // itself.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MediaRecorder mr = ReflectionHelpers.getField(rec, "mMediaRecorder");
        // The content is copied in before time is advanced, so the segment that gets cut at the
        // maximum is a valid mp4.
        Files.copy(Paths.get(SAMPLE), Paths.get(shadowOf(mr).getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
        tap(rec, R.id.activity_recorder_camera);
        assertEquals(rec.getString(R.string.video_camera_switch_recording), toast());
        // The refused camera switch leaves camera 0 as the last one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Advancing 60 s of looper time makes the recorder reach its maximum, stop and merge with
        // no OK tap and no ACTION_UP. The single 2 s segment yields a 2000 ms video.
        idle(60_000);
        assertTrue(AppRun.waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null));
        assertEquals(2000, durationMs(new File(shadowOf(rec).getNextStartedActivity().getStringExtra("KEY_PATH_VIDEO"))));
    }

    /** Two short presses in one second on a camera without continuous video focus: own files, each recorder released, focus mode left alone. */
    @Test
    public void quickSegmentsOnAnAutoFocusCamera() throws Exception {
        YigeVideoRecorderActivity rec = recorder();
        // The parameters of camera 0 report auto focus only, so the activity finds no continuous
        // video focus mode to choose.
        shadowOf(Camera.open(0).getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        View b = rec.findViewById(R.id.activity_recorder_recorder);
        List<MediaRecorder> used = new ArrayList<>();
        // Sleeps until the next wall-clock second starts, so both presses fall within one second.
        // The distinct-path check at the end then shows the segment names still differ.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        for (int i = 0; i < 2; i++) {
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            used.add(ReflectionHelpers.getField(rec, "mMediaRecorder"));
            // Only 5 ms of wall time pass and the looper is never idled, so each press is far
            // shorter than any held segment.
            Thread.sleep(5);
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // mRecordVideos holds segment paths. A set of size 2 requires the two presses to have
        // produced two different paths.
        assertEquals(2, new HashSet<>(ReflectionHelpers.<List<String>>getField(rec, "mRecordVideos")).size());
        // Every recorder captured, not just the last one, must end in the released state.
        for (MediaRecorder mr : used) assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mr).getState());
        Camera cam = ReflectionHelpers.getField(rec, "mCamera");
        assertFalse(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(cam.getParameters().getFocusMode()));
    }

    /** A segment cut short cannot be merged: the merging dialog closes with operation_fail and no preview opens. */
    @Test
    public void aBadSegmentFailsTheMergeWithAMessage() throws Exception {
        YigeVideoRecorderActivity rec = recorder();
        // An 11 s hold is long enough for OK to start a merge, unlike the 9 s in the first test.
        // Cutting the file to half its bytes then makes the merge fail.
        File seg = hold(rec, 11);
        Files.write(seg.toPath(), Arrays.copyOf(Files.readAllBytes(seg.toPath()), (int) seg.length() / 2));
        tap(rec, R.id.activity_recorder_ok);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog closes on the failure path off the main thread, so the test polls until it is
        // no longer showing.
        assertTrue(AppRun.waitFor(() -> !d.isShowing()));
        assertEquals(rec.getString(R.string.operation_fail), toast());
        assertNull(shadowOf(rec).getNextStartedActivity());
    }

    /** The selected cell reused for another video loses its mark, and confirm opens the selected video. */
    @Test
    public void importSelectionStaysWithItsVideoWhenCellsAreReused() throws Exception {
        YigeMultiVideoPickerActivity picker = picker(recorder());
        GridView grid = picker.findViewById(R.id.gridview);
        View cell = grid.getChildAt(1);
        cell.findViewById(R.id.img).performClick();
        // Calling getView for position 2 with the existing cell is what a scroll does when it
        // recycles that cell for the third video. The selection mark must follow the video, not
        // the view.
        grid.getAdapter().getView(2, cell, grid); // scrolled: the cell now shows the 62 s video
        assertEquals(View.GONE, cell.findViewById(R.id.selected_layout).getVisibility());
        picker.findViewById(R.id.top_bar_right).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        // If no preview starts, the latest toast is compared instead, so a failure shows what the
        // picker reported.
        assertEquals(gallery.get(1), preview == null ? toast() : preview.getStringExtra("KEY_PATH_VIDEO"));
    }

    @Test
    public void importPicksAGalleryVideo() throws Exception {
        YigeMultiVideoPickerActivity picker = picker(recorder());
        GridView grid = picker.findViewById(R.id.gridview);
        // Lengths appear as mm:ss, so the 62 s video reads 01:02. The order matches the order the
        // provider returns the rows.
        assertEquals("00:02 00:06 01:02", durations(grid));
        // A thumbnail file exists for every gallery path once the grid has loaded. It is made from
        // the blue frame registered in picker().
        for (String p : gallery) assertTrue(YiGeApplication.getThumbImageFile(p).exists());
        View cell = grid.getChildAt(1);
        cell.findViewById(R.id.img).performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.selected_layout).getVisibility());
        picker.findViewById(R.id.top_bar_right).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(YigeVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(gallery.get(1), preview.getStringExtra("KEY_PATH_VIDEO"));
    }

    @Test
    public void importRefusesNoneAndOutOfRangeDurations() throws Exception {
        YigeMultiVideoPickerActivity picker = picker(recorder());
        GridView grid = picker.findViewById(R.id.gridview);
        View ok = picker.findViewById(R.id.top_bar_right);
        ok.performClick();
        assertEquals(picker.getString(R.string.no_video_selected), toast());
        // Index 0 (2 s) and index 2 (62 s) are each refused with import_video_request. Picking
        // index 2 replaces index 0, so only one video is ever selected.
        for (int i : new int[]{0, 2}) {
            grid.getChildAt(i).findViewById(R.id.img).performClick();
            ok.performClick();
            assertEquals(picker.getString(R.string.import_video_request), toast());
        }
        // Tapping the already selected index 2 unselects it, leaving nothing selected and no
        // preview started.
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        ok.performClick();
        assertEquals(picker.getString(R.string.no_video_selected), toast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** Real graphics, so the cover is a real jpg; its own sandbox, so no API stand-in (the recorder needs none). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSetsCoverAndOpensPublishClosingBehind() throws Exception {
        // The recorder is built directly, without recorder()'s login and server, because this flow
        // needs neither.
        YigeVideoRecorderActivity rec = Robolectric.buildActivity(YigeVideoRecorderActivity.class).setup().get();
        YigeMultiVideoPickerActivity picker = picker(rec);
        GridView grid = picker.findViewById(R.id.gridview);
        grid.getChildAt(1).findViewById(R.id.img).performClick();
        picker.findViewById(R.id.top_bar_right).performClick();
        Intent toPreview = shadowOf(picker).getNextStartedActivity();
        YigeVideoPreviewActivity pv = Robolectric.buildActivity(YigeVideoPreviewActivity.class, toPreview).setup().get();
        VideoView vv = pv.findViewById(R.id.video);
        View play = pv.findViewById(R.id.play);
        assertEquals(gallery.get(1), shadowOf(vv).getVideoPath());
        assertTrue(vv.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Completion is signalled by calling the registered listener directly. After it, the play
        // button must show again.
        shadowOf(vv).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());

        // The cover is taken at the position seeked to here. The matching frame is registered
        // afterwards at 1 200 000 µs, because MediaMetadataRetriever times are in microseconds.
        vv.seekTo(1200);
        pv.findViewById(R.id.set_cover).performClick();
        assertEquals(pv.getString(R.string.save_cover_success), toast());
        // The frame is registered after set_cover but before confirming. The green result
        // therefore shows that the jpg is written on confirm, not on the set_cover tap.
        ShadowMediaMetadataRetriever.addFrame(gallery.get(1), 1200_000L, frame(Color.GREEN));
        pv.findViewById(R.id.top_bar_right).performClick();
        Intent publish = shadowOf(pv).getNextStartedActivity();
        assertEquals(YigeVideoPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(gallery.get(1), publish.getStringExtra("KEY_PATH_VIDEO"));
        File cover = new File(publish.getStringExtra("KEY_PATH_PICTURE"));
        assertEquals(BaseApplication.PicStoreFolder, cover.getParentFile());
        assertTrue(cover.getName().endsWith(".jpg"));
        java.awt.image.BufferedImage jpg = javax.imageio.ImageIO.read(cover);
        assertEquals(96, jpg.getWidth());
        // Masking with 0xC0C0C0 keeps the top two bits of each channel and so tolerates JPEG
        // error. Pure green 0x00FF00 becomes 0x00C000, and red or blue bleed below 0x40 is
        // ignored.
        assertEquals(0x00C000, jpg.getRGB(48, 48) & 0xC0C0C0); // green

        assertTrue(pv.isFinishing());
        // Results are passed back by hand along the chain, preview to picker to recorder. Each one
        // must finish, and the recorder ends by deleting its segment folder.
        shadowOf(picker).receiveResult(toPreview, shadowOf(pv).getResultCode(), shadowOf(pv).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(rec).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(rec.isFinishing());
        assertFalse(ReflectionHelpers.<File>getField(rec, "folder").exists());
    }

    // ---- helpers ----

    static List<String> gallery;
    /**
     * Kept from picker() so the preview test can return the picker's result to the recorder
     * against the intent that started it.
     */
    static Intent toPicker;

    /** Logged in, the Publish tab of the home screen opens the recorder (two cameras). */
    static YigeVideoRecorderActivity recorder() throws Exception {
        AppRun.server();
        // Registers ids 0 and 1, so the camera switch has a second camera to open.
        for (int i = 0; i < 2; i++) ShadowCamera.addCameraInfo(i, new Camera.CameraInfo());
        // The login reply arrives asynchronously. Its handler stores the user, and the following
        // waitFor polls until the application reports a login.
        DataCenter.loginMobile("13800000001", "yige111", new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse r) {
                YiGeApplication.login((YigeLoginUser) r.getData().getData());
            }
        });
        assertTrue(AppRun.waitFor(YiGeApplication::isLogin));
        Activity home = AppRun.launch();
        home.findViewById(R.id.home_tab_publish).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(YigeVideoRecorderActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(YigeVideoRecorderActivity.class, i).setup().get();
    }

    /** Holds the record button for the given seconds; the shadow recorder writes nothing, so the sample goes to its output file. */
    static File hold(YigeVideoRecorderActivity rec, int seconds) throws Exception {
        View b = rec.findViewById(R.id.activity_recorder_recorder);
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MediaRecorder mr = ReflectionHelpers.getField(rec, "mMediaRecorder");
        // The output path is read while recording, before ACTION_UP, because the recorder field
        // may be replaced or released afterwards.
        File out = new File(shadowOf(mr).getOutputPath());
        idle(seconds * 1000);
        // The content goes in before ACTION_UP, so whatever runs when the segment stops finds a
        // readable mp4.
        Files.copy(Paths.get(SAMPLE), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs the tasks posted by the release handling without moving the clock.
        idle(0);
        return out;
    }

    /** A finger tap (down and up), so a view that is not clickable takes no click. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Both events take their times from uptimeMillis and the release comes 50 ms later, so the
        // pair reads as a real tap. The 100 ms idle then runs the posted click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
    }

    /** Taps import with no segment, and shows the picker over three gallery videos of 2, 6 and 62 s. */
    static YigeMultiVideoPickerActivity picker(YigeVideoRecorderActivity rec) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        gallery = new ArrayList<>();
        // Appending n copies of the 2 s track gives 2, 6 and 62 s files. Those are the short,
        // accepted and too-long cases the import tests use.
        for (int n : new int[]{1, 3, 31}) {
            File f = new File(dir, "VID_" + n + ".mp4");
            Track t = MovieCreator.build(SAMPLE).getTracks().get(0);
            Track[] copies = new Track[n];
            Arrays.fill(copies, t);
            Movie m = new Movie();
            m.addTrack(new AppendTrack(copies));
            try (FileOutputStream o = new FileOutputStream(f)) {
                new DefaultMp4Builder().build(m).writeContainer(o.getChannel());
            }
            String p = f.getAbsolutePath();
            gallery.add(p);
            // The shadow retriever answers only for registered paths, so each file's measured
            // length is registered as its duration string.
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs(f));
            // A blue frame at time 1 gives the picker a bitmap for each thumbnail.
            ShadowMediaMetadataRetriever.addFrame(p, 1, frame(Color.BLUE));
        }
        // Registers Media under the "media" authority, the one MediaStore URIs use, so the
        // picker's query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        tap(rec, R.id.activity_recorder_import);
        toPicker = shadowOf(rec).getNextStartedActivity();
        assertEquals(YigeMultiVideoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        YigeMultiVideoPickerActivity picker = Robolectric.buildActivity(YigeMultiVideoPickerActivity.class, toPicker).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        // Polls until three non-empty duration labels exist, meaning the asynchronous gallery load
        // has bound every cell.
        assertTrue(AppRun.waitFor(() -> durations(grid).split(" ").length == 3));
        return picker;
    }

    /** MediaStore's videos: the gallery files, newest first. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            // Every row has date_modified 0, so the rows keep the order of gallery.
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "duration", "_size", "date_modified"});
            for (String p : gallery) {
                File f = new File(p);
                c.addRow(new Object[]{p, f.getName(), (int) durationMs(f), (int) f.length(), 0});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String durations(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CharSequence t = ((TextView) grid.getChildAt(i).findViewById(R.id.video_duration)).getText();
            // Empty labels, such as cells not yet bound, are skipped, so only loaded cells count.
            if (t.length() > 0) s.append(s.length() > 0 ? " " : "").append(t);
        }
        return s.toString();
    }

    static long durationMs(File f) {
        try {
            Track t = MovieCreator.build(f.getPath()).getTracks().get(0);
            // Converts timescale units to milliseconds. For example, a track of 180000 units at
            // timescale 90000 gives 180000 × 1000 / 90000 = 2000 ms.
            return t.getDuration() * 1000 / t.getTrackMetaData().getTimescale();
        } catch (Exception e) {
            // Wrapped unchecked so the provider and lambdas can call this without declaring
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    static Bitmap frame(int color) {
        // 96x96, the sample's size, so the cover jpg checked in the preview test is 96 wide.
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The segment marks of the bar, in whole seconds. */
    static List<Integer> ticks(VideoRecorderProgressBar bar) {
        List<Integer> l = new ArrayList<>();
        // The bar keeps its marks as floats in seconds. Rounding turns, for example, 5.98 into 6
        // so the lists compare exactly.
        for (Float f : ReflectionHelpers.<List<Float>>getField(bar, "ticks")) l.add(Math.round(f));
        return l;
    }

    static int resId(Activity a, int id) {
        // Reports which drawable resource the image view's drawable was created from, which is how
        // icon changes are checked.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        // The app's toasts use a custom view, so the text is read from its toast_text view, not
        // from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
