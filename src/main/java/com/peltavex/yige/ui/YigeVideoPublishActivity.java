/*
 * Builds and submits a short-video post. The user edits a description, tags, category,
 * optimisation model, extra pictures and an optional goods link around a recorded video and its
 * cover. All edits are written into one YigePublishVideo, which is either parsed from a saved
 * draft or created from the video and picture paths passed in the intent. When a sub-screen is
 * opened through IntentUtils, its OPERATION_ code is stored in operation, and onActivitySuccess
 * uses that code to decide how to read the returned data. Publishing prepares image files on a
 * worker thread, uploads the video and images through AliyunOSS, and calls DataCenter.publishVideo
 * once the uploads have settled; finish is gated by hasDealWithData.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeGoodsInfo;
import com.peltavex.yige.data.YigePublishVideo;
import com.peltavex.yige.data.YigeVideoCategory;
import com.peltavex.yige.data.YigeVideoModel;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.widget.TagsEditView;
import com.peltavex.yige.utils.AliyunOSS;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.LocalDataStore;
import com.peltavex.yige.utils.OddUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YigeVideoPublishActivity extends BaseTopbarActivity {

    /**
     * Codes stored in operation so onActivitySuccess knows which screen produced a result; they
     * must stay distinct because the switch there matches on the value alone.
     */
    public static final int OPERATION_CATEGORY = 1;
    public static final int OPERATION_OPTIMIZE = 2;
    public static final int OPERATION_PICK_PIC = 3;
    public static final int OPERATION_ADD_TAGS = 4;
    public static final int OPERATION_INFO_WEB = 5;
    public static final int OPERATION_SAVE_DRAFT = 6;
    public static final int OPERATION_OUT = 7;

    /**
     * The post being edited. Every view handler writes into it directly, and the same object is
     * saved as a draft, deleted after a successful post and handed to DataCenter.publishVideo.
     */
    YigePublishVideo mYigePublishVideo;

    /**
     * Horizontal strip holding the video cover tile, picture tiles and an add-picture tile.
     */
    MediaView mediaView;
    EditText mDescView;
    GoodsView mGoodsView;

    TagsEditView mTagsEditView;
    SimpleView categoryView;
    SimpleView modelView;
    /**
     * Its toggle state is mirrored into mYigePublishVideo.localSave through SimpleView.setToggle.
     */
    SimpleView localSaveView;

    View saveDraftView;

    View publishView;

    /**
     * Code of the screen most recently opened for a result, 0 before any. Only the latest value is
     * kept, so each result is read according to whichever screen was opened last.
     */
    int operation = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publish);

        // A non-empty JSON string here means a draft is being reopened; otherwise a new post is
        // built from the picture and video path extras.
        String yigePublishVideoStr = getIntent().getStringExtra("KEY_YIGE_PUBLISH_VIDEO");
        if (!TextUtils.isEmpty(yigePublishVideoStr)) {
            mYigePublishVideo = GsonUtils.getData(yigePublishVideoStr, YigePublishVideo.class);
            // The views are created in initView, so it must run before initFromYigePublishVideo
            // fills them.
            initView();
            initFromYigePublishVideo();
        } else {
            // A new post only carries its cover and video paths, so the other rows keep the
            // defaults set in initView.
            mYigePublishVideo = new YigePublishVideo();
            mYigePublishVideo.videoCover = getIntent().getStringExtra("KEY_PATH_PICTURE");
            mYigePublishVideo.videoPath = getIntent().getStringExtra("KEY_PATH_VIDEO");
            initView();
        }
    }

    /**
     * Becomes true when the loading dialog is dismissed, whether by the user or by dismissLoading.
     * The upload callbacks in publish check it before posting, so a dismissed dialog stops the
     * final post even though uploads already started may still complete. Each publish tap resets
     * it to false.
     */
    boolean cancelUpload = false;

    @Override
    public void showLoading(String... messages) {
        super.showLoading(messages);
        // Attached after the base class shows the dialog, and again on every call, so each publish
        // attempt is covered.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelUpload = true;
            }
        });
    }

    /**
     * Finds the form views, wraps the composite rows in helper objects, sets their first texts and
     * wires every click listener. MediaView reads mYigePublishVideo.videoCover in its constructor,
     * so mYigePublishVideo must already be set when this runs.
     */
    public void initView() {
        mediaView = new MediaView((RecyclerView) findViewById(R.id.activity_video_publish_pics));
        mDescView = (EditText) findViewById(R.id.activity_video_publish_desc);
        mTagsEditView = (TagsEditView) findViewById(R.id.activity_video_publish_tags);
        mGoodsView = new GoodsView(findViewById(R.id.activity_video_publish_goods));

        categoryView = new SimpleView(findViewById(R.id.activity_video_publish_category));
        modelView = new SimpleView(findViewById(R.id.activity_video_publish_model));
        localSaveView = new SimpleView(findViewById(R.id.activity_video_publish_local));

        saveDraftView = findViewById(R.id.activity_video_publish_save_draft);
        publishView = findViewById(R.id.activity_video_publish_video_publish_view);

        categoryView.init(getString(R.string.category), getString(R.string.choose_category), null, null, null);
        modelView.init(getString(R.string.video_optimized), getString(R.string.choose_model), null, null, null);
        // Passing both drawable ids makes the toggle image visible; the category and model rows
        // pass null and show no toggle.
        localSaveView.init(getString(R.string.save_video_while_publish), null, null, R.drawable.switch_close, R.drawable.switch_open);
        // Starts switched on, which through setToggle also sets mYigePublishVideo.localSave to
        // true.
        localSaveView.setToggle(true);

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current category id, or null when none has been chosen yet, to the
                // category screen.
                String categoryId = null;
                if (mYigePublishVideo.videoCategory != null) {
                    categoryId = mYigePublishVideo.videoCategory.getCid();
                }
                IntentUtils.jumpToYigeVideoCategoryActivity(context, categoryId);
                operation = OPERATION_CATEGORY;
            }
        });

        modelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.jumpToYigeVideoModelActivity(context);
                operation = OPERATION_OPTIMIZE;
            }
        });

        // Left empty on purpose: the SimpleView wrapper flips the toggle after this runs, and that
        // flip is what updates localSave.
        localSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mTagsEditView.setOnTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is removed by its displayed text, then the whole list is copied back so
                // the post matches what the view shows.
                String tag = ((TextView) v).getText().toString();
                mTagsEditView.deleteTag(tag);
                mYigePublishVideo.tags = mTagsEditView.getTags();
            }
        });

        mTagsEditView.setOnAddTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.jumpToYigeAddTagActivity(context);
                operation = OPERATION_ADD_TAGS;
            }
        });

        saveDraftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving sets hasDealWithData, so once this dialog closes, a later back press or
                // finish closes the screen without asking again.
                saveToDraft();

                // The dialog answer comes back through onActivitySuccess under
                // OPERATION_SAVE_DRAFT: button 1 goes home and button 2 stays.
                operation = OPERATION_SAVE_DRAFT;
                Bundle bundle = new Bundle();
                bundle.putString("DIALOT_TYPE", "TYPE_TWO_BTN_V");
                bundle.putString("DIALOG_MESSAGE", getString(R.string.has_saved_draft));
                bundle.putString("DIALOG_BTN1_TEXT", getString(R.string.go_home));
                bundle.putString("DIALOG_BTN2_TEXT", getString(R.string.stay_here));
                IntentUtils.jumpToYigeActivityDialog(context, bundle);
            }
        });

        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run before the loading dialog appears, so a rejected tap shows only
                // a toast.
                if (!YiGeApplication.isNetOk()) {
                    ToastUtils.toast(R.string.net_error);
                    return;
                }
                if (!checkData()) {
                    return;
                }
                // Cleared so that a dialog dismissed during an earlier attempt does not block this
                // one.
                cancelUpload = false;
                showLoading(getString(R.string.publish_upload_video));
                final String imagePath = mYigePublishVideo.videoCover;
                // Created on the UI thread, so handleMessage, and with it publish, runs there once
                // the worker thread signals.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        publish();
                    }
                };
                // prepare the upload files off the UI thread, then start publishing
                new Thread() {
                    @Override
                    public void run() {
                        // Runs for the cover and every picture before any upload starts. The
                        // returned values are not used here, and publish uploads the original
                        // paths.
                        ImageUtils.getUploadImageFile(imagePath);
                        if (mYigePublishVideo.pics != null) {
                            for (String pic : mYigePublishVideo.pics) {
                                ImageUtils.getUploadImageFile(pic);
                            }
                        }
                        // Sent only after every file is prepared, so publish always starts after
                        // that work is done.
                        handler.sendEmptyMessage(0);
                    }
                }.start();


            }
        });

    }

    /**
     * Three states. Null means the edits are unsaved, and finish must ask first. True means they
     * were saved, posted or deliberately dropped, so finish really closes. It is never set back to
     * null or false, so edits made after a draft save do not bring the prompt back.
     */
    Boolean hasDealWithData = null;

    /**
     * Copies the description from its view, since the other fields are kept in sync by their
     * handlers. It then stamps the current time and stores the whole post through LocalDataStore.
     */
    public void saveToDraft() {
        mYigePublishVideo.desc = mDescView.getText().toString();
        mYigePublishVideo.time = System.currentTimeMillis();
        LocalDataStore.saveData(mYigePublishVideo);

        hasDealWithData = true;
    }

    @Override
    public void initTopbar() {
        mTopBar.setDetail(R.string.share, R.drawable.top_go_back, null);
    }

    /**
     * Reads the result of the screen recorded in operation. Category, model and goods link arrive
     * as JSON strings, a tag as plain text, picked pictures as a list of paths, and the two
     * dialogs as a button token. Any other code is ignored.
     */
    @Override
    protected void onActivitySuccess(Intent originalIntent, Object objData) {
        switch (operation) {
            case OPERATION_CATEGORY:
                String dataStr = objData.toString();
                YigeVideoCategory category = GsonUtils.getData(dataStr, YigeVideoCategory.class);
                mYigePublishVideo.videoCategory = category;
                categoryView.init(getString(R.string.category), category.getTitle(), category.getLogo(), null, null);
                break;
            case OPERATION_OPTIMIZE:
                dataStr = objData.toString();
                YigeVideoModel model = GsonUtils.getData(dataStr, YigeVideoModel.class);
                mYigePublishVideo.videoModel = model;
                modelView.init(getString(R.string.video_optimized), getString(R.string.model_prefix, model.getTitle()), null, null, null);
                break;
            case OPERATION_PICK_PIC:
                // Replaces the whole picture list with the picker's selection; resetInfo then
                // refreshes the strip.
                mYigePublishVideo.pics = (List<String>) objData;
                mediaView.resetInfo(mYigePublishVideo.pics);
                break;
            case OPERATION_ADD_TAGS:
                dataStr = objData.toString();
                // The tag goes into the tag view first and the post copies its list back, so the
                // post holds exactly the list the view shows.
                mTagsEditView.addTag(dataStr);
                mYigePublishVideo.tags = mTagsEditView.getTags();
                break;
            case OPERATION_INFO_WEB:
                dataStr = objData.toString();
                YigeGoodsInfo goodsInfo = GsonUtils.getData(dataStr, YigeGoodsInfo.class);
                mYigePublishVideo.goodsInfo = goodsInfo;
                mGoodsView.init(mYigePublishVideo.goodsInfo);
                break;
            case OPERATION_SAVE_DRAFT:
                dataStr = objData.toString();
                // Button 1 is the go-home choice. Button 2, stay here, needs no action because the
                // draft is already saved.
                if (TextUtils.equals(dataStr, "DIALOG_BTN_1_CLICK")) {
                    hasDealWithData = true;
                    finish();
                } else if (TextUtils.equals(dataStr, "DIALOG_BTN_2_CLICK")) {

                }
                break;
            case OPERATION_OUT:
                dataStr = objData.toString();
                // Button 1 leaves without saving, and button 2 saves a draft first. Both paths set
                // hasDealWithData (saveToDraft does it on the second), so the finish calls below
                // close the screen instead of reopening this dialog.
                if (TextUtils.equals(dataStr, "DIALOG_BTN_1_CLICK")) {
                    hasDealWithData = true;
                    finish();
                } else if (TextUtils.equals(dataStr, "DIALOG_BTN_2_CLICK")) {

                    saveToDraft();
                    finish();
                }
                break;
        }
    }

    /**
     * Copies a reopened draft into the views. Rows whose field is null keep their defaults from
     * initView, and the tag view is made editable after its tags are set.
     */
    public void initFromYigePublishVideo() {
        mediaView.resetInfo(mYigePublishVideo.pics);
        if (mYigePublishVideo.videoCategory != null) {
            categoryView.init(getString(R.string.category), mYigePublishVideo.videoCategory.getTitle(), mYigePublishVideo.videoCategory.getLogo(), null, null);
        }
        if (mYigePublishVideo.videoModel != null) {
            modelView.init(getString(R.string.video_optimized), getString(R.string.model_prefix, mYigePublishVideo.videoModel.getTitle()), null, null, null);
        }
        if (mYigePublishVideo.goodsInfo != null) {
            mGoodsView.init(mYigePublishVideo.goodsInfo);
        }
        mTagsEditView.setTags(mYigePublishVideo.tags);
        mTagsEditView.setEditable(true);
        mDescView.setText(mYigePublishVideo.desc);
    }

    /**
     * Uploads the cover, the extra pictures and the video in parallel, then posts once. leftMap
     * holds images still pending, and uploadMap collects finished uploads keyed by the path each
     * callback reports. ConcurrentHashMap keeps the callbacks' reads and writes consistent
     * whichever thread they run on. The post is sent by whichever callback finds no images pending
     * and the video uploaded, and only while cancelUpload is false.
     */
    public void publish() {

        // images still to upload, mapped to their remaining retries
        final Map<String, Integer> leftMap = new ConcurrentHashMap<String, Integer>();
        // uploaded local paths mapped to their upload names
        final Map<String, String> uploadMap = new ConcurrentHashMap<String, String>();
        // The cover and each picture start with a retry count of 3. A path listed twice, or a
        // picture equal to the cover, becomes a single key and is uploaded once.
        leftMap.put(mYigePublishVideo.videoCover, 3);
        if (mYigePublishVideo.pics != null) {
            for (String pic : mYigePublishVideo.pics) {
                leftMap.put(pic, 3);
            }
        }


        // Receives the outcome of DataCenter.publishVideo and closes the loading dialog first in
        // every case.
        final Handler handler = new SafeActivityHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                dismissLoading();
                // what 1 is a posted video. A refused or failed post keeps the form and its draft.
                if (msg.what != MSG.MSG_DATA_LOAD_SUCCESS) {
                    ToastUtils.toast(R.string.upload_fail);
                    return;
                }
                // A successful post marks the data as handled and removes the saved draft, so
                // finish closes the screen without the save prompt.
                hasDealWithData = true;
                LocalDataStore.deleteData(mYigePublishVideo);
                ToastUtils.toast(R.string.publish_success);
                finish();
            }
        };

        final AliyunOSS.OnUploadListener imageUploadListener = new AliyunOSS.SimpleUploadListener() {
            @Override
            public void onSuccess(String fileUrl, String filePath, String result) {
                // The image is removed from leftMap before the check, so the last image to finish
                // sees an empty map. The video must also be in uploadMap; if it is not yet, the
                // video callback posts later instead.
                leftMap.remove(filePath);
                uploadMap.put(filePath, fileUrl);
                if (!cancelUpload && leftMap.isEmpty() && uploadMap.containsKey(mYigePublishVideo.videoPath)) {
                    DataCenter.publishVideo(mYigePublishVideo, uploadMap, handler);
                }
            }

            @Override
            public void onFail(String filePath, Exception exception) {
                // Retry trace from 3: successive failures store 2, 1, 0 and -1, each followed by a
                // new upload, so an image gets up to five attempts, and the failure seen at -1
                // drops it. A dropped image is simply missing from uploadMap, and the post can
                // still go ahead.
                Integer retries = leftMap.get(filePath);
                if (retries != null && retries >= 0) {
                    leftMap.put(filePath, (retries - 1));
                    AliyunOSS.uploadImage(new File(filePath), this);
                } else {
                    leftMap.remove(filePath);
                    // Same posting check as in onSuccess, because a dropped image may be the last
                    // one pending.
                    if (!cancelUpload && leftMap.isEmpty() && uploadMap.containsKey(mYigePublishVideo.videoPath)) {
                        DataCenter.publishVideo(mYigePublishVideo, uploadMap, handler);
                    }
                }
            }
        };

        AliyunOSS.uploadVideo(new File(mYigePublishVideo.videoPath), new AliyunOSS.SimpleUploadListener(){
            @Override
            public void onSuccess(String fileUrl, String filePath, String result) {
                uploadMap.put(filePath, fileUrl);
                // Only leftMap is checked here because this callback is the video finishing. If
                // images are still pending, the last image callback posts instead.
                if (!cancelUpload && leftMap.isEmpty()) {
                    DataCenter.publishVideo(mYigePublishVideo, uploadMap, handler);
                }
            }

            @Override
            public void onFail(String filePath, Exception exception) {
                super.onFail(filePath, exception);
                // The video is uploaded again after every failure; unlike the images, no retry
                // count is kept for it.
                AliyunOSS.uploadVideo(new File(mYigePublishVideo.videoPath), this);
            }
        });

        // Image uploads start after the video upload is started, over the keys put in above.
        // Retries only change the counts and do not add keys.
        for (String filePath : leftMap.keySet()) {
            AliyunOSS.uploadImage(new File(filePath), imageUploadListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the base class's simpleFinishOnSuccess with an empty string rather
        // than closing directly.
        simpleFinishOnSuccess("");
    }

    /**
     * Intercepts every close. While hasDealWithData is null, it records OPERATION_OUT, opens the
     * save-draft dialog and leaves the activity open. The dialog answer in onActivitySuccess then
     * calls finish again once the flag is set.
     */
    @Override
    public void finish() {
        if (hasDealWithData == null) {
            operation = OPERATION_OUT;
            Bundle bundle = new Bundle();
            bundle.putString("DIALOT_TYPE", "TYPE_TWO_BTN_V");
            bundle.putString("DIALOG_MESSAGE", getString(R.string.whether_save_to_draft));
            bundle.putString("DIALOG_BTN1_TEXT", getString(R.string.out_no_save));
            bundle.putString("DIALOG_BTN2_TEXT", getString(R.string.save_to_draft));
            IntentUtils.jumpToYigeActivityDialog(this, bundle);
        } else {
            super.finish();
        }

    }

    /**
     * Validates only the description, which must be non-empty and at most 500 characters. Both
     * failures show the same toast and open the keyboard on the field. The current text is also
     * stored into the post.
     */
    public boolean checkData() {

        boolean result = true;
        mYigePublishVideo.desc = mDescView.getText().toString();
        if (TextUtils.isEmpty(mYigePublishVideo.desc) || mYigePublishVideo.desc.length() > 500) {
            ToastUtils.toast(R.string.publish_desc_null);
            mDescView.requestFocus();
            OddUtils.showInputMethod(YigeVideoPublishActivity.this, mDescView);
            result = false;
        }
        return result;
    }

    /**
     * Wraps one row that has a title, a message, an optional icon and an optional toggle image.
     * Clicking the row always flips selected, and for the local-save row that value is written
     * into the post.
     */
    public class SimpleView {
        public View view;
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;
        public ImageView toggleView;
        /**
         * Flipped on every click of the row, even for rows without a toggle image such as category
         * and model.
         */
        public boolean selected = false;

        /**
         * Both are null when the row has no toggle; setToggle then changes only selected.
         */
        private Integer toggleSelectedId;
        private Integer toggleUnSelectedId;


        public SimpleView(View itemView) {
            view = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.message);
            toggleView = (ImageView) itemView.findViewById(R.id.toggle_img);
            iconView = (ImageView) itemView.findViewById(R.id.img);

        }

        /**
         * Called again to refresh a row, as onActivitySuccess does after a choice. An empty or
         * null imageUrl hides the icon, and a null unselectedImageId hides the toggle. A shown
         * toggle starts on the selected image; setToggle switches it to the other one.
         */
        public void init(String title, String desc, String imageUrl, Integer unselectedImageId, Integer selectedImageId) {
            titleView.setText(title);
            descView.setText(desc);
            if (TextUtils.isEmpty(imageUrl)) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                ImageUtils.display(iconView, imageUrl);
            }

            if (unselectedImageId == null) {
                toggleView.setVisibility(View.GONE);
            } else {
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setImageResource(selectedImageId);
            }
            toggleSelectedId = selectedImageId;
            toggleUnSelectedId = unselectedImageId;
        }

        public void setToggle(boolean select) {
            // Only the selected id is checked, because init stores both ids together.
            if (toggleSelectedId != null) {
                toggleView.setImageResource(select ? toggleSelectedId : toggleUnSelectedId);
            }
            this.selected = select;
            // Identity check against the outer field, so only the local-save row writes to the
            // post.
            if (this == localSaveView) {
                mYigePublishVideo.localSave = select;
            }
        }

        public void setOnClickListener(final View.OnClickListener listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer listener runs before the flip, so inside it selected still holds
                    // the old value.
                    listener.onClick(v);
                    setToggle(!selected);
                }
            });
        }
    }


    /**
     * Keeps the media strip: the video cover tile, picture tiles and a trailing add tile. The
     * adapter works on mediaInfos directly, and the strip is laid out horizontally.
     */
    public class MediaView {
        List<GoodsMediaInfo> mediaInfos;
        RecyclerView mRecyclerView;
        GoodsMediaAdapter mediaAdapter;
        GoodsMediaInfo videoinfo;
        GoodsMediaInfo operationInfo;


        public MediaView(RecyclerView recyclerView) {
            mediaInfos = new ArrayList<GoodsMediaInfo>();
            mRecyclerView = recyclerView;

            // Uses the cover path from the post, so mYigePublishVideo must be set before this
            // constructor runs.
            videoinfo = new GoodsMediaInfo(GoodsMediaInfo.TYPE_VIDEO, mYigePublishVideo.videoCover);
            operationInfo = new GoodsMediaInfo(GoodsMediaInfo.TYPE_OPERATION, (R.drawable.icon_publish_addimage));

            init();
        }

        private void init() {

            mediaAdapter = new GoodsMediaAdapter(mRecyclerView.getContext(), mediaInfos, operationInfo);
            mRecyclerView.setAdapter(mediaAdapter.toRecyclerAdapter());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // The cover tile is added before the add tile so the strip starts with the video.
            mediaAdapter.add(videoinfo);
            mediaAdapter.add(operationInfo);
        }

        /**
         * A null list leaves the strip unchanged. Otherwise the cover is put at the top and the
         * new picture tiles are added. checkData then appends the add tile if there is room and
         * the tile is missing.
         */
        public void resetInfo(List<String> picList) {
            if (picList != null) {
                List<GoodsMediaInfo> mediaInfos = new ArrayList<GoodsMediaInfo>();
                for (String path : picList) {
                    mediaInfos.add(new GoodsMediaInfo(GoodsMediaInfo.TYPE_PICTURE, path));
                }
                mediaAdapter.addToTop(videoinfo);
                mediaAdapter.add(mediaInfos);
                mediaAdapter.checkData();
            }

        }

        /**
         * One strip item. TYPE_VIDEO and TYPE_PICTURE carry a file path, while TYPE_OPERATION
         * carries a drawable id and leaves picPath null; the view holder uses that null to pick
         * the image source.
         */
        public class GoodsMediaInfo {

            public static final int TYPE_VIDEO = 0;
            public static final int TYPE_PICTURE = 1;
            public static final int TYPE_OPERATION = 2;

            int type;
            String picPath;
            int picResId;

            public GoodsMediaInfo(int type, String path) {
                this.type = type;
                picPath = path;
            }

            public GoodsMediaInfo(int type, int resId) {
                this.type = type;
                this.picResId = resId;
            }
        }


        /**
         * Every tile uses the same item layout. The add tile is the shared operationInfo instance,
         * and GoodsMediaInfo has no equals override, so contains finds it by identity.
         */
        public class GoodsMediaAdapter extends SimpleAdapter<GoodsMediaInfo> {
            private GoodsMediaInfo operationInfo;

            public GoodsMediaAdapter(Context context, List<GoodsMediaInfo> dataList, GoodsMediaInfo opInfo) {
                super(context, dataList);
                operationInfo = opInfo;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GoodsViewHolder(parent, R.layout.item_video_publis_media_info);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((GoodsViewHolder) holder).init(getItem(position), this);
            }

            /**
             * Removing any tile runs checkData, so deleting a picture from a full strip brings
             * back the add tile.
             */
            @Override
            public void remove(GoodsMediaInfo t) {
                super.remove(t);
                checkData();
            }

            /**
             * Appends the add tile only when getCount() is below 10 and the tile is not already in
             * the list. For example, a count of 10 appends nothing, while 9 without the tile
             * appends it.
             */
            public void checkData() {
                if (getCount() < 10 && !dataList.contains(operationInfo)) {
                    add(operationInfo);
                    notifyDataSetChanged();
                }
            }

            /**
             * Returns only picture paths, in strip order, skipping the cover and the add tile. The
             * result becomes the post's pics or is handed to the image picker.
             */
            public ArrayList<String> getPicList() {
                ArrayList<String> pathList = new ArrayList<String>();
                for (int i = 0; i < getItemCount(); i++) {
                    GoodsMediaInfo goodsMediaInfo = getItem(i);
                    if (goodsMediaInfo != null && goodsMediaInfo.type == GoodsMediaInfo.TYPE_PICTURE) {
                        pathList.add(goodsMediaInfo.picPath);
                    }
                }
                return pathList;
            }

            public class GoodsViewHolder extends SimpleViewHolder<GoodsMediaInfo> {
                ImageView picImg;
                ImageView videoPlayImg;

                public GoodsViewHolder(ViewGroup parent, int layoutId) {
                    super(parent, layoutId);
                    picImg = (ImageView) find(R.id.item_video_image_img);
                    videoPlayImg = (ImageView) find(R.id.item_video_image_play_icon);
                }

                /**
                 * Tiles with a path show a local thumbnail, the add tile shows its drawable, and
                 * only the video tile shows the play icon. The click listener is set on every
                 * bind, so it always refers to the item currently bound.
                 */
                public void init(final GoodsMediaInfo item, final GoodsMediaAdapter mediaAdapter) {
                    if (item.picPath != null) {
                        ImageUtils.displayLocalThumbImage(picImg, item.picPath);
                    } else {
                        ImageUtils.displayResourceImage(picImg, item.picResId);
                    }
                    videoPlayImg.setVisibility(item.type == GoodsMediaInfo.TYPE_VIDEO ? View.VISIBLE : View.GONE);

                    picImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (item.type) {
                                case GoodsMediaInfo.TYPE_PICTURE:
                                    // Tapping a picture removes it at once and rebuilds pics from
                                    // what remains. Taps on the video tile fall through and do
                                    // nothing.
                                    mediaAdapter.remove(item);
                                    mYigePublishVideo.pics = mediaAdapter.getPicList();
                                    break;
                                case GoodsMediaInfo.TYPE_OPERATION:
                                    operation = OPERATION_PICK_PIC;
                                    // The current pictures are passed to the picker. Its result
                                    // returns through onActivitySuccess under OPERATION_PICK_PIC
                                    // and replaces the list.
                                    IntentUtils.jumpToImagePickerActivity(context, mediaAdapter.getPicList());
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows either an empty placeholder or the attached goods card. Tapping anywhere on the block
     * opens the link screen, and the delete icon removes the goods from the post.
     */
    public class GoodsView {
        public View emptyView;
        public View goodsView;
        public ImageView goodsImg;
        public TextView nameView;
        public TextView priceView;
        public TextView linkView;
        public ImageView deleteView;

        public GoodsView(View view) {
            emptyView = view.findViewById(R.id.empty_layout);
            goodsView = view.findViewById(R.id.goods_layout);
            // The detail views are looked up inside goods_layout, not the outer view.
            goodsImg = (ImageView) goodsView.findViewById(R.id.goods_icon);
            nameView = (TextView) goodsView.findViewById(R.id.goods_name);
            priceView = (TextView) goodsView.findViewById(R.id.goods_price);
            linkView = (TextView) goodsView.findViewById(R.id.goods_link);
            deleteView = (ImageView) goodsView.findViewById(R.id.goods_delete);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operation = OPERATION_INFO_WEB;
                    IntentUtils.jumpToYigeAddWebLinkActivity(context);
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is cleared first, then init(null) swaps the card back to the
                    // placeholder.
                    mYigePublishVideo.goodsInfo = null;
                    init(null);
                }
            });
        }

        /**
         * A null argument shows the placeholder and clears the goods image. Otherwise each detail
         * is shown only when it is non-empty.
         */
        public void init(YigeGoodsInfo goodsInfo) {
            if (goodsInfo != null) {

                emptyView.setVisibility(View.GONE);
                goodsView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(goodsInfo.getIcon())) {
                    ImageUtils.display(goodsImg, goodsInfo.getIcon());
                    goodsImg.setVisibility(View.VISIBLE);
                } else {
                    goodsImg.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(goodsInfo.getName())) {
                    nameView.setText(goodsInfo.getName());
                    nameView.setVisibility(View.VISIBLE);
                    // With a name present, the link is a small secondary line (12sp, gray_9).
                    // Without one, it is styled larger (16sp, gray_6) as the main line.
                    linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    linkView.setTextColor(getResources().getColor(R.color.gray_9));
                } else {
                    linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    linkView.setTextColor(getResources().getColor(R.color.gray_6));
                    nameView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(goodsInfo.getPrice())) {
                    priceView.setText(goodsInfo.getPrice());
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(goodsInfo.getLink())) {
                    linkView.setText(goodsInfo.getLink());
                    linkView.setVisibility(View.VISIBLE);
                } else {
                    linkView.setVisibility(View.GONE);
                }
            } else {

                goodsView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                goodsImg.setImageDrawable(null);
            }
        }

    }
}
