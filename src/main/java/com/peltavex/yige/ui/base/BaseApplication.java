/*
 * Application base that picks a storage root at startup, makes sure a fixed set of subfolders
 * exists under it and publishes them as static File fields. It also reads the screen size once and
 * initialises DpSpDip2Px. The root is a folder named after app_name on external storage when that
 * is mounted, and the app's private files directory otherwise. The static helpers build per-image
 * file names in the thumbnail folder from a path's hash code.
 */
package com.peltavex.yige.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.utils.DpSpDip2Px;

import java.io.File;

public class BaseApplication extends Application {

    public static File BaseFolder;
    public static File PicStoreFolder;
    public static File PicCacheFolder;
    public static File PicUploadFolder;
    public static File PicThumbFolder;

    public static File DataCacheFolder;
    public static File DataStoreFolder;

    public static File TempletFolder;

    public static File VideoCacheFolder;
    public static File VideoStoreFolder;

    @Override
    public void onCreate() {
        super.onCreate();
        initFolder();
        initScreenSize();
        DpSpDip2Px.init(this);
    }

    public void initFolder(){
        String baseFolderPath;
        //首先创建基本的文件夹
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            baseFolderPath=Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
        } else {
            baseFolderPath=getFilesDir().getAbsolutePath();
        }
        // The fields are assigned first and the folders checked afterwards; code that reads these
        // fields must run after onCreate.
        BaseFolder=new File(baseFolderPath);
        checkFolder(BaseFolder);
        PicStoreFolder=new File(BaseFolder, "Picture");
        PicThumbFolder=new File(BaseFolder, "PicThumb");
        PicCacheFolder=new File(BaseFolder, "PicCache");
        PicUploadFolder=new File(BaseFolder, "PicUpload");

        DataCacheFolder=new File(BaseFolder, "DataCache");
        DataStoreFolder=new File(BaseFolder, "DataStore");

        TempletFolder=new File(BaseFolder, "Templet");

        VideoCacheFolder=new File(BaseFolder, "VideoCache");
        VideoStoreFolder=new File(BaseFolder, "VideoStore");

        checkFolder(PicStoreFolder);
        checkFolder(PicThumbFolder);
        checkFolder(PicCacheFolder);
        checkFolder(PicUploadFolder);


        checkFolder(DataCacheFolder);
        checkFolder(DataStoreFolder);

        checkFolder(TempletFolder);

        checkFolder(VideoCacheFolder);
        checkFolder(VideoStoreFolder);

    }

    /**
     * A path that is missing or held by a plain file is deleted, which does nothing when it is
     * missing, and then created as a directory. An existing directory is left untouched.
     */
    public void checkFolder(File folder){
        if(!isDir(folder)){
            folder.delete();
            folder.mkdirs();
        }
    }

    public boolean isDir(File file){
        if (!file.exists()) {
            return false;
        }
        return file.isDirectory();
    }

    public static boolean TEST=false;
    public static  boolean isNetOk=true;
    public static boolean isNetOk(){

        return isNetOk;
    }




    public static int mScreenWidth;
    public static int mScreenHeight;
    /**
     * Read once at startup, so the values reflect the orientation at that moment and are not
     * updated later.
     */
    public void initScreenSize(){
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * The file name is the hash code of path: for example "a" gives 97.thumb. Negative codes keep
     * their minus sign, and two paths with the same hash share one file.
     */
    public static File getThumbImageFile(String path){
        return new File(YiGeApplication.PicThumbFolder, path.hashCode() + ".thumb");
    }

    /**
     * Same naming as getThumbImageFile with an .info suffix, so an image's thumbnail and its info
     * file sit side by side.
     */
    public static File getInfoFile(String path){
        return new File(YiGeApplication.PicThumbFolder, path.hashCode() + ".info");
    }
}
