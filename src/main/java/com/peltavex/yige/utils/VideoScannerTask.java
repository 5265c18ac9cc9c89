/*
 * Scans external video media through MediaScannerTask, turning each row into a VideoBean of path,
 * name, duration and size.
 */
package com.peltavex.yige.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

public class VideoScannerTask extends MediaScannerTask {

    public VideoScannerTask(Context context, OnScanCompletedListener listener) {
        super(context, Video.Media.EXTERNAL_CONTENT_URI,listener);
    }

    @Override
    public CursorBean getCursorBean(Cursor cursor) {
        VideoBean bean = null;
        // Any exception while reading columns gives null, so the base task skips that row.
        try{
            bean = new VideoBean(cursor);
        }catch(Exception e){

        }
        return bean;
    }

    /**
     * An inner class, so each instance holds a reference to its task.
     */
    public class VideoBean extends MediaScannerTask.CursorBean{

        public int duration;
        public String path;
        public String name;
        public long size;
        public int width;
        public int height;

        public VideoBean(Cursor cursor) {
            this.path = get(cursor, MediaColumns.DATA);
            this.name = get(cursor, MediaColumns.DISPLAY_NAME);
            // A NULL duration makes get return null, which fails unboxing into int and drops the
            // row through the catch in getCursorBean.
            this.duration = get(cursor, VideoColumns.DURATION);
            this.size = cursor.getLong(cursor.getColumnIndex(MediaColumns.SIZE));
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(path);
        }
    }

}
