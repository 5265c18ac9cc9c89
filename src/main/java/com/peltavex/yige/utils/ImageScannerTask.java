/*
 * Builds one ImageBean per cursor row of the external image store, taking file path, display name
 * and size, and hands that store's URI and the listener to MediaScannerTask.
 */
package com.peltavex.yige.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

/**
 * Scans the external image store.
 */
public class ImageScannerTask extends MediaScannerTask {

    public ImageScannerTask(Context context, OnScanCompletedListener listener) {
        super(context, Images.Media.EXTERNAL_CONTENT_URI, listener);
    }

    @Override
    public CursorBean getCursorBean(Cursor cursor) {
        // A row that throws while being read yields null instead of a bean.
        ImageBean bean = null;
        try {
            bean = new ImageBean(cursor);
        } catch (Exception e) {

        }
        return bean;
    }

    public static class ImageBean extends MediaScannerTask.CursorBean {

        public String path;
        public String name;
        public int size;

        public ImageBean() {
        }

        public ImageBean(Cursor cursor) {
            this.path = get(cursor, MediaColumns.DATA);
            this.name = get(cursor, MediaColumns.DISPLAY_NAME);
            this.size = get(cursor, MediaColumns.SIZE);
        }

        @Override
        public boolean isValid() {
            // A row without a file path is reported as not valid.
            return !TextUtils.isEmpty(path);
        }
    }
}
