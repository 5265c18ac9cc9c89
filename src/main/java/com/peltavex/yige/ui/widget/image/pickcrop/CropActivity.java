/*
 * Lets the user frame an image inside a circle and saves the circular crop. initView loads the
 * image from the intent's Uri into img and puts an ImageViewAttacher on it for gestures. Once
 * layout has run, onGlobalLayout measures img, computes circleRadius and paints the dimmed cover
 * with a clear hole. Saving runs CropTask, which snapshots the container's drawing, rounds it and
 * writes it to the app's files folder. It then hands the bitmap and path to
 * PictureTakerUtil.setImage and finishes.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.ui.widget.image.attacher.ImageViewAttacher;

public class CropActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener
{
	
	protected int layoutId = R.layout.activity_icon_crop;
	TopBar mTopBar;
	
	ImageView img;
	ImageView cover;
	View container;
	Bitmap sourceBmp;
	private int circleRadius;
	
	ImageViewAttacher attacher;

    int imgWidth;
    int imgHeight;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initView();

		mTopBar = (TopBar)findViewById(R.id.top_bar);
		// The first listener finishes with no result; the second starts the crop.
		mTopBar.setDetail(getString(R.string.crop), getString(R.string.cancel), getString(R.string.ok));
		mTopBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CropActivity.this.cancel(null);
				
			}
			
		},new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CropActivity.this.save(null);
				
			}
		});
    }
    
    protected void initView()
    {
        container = findViewById(R.id.container);
        img = (ImageView) findViewById(R.id.img);
        cover = (ImageView) findViewById(R.id.cover);
        Uri uri = getIntent().getData();
        // The degree read from the file's path is applied as a rotation through the attacher, and
        // the starting zoom is 1.5 times.
        int degree = BitmapUtil.readPictureDegree(uri.getPath());
        sourceBmp = BitmapUtil.getBitmap(this, uri);
        img.setImageBitmap(sourceBmp);
        attacher = new ImageViewAttacher(img, false);
        attacher.rotate(degree);
        attacher.setScale(1.5f);
        // View sizes are not known until layout, so the cover can only be built later, in
        // onGlobalLayout.
        cover.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void save(View view)
    {
        crop(view);
    }
    
    public void cancel(View view)
    {
        finish();
    }
    
    public void rotate(View view)
    {
        attacher.rotate(90);
    }
    
    public void inverse(View view)
    {
        // The old bitmap is recycled only after img shows the new one, so img never draws a
        // recycled bitmap.
        Bitmap temp = sourceBmp;
        sourceBmp = BitmapUtil.inverse(temp);
        img.setImageBitmap(sourceBmp);
        temp.recycle();
        // When the view's rotation is a quarter or three-quarter turn, two 90-degree attacher
        // rotations add a half turn.
        if(img.getRotation()%180!=0)
        {
            rotate(null);
            rotate(null);
        }
    }
    
    public void crop(View view)
    {
    	new CropTask().execute();
    }
    
    class CropTask extends AsyncTask<Void,Void,Object[]>
    {
		@Override
		protected void onPostExecute(Object[] result) 
		{
			PictureTakerUtil.setImage(CropActivity.this, (Bitmap)result[0], (String)result[1]);
			finish();
		}
		@Override
		protected Object[] doInBackground(Void... params) 
		{
			// Dropping the old cache first makes getDrawingCache build a fresh snapshot of what
			// the container draws now.
			container.destroyDrawingCache();
	        container.setDrawingCacheEnabled(true);  
			Bitmap bmp = container.getDrawingCache();
			// The round crop uses a radius one pixel smaller than circleRadius.
			bmp = BitmapUtil.getRoundIcon(bmp,circleRadius-1);
			// A millisecond timestamp gives each crop its own file name in the app's private files
			// folder.
			String path = getFilesDir()+"/"+System.currentTimeMillis();
			path = BitmapUtil.saveBmp(bmp, path);
			return new Object[] {bmp,path};
		}
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(sourceBmp!=null)
        	sourceBmp.recycle();
    }

	/**
	 * Builds a half-size overlay that is black at alpha 127 everywhere, with a CLEAR circle
	 * punched out at its centre. Width, height and radius are halved with integer division. For a
	 * 1080 by 1200 img and a circleRadius of 500, the bitmap is 540 by 600, with a hole of radius
	 * 501/2 = 250 at (270, 300).
	 */
	public Bitmap getCoverBmp() {
		Bitmap bmp = Bitmap.createBitmap(imgWidth / 2, imgHeight / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawARGB(127, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(imgWidth / 4,
				imgHeight / 4,
				(circleRadius + 1) / 2,
				paint);
		return bmp;
	}
	@Override
	public void onGlobalLayout() 
	{
        imgWidth = img.getWidth();
        imgHeight = img.getHeight();
        calRadius();
		// The listener is removed after its first call, so the radius and cover are computed once,
		// from the first measured size.
		cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		cover.setImageBitmap(getCoverBmp());
	}
	private void calRadius() {
		// For a 1080-pixel-wide img and a circle_margin of 40 px, circleRadius = 540 - 40 = 500.
		circleRadius = imgWidth/2 - getResources().getDimensionPixelSize(R.dimen.circle_margin);
	}
}
