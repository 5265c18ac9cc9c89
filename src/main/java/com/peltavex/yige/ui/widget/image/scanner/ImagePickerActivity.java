/*
 * Shows the device's images in a grid and starts a capture or crop from a tap. onCreate starts
 * ImageScannerTask. When the scan completes, the grid gets a LocalImageAdapter over the all-images
 * list, and only then its click listener. Every tap passes cropListener to PictureTakerUtil, so
 * this picker finishes once the crop result is delivered.
 */
package com.peltavex.yige.ui.widget.image.scanner;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.image.pickcrop.PictureTakerUtil;

import java.util.List;
import java.util.Map;

public class ImagePickerActivity extends BaseActivity
{
    GridView gridView;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The first cell opens the camera; the others hold an image path as tag
            if(position==0)
            	PictureTakerUtil.pickAndCrop(ImagePickerActivity.this,PictureTakerUtil.PicSource.Capture,cropListener);
            else
            	PictureTakerUtil.crop(ImagePickerActivity.this, (String)view.getTag(), cropListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        gridView = (GridView) findViewById(R.id.gridview);
        new ImageScannerTask(this, scanCompletedListener).execute();
    }
    
    PictureTakerUtil.OnCropFinishListener cropListener = new PictureTakerUtil.OnCropFinishListener()
    {
        @Override
        public void cropFinish(Bitmap bmp, String localPath)
        {
            // Closing here returns the user past the picker, straight to whatever opened it.
            finish();
        }
    };

    ImageScannerTask.OnScanCompletedListener scanCompletedListener = new ImageScannerTask.OnScanCompletedListener()
    {
        @Override
        public void OnScanCompleted(Map<String, List<String>> scanMap)
        {
            // The key must match the one ImageScannerTask stores the full path list under; the
            // other keys hold per-folder lists.
            gridView.setAdapter(new LocalImageAdapter(ImagePickerActivity.this, scanMap.get(ImageScannerTask.class.getSimpleName())));
            
            gridView.setOnItemClickListener(itemClickListener);
        }
    };
}
