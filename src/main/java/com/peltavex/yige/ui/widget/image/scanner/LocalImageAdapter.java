/*
 * Backs the picker grid with a fixed camera cell at position 0, then one thumbnail per path.
 * getView tags each image cell's view with its path and the ImageView with its position. loadImage
 * shows a thumbnail through Universal Image Loader, using a JPEG copy in PicStoreFolder named by
 * the path's hash code when one exists. After a load from the original file, it writes that copy
 * on ThreadExecutor.
 */
package com.peltavex.yige.ui.widget.image.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.ui.widget.image.pickcrop.ThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LocalImageAdapter extends BaseAdapter
{
    private List<String> data;
    private Context context;
	DisplayImageOptions options;
    
    public LocalImageAdapter(Context context, List<String> data)
    {
        this.data = data;
        this.context = context;
        initImageLoader();
    }

    // One extra leading cell for the camera entry
    @Override
    public int getCount()
    {
        return data.size()+1;
    }

    @Override
    public String getItem(int position)
    {
        // Position p maps to data[p-1], so position 1 gives the first path; getView only calls
        // this for positions above 0.
        return data.get(position-1);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The camera cell is always inflated fresh. Other cells reuse convertView only if it
        // carries a tag, which only image cells get, so a recycled camera cell never shows an
        // image.
        if (position == 0)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_image_picker_item_1st, null);
        } else if (convertView == null||convertView.getTag()==null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_image_picker_item, null);
        }
        ImageView img = (ImageView)convertView.findViewById(R.id.img);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position tag lets the load listener tell the camera cell from image cells.
        img.setTag(position);
        
        if(position==0)
        {
        	img.setImageResource(R.drawable.camara);
        	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else
        {
        	String url = getItem(position);
            convertView.setTag(url);
        	
        	loadImage(img, url);
        }
        return convertView;
    }
    
    public void loadImage(ImageView img,String url)
    {
    	// The cache file is resolved once and shared by the listener and the URL choice below.
    	final File file = getPath(url);
    	final String originalUrl = url;
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener()
		{
			
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				super.onLoadingStarted(imageUri, view);
				// The logo stays as a placeholder until the load completes.
				img.setImageResource(R.drawable.logo);
			}

			@Override
			public void onLoadingComplete(String imageUri, View loadedView, final Bitmap bmp)
			{
				int position = (Integer)img.getTag();
				if(position==0)
				{
					img.setImageResource(R.drawable.camara);
					img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				
				// Cache the decoded thumbnail so later loads can use the stored copy
				if(data.contains(originalUrl)&&!file.exists())
				{
					// The write is queued only when the path is still in the data and no copy
					// exists yet, and it runs off the main thread.
					ThreadExecutor.execute(new Runnable() {
						
						@Override
						public void run() 
						{
							saveToSD(originalUrl, bmp);
						}
					});
				}
			}
		};
        String imgUrl = "file://";
        if(file.exists())
        	imgUrl += file.getAbsolutePath();
        else
        	imgUrl += url;
        ImageLoader.getInstance().displayImage(imgUrl, img, options,listener);
    }
    
	/**
	 * Writes bmp as a JPEG at quality 75 into the cache file. On any exception the partial file is
	 * deleted, and the stream is closed in finally either way.
	 */
	public void saveToSD(String url,Bitmap bmp)
	{
		File path = getPath(url);
		OutputStream ps =null;
		try {
			ps = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, ps);
		} catch (Exception e) {
			path.delete();
		}finally
		{
			try {
				if(ps!=null)
					ps.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
    public File getPath(String url)
    {
		// The folder is created on first use. The file name is the path's decimal hash code, which
		// can start with a minus sign.
		String folder = BaseApplication.PicStoreFolder.getAbsolutePath(); 
		File f = new File(folder);
		if(!f.exists())
		{
			f.mkdirs();
		}
    	return new File(folder,url.hashCode()+"");
    }
	public void initImageLoader()
    {
		DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
		// RGB_565 uses two bytes per pixel instead of four, IN_SAMPLE_INT decodes at an integer
		// sample size, and thumbnails fade in over 100 ms.
		optBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optBuilder.displayer(new FadeInBitmapDisplayer(100));
	    options = optBuilder.build();
    }
}
