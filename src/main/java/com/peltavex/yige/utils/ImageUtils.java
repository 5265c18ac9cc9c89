/*
 * Shows images in ImageViews and converts bitmaps for upload, storage and sharing. SimpleImageView
 * instances get the parsed URI directly. Any other ImageView is loaded through the Universal Image
 * Loader singleton, which init must configure before display on that path or displayBlur is used.
 * The local, asset, content and resource helpers add a URI scheme and then call display. The
 * thumbnail helpers shrink images by decode sampling or by canvas scaling, and lower JPEG quality
 * to fit a byte limit. getCacheBitmapFromFresco returns a copy of a bitmap from Fresco's memory
 * cache.
 */
package com.peltavex.yige.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.ui.widget.SimpleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * Longest side, in pixels, of share thumbnails built by getShareThumbBitmapBytes.
     */
    public static final int SHARE_IMAGE_SIZE = 256;
    /**
     * 32 * 1024 = 32768 bytes, which matches getThumbBitmap(Bitmap, 256)'s limit of 256 * 256 / 2.
     */
    public static final int SHARE_BYTE_LIMIT = 32 * 1024;

    /**
     * Must run before any ImageLoader display call, because the Universal Image Loader singleton
     * refuses to display before it is initialised; the one placeholder covers loading, empty URI
     * and failure.
     */
    public static void init(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.global_work_default)
                .showImageForEmptyUri(R.drawable.global_work_default)
                .showImageOnFail(R.drawable.global_work_default)
                .considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(500)).build();
        // The thread priority is NORM_PRIORITY - 2, which is 3. LIFO order loads the most recently
        // requested images first, for example while a list is scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(10 * 1024 * 1024) // 10 Mb
                .diskCache(new UnlimitedDiskCache(BaseApplication.PicCacheFolder))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Every callback is empty, so anonymous subclasses override only the events they need.
     */
    public static class SimpleImageLoadingListener implements
            ImageLoadingListener {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bmp) {
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }

    }

    /**
     * display the image at the url
     *
     * @param imageView target view
     * @param uri       image uri
     */
    public static void display(final ImageView imageView, String uri) {
        // A null or empty uri returns without touching the view, so the view keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(uri)) {
            // SimpleImageView instances load through their own setImageURI. Every other ImageView
            // uses the loader defaults set in init.
            if (imageView instanceof SimpleImageView) {
                SimpleImageView simpleImageView = (SimpleImageView) imageView;
                imageView.setImageURI(Uri.parse(uri));
            } else {
                ImageLoader.getInstance().displayImage(uri, imageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
            }
        }
    }

    public static void displayLocalImage(final ImageView imageView, String local) {
        if (!local.startsWith("file://")) {
            local = "file://" + local;
        }
        display(imageView, local);
    }

    /**
     * Uses the thumbnail from getThumbImageFile only if that file exists on disk; otherwise it
     * uses the original path. Both go through displayLocalImage.
     */
    public static void displayLocalThumbImage(final ImageView imageView, String local) {
        String thumbPath = YiGeApplication.getThumbImageFile(local).getAbsolutePath();
        File thumbFile = new File(thumbPath);
        if (thumbFile.exists()) {
            displayLocalImage(imageView, thumbPath);
        } else {
            displayLocalImage(imageView, local);
        }
    }

    public static void displayAssetImage(final ImageView imageView,
                                         String local) {
        if (!local.startsWith("asset://")) {
            local = "asset://" + local;
        }
        display(imageView, local);
    }

    public static void displayContentImage(final ImageView imageView,
                                           String local) {
        if (!local.startsWith("content://")) {
            local = "content://" + local;
        }
        display(imageView, local);
    }

    public static void displayResourceImage(final ImageView imageView,
                                             int resId) {
        display(imageView, "res://" + YiGeApplication.packageName + "/" + resId);
    }

    /**
     * Encodes as PNG or as JPEG at quality 90, overwriting any existing file. It returns true only
     * if the stream opened and closed without an IOException. A null bitmap or file only logs and
     * returns false.
     */
    public static boolean storeImage(Bitmap bitmap, File pictureFile,
                                     boolean png) {
        boolean isSuccess = false;
        if (pictureFile != null && bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                bitmap.compress(png ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                isSuccess = true;
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        } else {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
        }
        return isSuccess;
    }

    /**
     * The blur factor is the first vararg, or 4 when none is given. The loader first shows the
     * plain image, then the listener replaces it with a blurred copy.
     */
    public static void displayBlur(final ImageView img, final String uri, int... scales) {
        final int scale;
        if (scales == null || scales.length == 0) {
            scale = 4;
        } else {
            scale = scales[0];
        }
        ImageLoader.getInstance().displayImage(uri, img,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // downscale first so the blur is cheaper and softer
                        Bitmap scaledBitmap = Bitmap.createBitmap(
                                loadedImage.getWidth() / scale,
                                loadedImage.getHeight() / scale,
                                Bitmap.Config.ARGB_8888);

                        // Scaling the canvas by 1/scale lets the full bitmap, drawn at the origin,
                        // fill the smaller target. For example, 800x600 with scale 4 gives
                        // 200x150; integer division truncates odd sizes.
                        Canvas canvas = new Canvas(scaledBitmap);
                        canvas.scale(1 / (float) scale, 1 / (float) scale);
                        Paint paint = new Paint();
                        canvas.drawBitmap(loadedImage, 0, 0, paint);
                        // The result of FastBlur.doBlur replaces the image the loader just set.
                        scaledBitmap = FastBlur.doBlur(scaledBitmap, 5, true);
                        img.setImageBitmap(scaledBitmap);
                    }
                });
    }

    /**
     * The upload copy is cached in PicUploadFolder under the decimal hashCode of the path, and a
     * file already there is reused. Otherwise an 800-pixel-bounded JPEG is written, and if that
     * write fails the original file is returned.
     */
    public static File getUploadImageFile(String originalPath) {
        File uploadfile = new File(YiGeApplication.PicUploadFolder,
                originalPath.hashCode() + "");
        if (!uploadfile.exists()) {
            boolean saved = ImageUtils.storeImage(ImageUtils.getThumbBitmap(
                    originalPath, 800), uploadfile, false);
            if (!saved) {
                uploadfile = new File(originalPath);
            }
        }
        return uploadfile;
    }

    /**
     * The first decode reads only the dimensions. The sample size is the larger of the two ceiling
     * ratios: 3000x2000 with 800 gives max(ceil(3.75), ceil(2.5)) = 4. The decoder may round the
     * sample size down to a power of two, and any exception yields null.
     */
    public static Bitmap getThumbBitmap(String imagePath, int expectSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, option);
            int bWidth = option.outWidth;
            int bHeight = option.outHeight;

            int sampleSize = (int) Math.max(
                    Math.ceil(bWidth * 1.0f / expectSize),
                    Math.ceil(bHeight * 1.0f / expectSize));
            option.inJustDecodeBounds = false;
            option.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(imagePath, option);
        } catch (Exception e) {
        }
        return bitmap;
    }

    // 将Bitmap转换成字节数据
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // Uses a default JPEG quality of 80.
        return Bitmap2Bytes(bm, 80);
    }

    // 将Bitmap转换成字节数据
    public static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Output is always JPEG, so any transparency in bm is lost.
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    public static Bitmap getThumbBitmap(Bitmap bitmap, int expectSize) {
        // The byte limit is expectSize squared over two, for example 256 gives 32768 bytes. The
        // resulting JPEG bytes are decoded back into a new Bitmap.
        byte[] imageData = getThumbBitmapBytes(bitmap, expectSize,
                expectSize * expectSize / 2);
        return BitmapFactory
                .decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Returns null for a null bitmap. Data under limitByte is returned as the quality-80 JPEG
     * without resizing; otherwise the longest side is scaled to expectWidth before encoding.
     */
    public static byte[] getThumbBitmapBytes(Bitmap bitmap, int expectWidth, int limitByte) {
        if (bitmap == null) {
            return null;
        }
        byte[] imageData = Bitmap2Bytes(bitmap);
        if (imageData.length < limitByte) {
            return imageData;
        }
        int dh = bitmap.getHeight();
        int dw = bitmap.getWidth();
        // The longer side is mapped to expectWidth, so 1024x768 with 256 gives a ratio of 4 and a
        // 256x192 result.
        float scaleRat = Math.max(dw, dh) / (expectWidth + 0.0f);
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        Bitmap cbitmap = Bitmap.createBitmap(
                (int) (bitmap.getWidth() / scaleRat),
                (int) (bitmap.getHeight() / scaleRat), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cbitmap);
        canvas.scale(1 / scaleRat, 1 / scaleRat);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // lower the JPEG quality until the data fits the byte limit
        int quality = 80;
        imageData = Bitmap2Bytes(cbitmap, quality);
        // Quality drops in steps of 10 (80, 70, 60 and so on) until the encoded size is no larger
        // than limitByte.
        while (imageData.length > limitByte) {
            quality -= 10;
            imageData = Bitmap2Bytes(cbitmap, quality);
        }
        // Only the intermediate bitmap is recycled; the caller's bitmap is left intact.
        cbitmap.recycle();
        return imageData;
    }

    public static byte[] getShareThumbBitmapBytes(Bitmap bitmap) {
        return getThumbBitmapBytes(bitmap, SHARE_IMAGE_SIZE, SHARE_BYTE_LIMIT);
    }

    public static Bitmap getBitmap(byte[] imageData) {
        // Returns the bitmap decoded from the whole array.
        return BitmapFactory
                .decodeByteArray(imageData, 0, imageData.length);
    }

    //    从fresco取出bitmap
    public static Bitmap getCacheBitmapFromFresco(String imagePathUrl) {
        // Looks only in the in-memory bitmap cache, with no disk or network fetch. It returns null
        // on a miss, for a non-static image, or on any exception.
        Bitmap cacheBitmap = null;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Built as SimpleDraweeView.setImageURI builds it, so the cache key is the one a shown
        // image is cached under.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePathUrl))
                .setRotationOptions(RotationOptions.autoRotateAtRenderTime()).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);
        CloseableReference<CloseableImage> imageReference = null;
        try {
            // A bitmap-cache-only fetch finishes right away, so the result is read without
            // waiting; null here means the image was not cached.
            imageReference = dataSource.getResult();
            if (imageReference != null) {
                CloseableImage image = imageReference.get();
                if (image instanceof CloseableStaticBitmap) {
                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                    // copy the underlying Bitmap, since the cache may recycle it once the reference
                    // below is closed
                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                    cacheBitmap = bitmap.copy(bitmap.getConfig(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing both the data source and the reference releases the cache's hold, while the
            // copy made above stays usable by the caller.
            if (dataSource != null) {
                dataSource.close();
            }
            if (imageReference != null) {
                CloseableReference.closeSafely(imageReference);
            }
        }
        return cacheBitmap;
    }

}
