/*
 * Queries a MediaStore content URI on a background thread, newest modification first, and turns
 * each row into a bean through the abstract getCursorBean that a subclass supplies. Valid beans go
 * into one list of all rows and are also grouped by the name of the folder holding the file. The
 * finished map is passed to the listener on the main thread.
 */
package com.peltavex.yige.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MediaScannerTask extends AsyncTask<Void, Void, Map<String, List<MediaScannerTask.CursorBean>>> {

    Context context;
    Uri uri;
    OnScanCompletedListener listener;
    public MediaScannerTask(Context context, Uri uri, OnScanCompletedListener listener){
        this.context = context;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Map<String, List<CursorBean>> result) {
        // Runs on the main thread after doInBackground; with a null listener the result is
        // dropped.
        if(listener != null) {
            listener.OnScanCompleted(result);
        }
    }

    @Override
    protected Map<String, List<MediaScannerTask.CursorBean>> doInBackground(Void... params) {
        List<CursorBean> allUrlList = new ArrayList<CursorBean>();
        Map<String, List<MediaScannerTask.CursorBean>> map = new HashMap<String, List<MediaScannerTask.CursorBean>>();
        List<CursorBean> urlList = new ArrayList<CursorBean>();
        String order = MediaColumns.DATE_MODIFIED + " DESC";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, order);
        // With no cursor the result is an empty map, without even the all-rows entry.
        if(cursor != null) {
            // position before the first row so moveToNext() visits every row
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                CursorBean bean = getCursorBean(cursor);
                // Rows whose bean is null or reports isValid false are left out of both lists.
                if (bean != null && bean.isValid()) {
                    allUrlList.add(bean);
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaColumns.DATA));
                    if (!TextUtils.isEmpty(path)) {
                        File parentFile = new File(path).getParentFile();
                        // Keyed by the folder's own name only, so /a/Camera/x.mp4 and
                        // /b/Camera/y.mp4 share one "Camera" list; rows arrive newest first, so
                        // each list keeps that order.
                        String parentName = parentFile.getName();
                        List<MediaScannerTask.CursorBean> singleFolderList;
                        if (!map.containsKey(parentName)) {
                            singleFolderList = new ArrayList<MediaScannerTask.CursorBean>();
                            map.put(parentName, singleFolderList);
                        } else {
                            singleFolderList = map.get(parentName);
                        }
                        singleFolderList.add(bean);
                    }
                }
            }
            // The all-rows list is stored under the runtime class's simple name, e.g.
            // "VideoScannerTask" for that subclass.
            map.put(getClass().getSimpleName(), allUrlList);
            cursor.close();
        }
        return map;
    }

    public static interface OnScanCompletedListener{
        public void OnScanCompleted(final Map<String, List<MediaScannerTask.CursorBean>> map);
    }

    public static class CursorBean{
        /**
         * The default accepts every row; subclasses override it to reject incomplete ones.
         */
        public boolean isValid() {
            return true;
        }

        /**
         * Picks the getter from the column's stored type and returns the value through an
         * unchecked cast to whatever T the caller assigns it to. A NULL column matches no case and
         * yields null.
         */
        public final <T> T get(Cursor cursor, String columnName){
            Object o = null;

            int columnIndex = cursor.getColumnIndex(columnName);
            switch (cursor.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_STRING:
                    o = cursor.getString(columnIndex);
                    if (o == null) {
                        o = "";
                    }
                    break;

                case Cursor.FIELD_TYPE_INTEGER:
                    o = cursor.getInt(columnIndex);
                    if (o == null) {
                        o = 0;
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    o = cursor.getFloat(columnIndex);
                    if (o == null) {
                        o = 0;
                    }
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    o = cursor.getBlob(columnIndex);
                    if (o == null) {
                        o = 0;
                    }
                    break;
            }

            return (T) o;
        }
    }

    public abstract CursorBean getCursorBean(Cursor cursor);
}
