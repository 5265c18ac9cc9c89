/*
 * Queries the media store for JPEG and PNG images on a background thread and delivers a map of
 * their file paths to the listener on the main thread. The listener is called from onPostExecute,
 * so it may touch views.
 */
package com.peltavex.yige.ui.widget.image.scanner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScannerTask extends AsyncTask<Void, Void, Map<String, List<String>>>
{
    Context context;
    OnScanCompletedListener listener;

    public ImageScannerTask(Context context, OnScanCompletedListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Map<String, List<String>> result)
    {
        listener.OnScanCompleted(result);
        super.onPostExecute(result);
    }

    @Override
    protected Map<String, List<String>> doInBackground(Void... params)
    {
        List<String> allUrlList = new ArrayList<String>();
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> singleFolderList = new ArrayList<String>();
        
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
        String where = MediaStore.Images.Media.MIME_TYPE + "=? or " 
                + MediaStore.Images.Media.MIME_TYPE + "=?";  
        String [] whereArg = {"image/jpeg", "image/png"};  
        // The sort column has no direction, so SQL's ascending default applies and the
        // oldest-modified image comes first.
        String order = MediaStore.Images.Media.DATE_MODIFIED;  
        Cursor cursor = context.getContentResolver().query(imageUri, null, where, whereArg, order);
        // If the query returns null, the map comes back empty, with no all-paths key.
        if(cursor!=null)
        {
             // Paths grouped by parent folder name; all paths under this class's simple name
             while(cursor.moveToNext())
             {
            	 String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            	 allUrlList.add(path);
            	 // Folders are keyed by name only, so /a/Camera/x.jpg and /b/Camera/y.png share
            	 // the one Camera list.
            	 String folderName =new File(path).getParentFile().getName(); 
            	 if(!map.containsKey(folderName))
            	 {
            		 singleFolderList = new ArrayList<String>();
            		 map.put(folderName, singleFolderList);
            	 }
            	 else
            	 {
            		 singleFolderList = map.get(folderName);
            	 }
            	 singleFolderList.add(path);
             }
             // Because it is put after the loop, this replaces any folder list whose folder has
             // the same name as the class.
             map.put(this.getClass().getSimpleName(), allUrlList);
             cursor.close();
        }
        return map;
    }

    public interface OnScanCompletedListener
    {
        public void OnScanCompleted(Map<String, List<String>> scanMap);
    }
}
