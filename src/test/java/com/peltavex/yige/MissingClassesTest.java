/*
 * Unit checks of the app's data and utility classes, driven the way app code drives them. Reply
 * bodies are parsed through YigeResponse into typed objects, and a parsed object is carried in an
 * Intent through a Parcel. Preferences are read back with their types, and the saved login user is
 * reloaded. Followed tags are ordered by their pinyin letter, MP4 segments are merged into one
 * file, and drafts are capped at the newest ten by file time. reply() parses a whole body; list()
 * unwraps the YigeList inside it.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.peltavex.yige.data.YigeImage;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigePhoneContact;
import com.peltavex.yige.data.YigePublishVideo;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.data.YigeVideoCategory;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeAddTagActivity;
import com.peltavex.yige.ui.YigeUserFollowTagActivity.TagsAdapter;
import com.peltavex.yige.utils.FileUtil;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.LocalDataStore;
import com.peltavex.yige.utils.Mp4Merger;
import com.peltavex.yige.utils.PreferenceUtils;

import android.content.Intent;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The rules the classes written for the missing ones carry, through the code paths the jobs use. */
@RunWith(RobolectricTestRunner.class)
public class MissingClassesTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards; the merge test writes its
     * segments and its output there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A reply body parsed as DataCenter parses it. */
    static YigeResponse reply(Class cls, String body) throws Exception {
        // YigeResponse is told which class to build for the data; parse then fills bstatus, global
        // and data from the JSON object.
        YigeResponse r = new YigeResponse(cls);
        r.parse(new JSONObject(body));
        return r;
    }

    static <T> List<T> list(YigeResponse r) {
        // Unchecked cast: data.data must be a YigeList of T, which holds for replies whose data
        // carries a list.
        return ((YigeList<T>) r.getData().getData()).getList();
    }

    /** A parsed video, its raw JSON and its author's, goes into an intent that is written out and read back. */
    @Test
    public void parsedObjectsTravelInIntents() throws Exception {
        YigeVideo v = (YigeVideo) reply(YigeVideo.class, "{\"bstatus\":{\"code\":1},\"data\":{\"vid\":5,\"desc\":\"雪\","
                + "\"user_info\":{\"uid\":3,\"username\":\"木木\"}}}").getData().getData();
        Parcel p = Parcel.obtain();
        // writeToParcel and Intent.CREATOR copy the intent as a hand-over between screens would.
        // The video comes back through getSerializableExtra, so its user and its raw JSON must
        // survive serialization.
        new Intent().putExtra("video", v).writeToParcel(p, 0);
        // The parcel is rewound to position 0 so reading starts at the written data, not after it.
        p.setDataPosition(0);
        YigeVideo back = (YigeVideo) Intent.CREATOR.createFromParcel(p).getSerializableExtra("video");
        assertEquals("木木", back.getUser().getUsername());
        assertEquals("雪", back.getJson().getString("desc"));
    }

    @Test
    public void apiRepliesFillTheDataClasses() throws Exception {
        // category list: int sort orders numerically; the picked item's raw JSON is parsed again by the publisher
        YigeResponse r = reply(YigeVideoCategory.class, "{\"bstatus\":{\"code\":1,\"desc\":\"\"},\"data\":{\"list\":["
                + "{\"cid\":\"1\",\"title\":\"旅行\",\"logo\":\"l1\",\"sort\":10},{\"cid\":\"2\",\"title\":\"美食\",\"logo\":\"l2\",\"sort\":2}],\"more\":false}}");
        assertEquals(1, r.getBstatus().getCode());
        List<YigeVideoCategory> cats = new ArrayList<>(this.<YigeVideoCategory>list(r));
        // Compared as numbers, cid 2 (sort 2) comes before cid 1 (sort 10); compared as strings,
        // "10" would come first.
        Collections.sort(cats, (a, b) -> a.getSort().compareTo(b.getSort()));
        assertEquals("2", cats.get(0).getCid());
        // The raw JSON kept on the picked item parses again through GsonUtils into a category with
        // the same title.
        assertEquals("美食", GsonUtils.getData(cats.get(0).getJson().toString(), YigeVideoCategory.class).getTitle());

        // a single object: an uploaded image with int sizes
        YigeImage img = (YigeImage) reply(YigeImage.class, "{\"bstatus\":{\"code\":1},\"data\":{\"imageId\":\"7\","
                + "\"imagUrl\":\"http://h/i.jpg\",\"width\":300,\"height\":200,\"desc\":\"\",\"jumpUrl1\":\"\"}}").getData().getData();
        assertEquals("7", img.getImageId());
        // For a 600 px wide row the height is 600 * 200 / 300 = 400.
        assertEquals(400, 600 * img.getHeight() / img.getWidth()); // row height for a 600 px wide row

        // contacts: registration state and the user under user_info
        List<YigePhoneContact> cs = list(reply(YigePhoneContact.class, "{\"bstatus\":{\"code\":1},\"data\":{\"list\":["
                + "{\"name\":\"甲\",\"phone\":\"13800000002\",\"is_reg\":true,\"user_info\":{\"uid\":2,\"username\":\"seller\"}},"
                + "{\"name\":\"乙\",\"phone\":\"139\",\"is_reg\":false}]}}"));
        // Both is_reg and the nested user_info object are bound; the second contact, not
        // registered, has no user_info.
        assertTrue(cs.get(0).isIs_reg());
        assertEquals(2, cs.get(0).getUserInfo().getUid());
        assertFalse(cs.get(1).isIs_reg());

        // a failure keeps its code 0 and the text shown to the user; no global block gives null
        YigeResponse fail = reply(YigeLoginUser.class, "{\"bstatus\":{\"code\":0,\"desc\":\"密码错误\"},\"data\":{}}");
        // A failed reply still parses: code 0 and its desc text are kept.
        assertEquals(0, fail.getBstatus().getCode());
        assertEquals("密码错误", fail.getBstatus().getDesc());
        // A reply with no global block leaves getGlobal null; GsonUtils returns null instead of
        // throwing on text that is not JSON.
        assertNull(fail.getGlobal());
        assertNull(GsonUtils.getData("not json", YigeLoginUser.class));
    }

    @Test
    public void preferencesRoundTripWithTheirTypes() throws Exception {
        // Mobile autoplay reads as on when nothing has been stored.
        assertTrue(YigeSP.isMobileAutoPlay());
        YigeSP.closeMobileAutoPlay();
        assertFalse(YigeSP.isMobileAutoPlay());
        // Writes the raw key that the reminder getter reads, so the settings switch and YigeSP
        // must share that key.
        PreferenceUtils.set("KEY_APP_REMIND_PUSH", false); // the settings switch
        assertFalse(YigeSP.isRemindPushOpen());
        YigeSP.openRemindPush();
        assertTrue(YigeSP.isRemindPushOpen());

        // An unset key reads as null; a stored int comes back as an Integer.
        assertNull(PreferenceUtils.get(VideoDetailActivity.KEY_PLAY_POSITION));
        PreferenceUtils.set(VideoDetailActivity.KEY_PLAY_POSITION, 120);
        assertEquals(120, (int) (Integer) PreferenceUtils.get(VideoDetailActivity.KEY_PLAY_POSITION));

        // get() without setup() gives the activity without running onCreate, which is enough to
        // call saveTagToLocal.
        YigeAddTagActivity tags = Robolectric.buildActivity(YigeAddTagActivity.class).get();
        tags.saveTagToLocal("猫");
        tags.saveTagToLocal("狗");
        tags.saveTagToLocal("猫");
        // Saving one tag twice keeps a single copy: the stored value is a set of the two tags.
        assertEquals(new HashSet<>(Arrays.asList("猫", "狗")), PreferenceUtils.get("KEY_TAGS"));

        // the signed-in user is saved as JSON and read back at the next start
        YigeLoginUser u = (YigeLoginUser) reply(YigeLoginUser.class, "{\"bstatus\":{\"code\":1},\"data\":"
                + "{\"auth_token\":\"tk1\",\"uid\":1,\"user\":{\"uid\":1,\"username\":\"alice\"}}}").getData().getData();
        YiGeApplication.login(u);
        // Rereads the user that login saved, so back is a new object rebuilt from storage, with
        // its token, nested user and raw JSON intact.
        YiGeApplication.readLoginUserFromCache();
        YigeLoginUser back = YiGeApplication.getLoginUser();
        assertFalse(back == u);
        assertEquals("tk1", back.getAuth_token());
        assertEquals("alice", back.getUser().getUsername());
        assertEquals(1, back.getJson().optJSONObject("user").optInt("uid"));
    }

    @Test
    public void followedTagsSortByPinyin() throws Exception {
        // Items sort under their first letter from A to Z. A word in Latin letters uses its own
        // first letter, and an item starting with a digit goes under # after all letters.
        YigeList<YigeTag> tags = new YigeList<>(YigeTag.class);
        tags.parse(new JSONObject("{\"list\":[{\"tag\":\"猫咪\"},{\"tag\":\"1号\"},{\"tag\":\"宝宝\"},{\"tag\":\"apple\"},{\"tag\":\"张三\"}]}"));
        TagsAdapter adapter = new TagsAdapter(RuntimeEnvironment.getApplication(), tags);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.append(adapter.getItem(i).getSortLetter()).append(adapter.getItem(i).getTag().getTag()).append(' ');
        }
        assertEquals("Aapple B宝宝 M猫咪 Z张三 #1号 ", order.toString());
    }

    @Test
    public void recordedSegmentsMergeIntoOneVideo() throws Exception {
        // Two copies of one square clip go into the folder, named so that their names sort by
        // recording time; the later one is copied first.
        File seg = tmp.newFolder("seg"), src = new File("stubs/data/media/video_square.mp4");
        Files.copy(src.toPath(), new File(seg, "2024-01-01_10-00-05.mp4").toPath());
        Files.copy(src.toPath(), new File(seg, "2024-01-01_10-00-00.mp4").toPath());
        File out = tmp.newFile("out.mp4");
        // merge joins the segments found in the folder into out.
        Mp4Merger.merge(seg, out);
        Movie one = MovieCreator.build(src.getPath()), merged = MovieCreator.build(out.getPath());
        assertEquals(one.getTracks().size(), merged.getTracks().size());
        for (int i = 0; i < one.getTracks().size(); i++) {
            Track a = one.getTracks().get(i), b = merged.getTracks().get(i);
            assertEquals(a.getHandler(), b.getHandler());
            // Each merged track, in the same order, must have twice the samples and twice the
            // duration of the single clip's track.
            assertEquals(2 * a.getSamples().size(), b.getSamples().size());
            assertEquals(2 * a.getDuration(), b.getDuration());
        }
    }

    @Test
    public void draftsKeepTheNewestTen() throws Exception {
        // Drafts live in the data store folder under YigePublishVideo; deleting it first keeps
        // drafts from earlier runs out of the count.
        File dir = new File(YiGeApplication.DataStoreFolder, "YigePublishVideo");
        FileUtil.deleteFile(dir);
        YigeVideoCategory cat = (YigeVideoCategory) reply(YigeVideoCategory.class,
                "{\"bstatus\":{\"code\":1},\"data\":{\"cid\":\"3\",\"title\":\"宠物\",\"sort\":1}}").getData().getData();
        // The base time is 100 s in the past, so every time set below stays earlier than the
        // moment of saving.
        long t = System.currentTimeMillis() - 100_000;
        for (int i = 0; i < 11; i++) {
            YigePublishVideo d = new YigePublishVideo();
            d.videoPath = "/v/" + i;
            d.videoCategory = cat;
            LocalDataStore.saveData(d);
            // Even i gets 20 - i seconds and odd i gets i seconds. So i 0 is newest at 20 s and i
            // 10 is at 10 s, above i 9 at 9 s, and i 1 is oldest at 1 s.
            new File(dir, d.getLocalKey()).setLastModified(t + (i % 2 == 0 ? 20 - i : i) * 1000L);
        }
        // ages out of save order (even i newest first); the 11th save dropped the oldest, i=1
        List<YigePublishVideo> drafts = LocalDataStore.getData(YigePublishVideo.class, Integer.MAX_VALUE);
        StringBuilder order = new StringBuilder();
        for (YigePublishVideo d : drafts) {
            order.append(d.videoPath.substring(3)).append(' ');
        }
        assertEquals("0 2 4 6 8 10 9 7 5 3 ", order.toString());
        // The category saved with each draft comes back with its title and with its raw JSON.
        assertEquals("宠物", drafts.get(0).videoCategory.getTitle());
        assertEquals("3", drafts.get(0).videoCategory.getJson().optString("cid"));
    }
}
