/*
 * Uploads files to an OSS bucket through one client that init builds from assets/oss.properties.
 * Each upload picks a folder and names the object with a random UUID plus the file's extension.
 * The listener then receives the object name, the local path and the public URL. init must run
 * before any upload, since upload uses the static client and bucket.
 */
package com.peltavex.yige.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

/**
 * 上传文件到阿里云 OSS。endpoint、bucket 和密钥读自 assets/oss.properties。
 * 回调在 OSS 的工作线程中执行。
 */
public class AliyunOSS {

    /**
     * Shared by all uploads; null until init has run.
     */
    static OSSClient oss;
    static String bucket;

    public static void init(Context context) {
        Properties p = new Properties();
        try {
            InputStream in = context.getAssets().open("oss.properties");
            p.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bucket = p.getProperty("bucket");
        String endpoint = p.getProperty("endpoint");
        // 自有域名也把 bucket 放在路径中：endpoint/bucket/object
        ClientConfiguration conf = new ClientConfiguration();
        conf.setCustomCnameExcludeList(Collections.singletonList(endpoint));
        conf.setPathStyleAccessEnable(true);
        oss = new OSSClient(context.getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider(p.getProperty("accessKeyId"), p.getProperty("accessKeySecret")), conf);
    }

    /**
     * 上传压缩过的图片（ImageUtils.getUploadImageFile），回调中仍报原路径
     */
    public static void uploadImage(File file, OnUploadListener listener) {
        // The compressed file is the one sent, and its extension names the object. The listener
        // still sees the original path, so callers can match results to their own files.
        upload("image", ImageUtils.getUploadImageFile(file.getPath()), file, listener);
    }

    public static void uploadVideo(File file, OnUploadListener listener) {
        upload("video", file, file, listener);
    }

    public static void uploadLogo(File file, OnUploadListener listener) {
        upload("logo", file, file, listener);
    }

    /**
     * The object name is folder/random id plus the uploaded file's extension. onSuccess gets that
     * name, the caller's path and the object's URL.
     */
    static void upload(String folder, File uploadFile, File file, final OnUploadListener listener) {
        final String path = file.getPath();
        String name = uploadFile.getName();
        int dot = name.lastIndexOf('.');
        // Example: folder video and upload file clip.mp4 give video/ plus a random UUID plus .mp4.
        // A name without a dot gets no extension.
        final String objectName = folder + "/" + UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "");
        PutObjectRequest request = new PutObjectRequest(bucket, objectName, uploadFile.getAbsolutePath());
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Any UI update made from this listener must be posted to the main thread.
                listener.onSuccess(objectName, path, oss.presignPublicObjectURL(bucket, objectName));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Exactly one exception is passed: the client-side one if present, otherwise the
                // service one.
                listener.onFail(path, clientException != null ? clientException : serviceException);
            }
        });
    }

    public interface OnUploadListener {
        void onSuccess(String uploadName, String localFilePath, String result);

        void onFail(String localFilePath, Exception exception);
    }

    /**
     * Base listener for callers that care about only one outcome. Success is ignored and failures
     * are logged with the path.
     */
    public static class SimpleUploadListener implements OnUploadListener {
        @Override
        public void onSuccess(String uploadName, String localFilePath, String result) {
        }

        @Override
        public void onFail(String localFilePath, Exception exception) {
            LogUtil.e("AliyunOSS", localFilePath, exception.getMessage());
        }
    }
}
