/*
 * Starts the pick, capture and crop flows and relays the cropped result back to callers. Each
 * entry point adds its listener to the shared static mCropListeners before starting an activity.
 * setImage, called from CropActivity, notifies every listener and then empties the list. Listeners
 * therefore stay registered across activities until a result with a non-null path arrives, and a
 * listener added twice is called twice.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ArrayAdapter;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.widget.image.scanner.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;

public class PictureTakerUtil
{
	static ArrayList<OnCropFinishListener> mCropListeners = new ArrayList<OnCropFinishListener>();
    public static enum PicSource
    {
        Capture, Media
    }

    public static void openBySystemAPI(final Activity context,final OnCropFinishListener listener)
    {
        // Dialog rows are matched by index: 0 captures, 1 picks from media, and 2 (cancel) falls
        // to default, so it only closes the dialog.
        String[] dialogs = {context.getString(R.string.pick_from_capture),context.getString(R.string.pick_from_media),context.getString(R.string.cancel)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, dialogs);
        AlertDialog.Builder builder = new  AlertDialog.Builder(context); 
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case 0:
                    pickAndCrop(context,PicSource.Capture,listener);
                    break;

                case 1:
                    pickAndCrop(context,PicSource.Media,listener);
                    break;

                default:
                    break;
                }

            }
        });
        builder.create().show();
    }

    public static void openBySelf(Activity context, OnCropFinishListener listener)
    {
    	mCropListeners.add(listener);
    	Intent intent = new Intent(context,ImagePickerActivity.class);
        context.startActivity(intent);
    }

    public static void crop(Activity context, String path, OnCropFinishListener listener)
    {
    	mCropListeners.add(listener);
        Intent intent = new Intent(context, PictureTaker.class);
        // The file goes in as intent data with a fixed action code, while pickAndCrop uses
        // PictureTaker's named constants.
        intent.putExtra("Action", 258);
        intent.setData(Uri.fromFile(new File(path)));
        context.startActivity(intent);
    }

    public static void pickAndCrop(Activity context, PicSource source, OnCropFinishListener listener)
    {
    	mCropListeners.add(listener);
    	
        Intent intent = new Intent(context, PictureTaker.class);
        intent.putExtra("Action", source == PicSource.Capture ? PictureTaker.ACTION_CAPTURE : PictureTaker.ACTION_MEDIA);
        context.startActivity(intent);
    }
    
    public static void setImage(Context context,Bitmap bmp,String path)
    {
    	// A null path returns early and leaves the listeners registered. A null bitmap with a path
    	// clears them without notifying anyone. If a listener throws, the loop stops, the
    	// exception is printed and the list is not cleared.
    	if(path==null)
    		return;
    	 try
    	 {
			if(bmp!=null)
			{
				for(OnCropFinishListener listener:mCropListeners)
				{
					listener.cropFinish(bmp,path);
				}
			}
			mCropListeners.clear();
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    public interface OnCropFinishListener
    {
		public void cropFinish(Bitmap bmp,String localpath);
    }
}
