/*
 * Drives the system camera, gallery picker, crop screen and video recorder for one Activity, then
 * recompresses what comes back and hands it to listener callbacks. The host Activity must forward
 * its onActivityResult and onRequestPermissionsResult calls here, because each flow only launches
 * an intent or permission request and continues when that result returns under one of this class's
 * request codes. captureImage and selectImage set the shared needCrop and isCaptured flags and the
 * output files, which the later result handling reads to pick the crop step, the file and the
 * listener. captureVideo records to a temporary file, and compressVideo re-encodes it into
 * saveVideoFile before the video listener is told.
 */
package com.dz.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velvono.common.TCallback;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.hw.videoprocessor.VideoProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public final class ImageHelper {
    private static final String TAG = "ImageHelper";
    private static final boolean DEBUG = false;

    /**
     * Request codes that onActivityResult switches on; the host must not reuse these values for
     * its own startActivityForResult calls, or their results would be consumed here.
     */
    private static final int REQUEST_CODE_FROM_PHOTO = 10;
    private static final int REQUEST_CODE_FROM_CAMERA = 11;
    private static final int REQUEST_CODE_CROP_IMAGE = 12;
    private static final int REQUEST_CODE_FROM_VIDEO = 13;

    /**
     * Permission request codes for the video flow; audio is requested first, then camera, and
     * onRequestPermissionsResult uses these codes to continue that chain.
     */
    private static final int REQUEST_RECORD_AUDIO = 88;
    private static final int REQUEST_RECORD_CAMERA = 89;
    private static final int REQUEST_RECORD_VIDEO = 777;

    private static final int MAX_VIDEO_DURATION = 10;//最大录制时长（10秒）
    private static final long MAX_VIDEO_SIZE = 10 * 1024 * 1024L;//最大压缩后的视频大小（10M）
    private static final long MAX_PHOTO_SIZE = 1 * 1024 * 1024L;//最大压缩后头像的大小（1M）
    private static final int MAX_HEAD_HEIGHT = 640;//最大压缩后头像的高度（640）
    private static final int MAX_HEAD_WIDTH = 640;//最大压缩后头像的宽度（640）

    /**
     * Trim window for long recordings; with MAX_VIDEO_DURATION = 10 the end is (10 - 1) * 1000 =
     * 9000 ms, so the kept clip runs from 1 s to 9 s.
     */
    private static final int VIDEO_START_TIME_MS = 1000;
    private static final int VIDEO_END_TIME_MS = (MAX_VIDEO_DURATION - 1) * 1000;

    /**
     * Shared between the start methods and onActivityResult: set when a flow starts and read when
     * its result arrives, so starting a second flow before the first returns overwrites it.
     */
    private boolean needCrop = false;
    /**
     * True for a camera flow and false for a gallery flow; it picks both the crop output file and
     * the listener in doCallbackImageImpl and in the crop result case.
     */
    private boolean isCaptured = false;

    private Activity mActivity;
    private final PermissionHelper permissionHelper;
    private OnImageCaptureListener mImageCaptureListener;
    private OnVideoCaptureListener mVideoCaptureListener;
    private OnImageSelectListener mImageSelectListener;
    /**
     * 相机照片临时存储地址
     */
    private String cameraName;//保存照相图片路径带照片名称
    private File cameraFile;//保存照相图片路径
    /**
     * Content URI of cameraFile, set by createCameraFile and used as the crop input when a
     * captured photo is cropped.
     */
    private Uri cameraUri;
    /**
     * 相机照片裁剪输出地址
     */
    private File cameraCropFile;//裁剪输出路径
    /**
     * 相册选择输出地址
     */
    private String cropName;
    private File cropFile;
    /**
     * 视频存储地址
     */
    private File saveVideoFile;

    /**
     * Chooses the Android 11 and newer paths for video file placement and for re-encoding images
     * before cropping.
     */
    private boolean isAboveVersionR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * The PermissionHelper is built once here against the same Activity and handles the
     * image-capture permission check and the permission results.
     */
    public ImageHelper(Activity activity) {
        Objects.requireNonNull(activity, "param activity is null.");
        this.mActivity = activity;
        permissionHelper = new PermissionHelper(activity);
    }

    /**
     * 拍照回调
     */
    public interface OnImageCaptureListener {
        /**
         * Receives null bitmap, null file and false when the camera is cancelled or permission is
         * refused; when cropping was requested the file is the crop output, otherwise the original
         * camera file.
         */
        void onImageCaptured(Bitmap bitmap, File file, boolean isCropped);
    }

    //拍视频回调
    public interface OnVideoCaptureListener {
        /**
         * Receives the compressed file's URI on success, Uri.EMPTY when the recorder returned no
         * data URI, and null on cancel or refused permission.
         */
        void onVideoCaptured(Uri videoUri);
    }

    /**
     * 选择图片回调
     */
    public interface OnImageSelectListener {
        /**
         * The file is the crop output only when cropped; an uncropped selection always reports a
         * null file even though the picture was written to the crop file.
         */
        void onImageSelected(Bitmap bitmap, File file, boolean isCropped);

        /**
         * Called with the raw picker result before any decoding, both on success and on cancel.
         */
        void onImageSelectedResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * 拍照
     */
    public void captureImage(OnImageCaptureListener listener, boolean needCrop) {
        // Marks this as a camera flow so the later crop result and callbacks use the camera files
        // and the capture listener.
        isCaptured = true;
        this.mImageCaptureListener = listener;
        this.needCrop = needCrop;
        String dateTime = getTime();

        //如果需要裁剪的话，就提前创建裁剪的文件
        if (this.needCrop) {
            // createCropFile returns {File, name}; only the File is kept, and the crop file exists
            // only when cropping was requested.
            cameraCropFile = (File) createCropFile("dzkjCameraCrop" + dateTime)[0];
        }

        // The timestamp suffix keeps successive captures from sharing a file name.
        createCameraFile("dzkjCamera" + dateTime);//创建一个照相生成的原始文件
        // Launches the camera only if the permission check passes; otherwise a later CAMERA grant
        // in onRequestPermissionsResult calls captureImage again, which makes fresh files.
        checkCameraPermission();
    }

    /**
     * 录制视频
     */
    public void captureVideo(OnVideoCaptureListener listener) {
        this.mVideoCaptureListener = listener;
        checkCameraPermissionAndStartVideo();
    }

    /**
     * Each missing permission triggers one request and returns; onRequestPermissionsResult resumes
     * the chain, so recording starts only after both audio and camera are held.
     */
    private void checkCameraPermissionAndStartVideo() {
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(mActivity,
                    REQUEST_RECORD_AUDIO,
                    Manifest.permission.RECORD_AUDIO);
            return;
        }
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(mActivity,
                    REQUEST_RECORD_CAMERA,
                    Manifest.permission.CAMERA);
            return;
        }
        recordVideo();
    }

    //开始录制视频
    private void recordVideo() {
        //调用系统录制视频
        startSystemRecordVideo();
    }

    //调用系统录制视频
    private void startSystemRecordVideo() {
        // Below Android 11 the suffix is empty, so every recording reuses the fixed names
        // tmpVideo.mp4 and saveVideo.mp4.
        String time = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? DateTimeUtils.getTime(System.currentTimeMillis(), "_yyyyMMddHHmmss")
                : "";
        //临时录制的视频存储地址（原始视频路径）
        File file = createVideoFileByAndroidR("tmpVideo" + time + ".mp4");

        //最终保存的视频地址
        saveVideoFile = createVideoFileByAndroidR("saveVideo" + time + ".mp4");

        //调用相机的拍摄视频
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 设置摄像头为前置
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // Requests the front camera through an extra that some camera apps read; recorders that
        // ignore it use their default camera.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // The recorder writes the raw clip to this URI; the compressor later reads from the URI
        // the recorder returns in its result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createUri(file));//设置文件的存储
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 设置视频录制的清晰度为最高
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops after 10 s.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_DURATION);//限制录制时长10s
        mActivity.startActivityForResult(intent, REQUEST_CODE_FROM_VIDEO);
    }

    /**
     * 视频压缩算法
     * maxFileSize/time=x*(1.2) 其中1.2是一个过渡值
     */
    private void compressVideo(Uri inputUri, TCallback<String> callback) {
        // Reads duration and bitrate from the recorded clip; the duration in milliseconds drives
        // the target bitrate below, while the other values are only logged.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mActivity, inputUri);

        String bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        String m_frame = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String playTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String frameCount = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            frameCount = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        }
        LogUtils.DEBUG.e("video_app", "码率=" + bitrate + ", 帧率=" + m_frame + ", 帧数=" + frameCount + ", [w=" + width + ", h=" + height + ", time=" + playTime + "]");

        float precentRate = 1.2f;
        // Example: a duration of "8000" ms gives time = 8.0 s; a missing duration makes parseFloat
        // throw before any processing starts.
        float time = Float.parseFloat(playTime) / 1000;
        float frameRate = Float.parseFloat(bitrate) / 8;
        // For 8 s: 10485760 / 8 = 1310720 bytes per second, times 8 gives calcSize = 10485760 bits
        // per second.
        double maxFileSize = MAX_VIDEO_SIZE / time;//每秒最大数据量，10M/时间（秒）
        long calcSize = (long) maxFileSize * 8;//比特率=每秒数据量×8
        float beiSu = (float) calcSize / precentRate;//除以过渡值
        // 10485760 / 1.2 = 8738133.3, truncated to a target bitrate of 8738133 bits per second,
        // leaving headroom below the 10 MB budget.
        int compressRate = (int) beiSu;
        LogUtils.DEBUG.e("video_app", "计算大小(码率/8×时间-秒)=" + frameRate + "*" + time + "=" + (frameRate * time));
        LogUtils.DEBUG.e("video_app", "压缩后的码率=" + calcSize + ", 压缩后的文件大小=" + ((float) calcSize * time));

        // The re-encode runs inside ThreadUtils.doSync; any exception is only printed, so the
        // callback is skipped and the video listener is not told.
        ThreadUtils.doSync(() -> {
            // 开始压缩
            try {
                VideoProcessor.Processor processor = VideoProcessor.processor(mActivity).input(inputUri)
                        .output(saveVideoFile.getPath());

                //先截取一部分视频
                if (time >= MAX_VIDEO_DURATION - 1) {
                    processor.startTimeMs(VIDEO_START_TIME_MS).endTimeMs(VIDEO_END_TIME_MS);//从1s到9s
                }

                processor.bitrate(compressRate);
                processor.progressListener(progress -> {
                    LogUtils.DEBUG.e("video_progress", "处理进度=" + progress + "=" + NumberUtils.format(progress * 100, 2,
                            true) + "%");
                }).process();
                LogUtils.DEBUG.e("video_app", "333==压缩后的文件实际大小=" + saveVideoFile.length());
                // Only the callback's invocation matters here; its arguments are ignored by the
                // caller in onActivityResult.
                callback.nextStep("", 0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取uri
     */
    private Uri createUri(File file) {
        return AppUtil.createUri(mActivity, file);
    }

    /**
     * 兼容Android R
     */
    private Uri createUriByAndroidR(File file) {
        return AppUtil.createUri(mActivity, file);
    }

    /**
     * 兼容Android R
     */
    private File createVideoFileByAndroidR(String fileName) {
        // On Android 11 and newer videos go to the public Pictures directory; older versions use
        // the directory that FileUtils.getFileDir resolves for this Activity.
        if (isAboveVersionR()) {
            File appDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName);
            return appDir;
        } else {
            return FileUtils.getFileDir(mActivity, fileName);
        }
    }

    private File createImageFileByAndroidR(String fileName) {
        return FileUtils.getFileDir(mActivity, fileName);
    }

    /**
     * 请求相机权限
     */
    private void checkCameraPermission() {
        // The intent is started only when the helper reports the camera permission as held; the
        // result returns under REQUEST_CODE_FROM_CAMERA.
        if (this.permissionHelper.checkCameraPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createUri(cameraFile));
            mActivity.startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
        }
    }

    /**
     * 创建相机拍摄的文件（原始文件）
     */
    private void createCameraFile(String fileName) {
        // An empty name falls back to a fixed base so the file always ends in .jpg.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "dzkjCamera";
        }
        // Stores the name with its .jpg extension, then builds the file and its URI, so cameraFile
        // and cameraUri always point at the same path.
        cameraName = fileName += ".jpg";
        cameraFile = createImageFileByAndroidR(cameraName);
        this.cameraUri = createUri(cameraFile);
    }

    /**
     * 创建裁剪后压缩过的文件，返回文件和文件名
     */
    private Object[] createCropFile(String fileName) {
        // Returns both file and name because selectImage keeps the name while captureImage only
        // needs the file.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "dzkjCrop";
        }
        fileName += ".jpg";
        File file = createImageFileByAndroidR(fileName);
        return new Object[]{file, fileName};
    }

    private void deleteFile(File file) {
        // Skips null and missing files, so the first selectImage call, when cropFile is still
        // null, deletes nothing.
        if (file != null && file.exists()) {
            FileUtils.deleteFile(file.getAbsolutePath());
        }
    }

    private String getTime() {
        // Chooses the timestamp pattern for file names by API level; both patterns start with an
        // underscore so the result appends straight onto a base name.
        return UIUtils.isAPILevelUp30() ? DateTimeUtils.getTimeBy("_HH_mm_ss")
                : DateTimeUtils.getTimeBy("_YYYYMMddHHmmss");
    }

    /**
     * 选择本地图片
     */
    public void selectImage(OnImageSelectListener listener, boolean needCrop) {
        this.isCaptured = false;
        this.mImageSelectListener = listener;
        this.needCrop = needCrop;

        // The previous selection's output is removed before a new timestamped crop file replaces
        // it.
        deleteFile(cropFile);
        String dateTime = getTime();
        Object[] result = createCropFile("dzkjCrop" + dateTime);//创建一个相册选择裁剪生成的新文件
        cropFile = (File) result[0];
        cropName = (String) result[1];

        // Opens the gallery for images only; the chosen item's URI comes back in the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_FROM_PHOTO);
    }

    /**
     * 加载图片
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        // Returns null if the URI cannot be opened or decoded, which downstream code treats as no
        // image: writeAndCompressBitmap then does nothing.
        Bitmap bitmap = null;
        try {
            // The stream is read by BitmapFactory; a decode failure yields null rather than an
            // exception.
            InputStream inputStream = mActivity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 裁剪图片
     *
     * @param outputFile 输出文件存储路径
     */
    private void cropImage(Uri uri, int width, int height, int requestCode, File outputFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //directly to get image from uri and intent.getData
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //**********crop********//
        intent.putExtra("crop", "true");

        //aspect ratio setting
        intent.putExtra("aspectX", width / height);
        // With width and height both 640, aspectX is 640 / 640 = 1, so the crop box is square.
        intent.putExtra("aspectY", 1);
        //result image size
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);

        /*************接收跳转系统裁剪黑边问题*************/
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        /*************接收跳转系统裁剪黑边问题*************/
        Uri imageUri = createUri(outputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//(photo)set path of the image to be saved
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // Grants read and write on the output URI to every activity that can handle the crop
        // intent, so whichever crop app runs can write its result into outputFile.
        List<ResolveInfo> resInfoList = mActivity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            mActivity.grantUriPermission(packageName, imageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // 查看是否有系统裁剪软件
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // The crop result returns under requestCode and is handled by the
            // REQUEST_CODE_CROP_IMAGE case.
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            // With no crop app available the listener gets a null bitmap, with isCropped set to
            // needCrop, so a crop-requesting caller still receives the crop file path.
            doCallbackImageImpl(null, isCaptured, needCrop);
        }
    }

    /**
     * Returns true only for a successful result with one of this class's request codes; all non-OK
     * results return false even when a listener was notified.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        Bitmap bitmap;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FROM_VIDEO://视频回调
                    // A missing intent or data URI skips compression and reports Uri.EMPTY instead
                    // of null.
                    uri = null;
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    if (uri != null) {
                        //压缩视频
                        compressVideo(uri, (result, code, message) -> {
                            // The listener is posted to the UI thread and gets a file URI for
                            // saveVideoFile, not the recorder's URI.
                            mActivity.runOnUiThread(() -> {
                                if (mVideoCaptureListener != null) {
                                    mVideoCaptureListener.onVideoCaptured(Uri.fromFile(saveVideoFile));
                                }
                            });
                        });
                    } else {
                        if (mVideoCaptureListener != null) {
                            mVideoCaptureListener.onVideoCaptured(Uri.EMPTY);
                        }
                    }
                    return true;
                case REQUEST_CODE_FROM_PHOTO://图片回调
                    try {
                        // The raw result is passed on before decoding, so the listener sees it
                        // even if the steps below fail.
                        if (mImageSelectListener != null) {
                            mImageSelectListener.onImageSelectedResult(requestCode, resultCode, intent);
                        }
                        // A null intent or URI throws here and lands in the catch, which reports a
                        // null bitmap.
                        uri = intent.getData();
                        if (uri == null) {
                            throw new NullPointerException("uri is null");
                        }
                        if (needCrop) {
                            //裁剪图片
                            if (isAboveVersionR()) {
                                // On Android 11 and newer the picked image is first re-encoded
                                // into cropFile and the crop screen then reads and writes that
                                // same file.
                                writeAndCompressBitmap(getBitmapFromUri(uri), cropFile, getFileSize(mActivity, uri));
                                uri = createUriByAndroidR(cropFile);
                            }
                            // Any exception from here falls to the catch and produces a
                            // null-bitmap callback with isCropped equal to needCrop.
                            cropImage(uri, MAX_HEAD_WIDTH, MAX_HEAD_HEIGHT, REQUEST_CODE_CROP_IMAGE, cropFile);
                        } else {
                            //不裁剪图片，直接回调
                            bitmap = getBitmapFromUri(uri);
                            // Writes the picture into cropFile; because that file is new and
                            // empty, the skip check in writeAndCompressBitmap fails and the image
                            // is always written, at quality 100 when the source is under 1 MB.
                            writeAndCompressBitmap(bitmap, cropFile, getFileSize(mActivity, uri));
                            doCallbackImageImpl(bitmap, false, false);
                        }
                    } catch (Exception e) {
                        doCallbackImageImpl(null, false, needCrop);
                    }
                    return true;
                case REQUEST_CODE_FROM_CAMERA://图片回调
                    //裁剪图片
                    if (needCrop) {
                        // Starts from the camera file's URI; on Android 11 and newer it is swapped
                        // for the re-encoded crop file below.
                        Uri inputUri = cameraUri;//原输入地址
                        try {
                            if (isAboveVersionR()) {
                                // Passes the camera file's size so the quality is scaled when the
                                // photo is over 1 MB.
                                writeAndCompressBitmap(getBitmapFromUri(cameraUri), cameraCropFile, cameraFile.length());
                                inputUri = createUri(cameraCropFile);
                            }
                            cropImage(inputUri, MAX_HEAD_WIDTH, MAX_HEAD_HEIGHT, REQUEST_CODE_CROP_IMAGE, cameraCropFile);//输出地址
                        } catch (Exception e) {
                            // On failure here only a log line is written and no listener is
                            // called.
                            LogUtils.DEBUG.e(TAG, "裁剪图片异常：" + cameraUri, e);
                        }
                    } else {
                        //不裁剪图片，直接回调
                        try {
                            LogUtils.DEBUG.d(TAG, "拍照的图片不裁剪，直接上!");
                            // Decodes the photo back from cameraFile, which the camera app wrote
                            // through the URI given at launch.
                            Bitmap bitmap1 = getBitmapFromUri(createUri(cameraFile));
                            // 压缩图片一次
                            writeAndCompressBitmap(bitmap1, cameraFile, cameraFile.length());
                            doCallbackImageImpl(bitmap1, true, false);
                        } catch (Exception e) {
                            LogUtils.DEBUG.e(TAG, "生成拍照的图片失败!", e);
                            doCallbackImageImpl(null, true, false);
                        }
                    }
                    return true;
                case REQUEST_CODE_CROP_IMAGE:
                    try {
                        // isCaptured picks which crop output the crop screen wrote to: the camera
                        // one or the gallery one.
                        File file = isCaptured ? cameraCropFile : cropFile;
                        bitmap = getBitmapFromUri(Uri.fromFile(file));
                        //压缩头像
                        if (bitmap != null) {
                            try {
                                // Passes the file's own length, so a crop result over 1 MB is
                                // rewritten at reduced quality and smaller ones are left as
                                // written.
                                writeAndCompressBitmap(bitmap, file, file.length());
                            } catch (Exception e) {
                                LogUtils.DEBUG.e(TAG, "压缩裁剪之后的图片失败!", e);
                            }
                        }
                    } catch (Exception e) {
                        bitmap = null;
                        LogUtils.DEBUG.e(TAG, "生成经过裁剪的图片失败!", e);
                    }
                    // Always reports as cropped, even with a null bitmap, so the listener receives
                    // the crop file path.
                    doCallbackImageImpl(bitmap, isCaptured, true);
                    return true;
                default:
                    return false;
            }
        } else {
            // Non-OK results notify the listener of the matching flow; a cancelled crop has no
            // branch and sends no callback.
            if (requestCode == REQUEST_CODE_FROM_PHOTO) {
                if (mImageSelectListener != null) {
                    mImageSelectListener.onImageSelectedResult(requestCode, resultCode, intent);
                }
            } else if (requestCode == REQUEST_CODE_FROM_CAMERA) {
                if (mImageCaptureListener != null) {
                    mImageCaptureListener.onImageCaptured(null, null, false);
                }
            } else if (requestCode == REQUEST_CODE_FROM_VIDEO) {
                if (mVideoCaptureListener != null) {
                    mVideoCaptureListener.onVideoCaptured(null);
                }
            }
            return false;
        }
    }

    /**
     * 获取图片文件大小
     */
    private long getFileSize(Context context, Uri uri) {
        // Returns 0 when the scheme is neither file nor content or the query finds no row;
        // writeAndCompressBitmap then falls back to the target file's length.
        long size = 0;
        String scheme = uri.getScheme();
        // A URI without a scheme makes getScheme return null, and this call then throws; in the
        // gallery flow that exception is caught by the caller.
        if (scheme.equals("file")) {
            File file = new File(uri.getPath());
            size = file.length();
            LogUtils.DEBUG.i(TAG, "[" + file.getName() + ", " + size + "]");
        } else if (scheme.equals("content")) {
            // Resolves the file path from the DATA column and measures that file rather than
            // reading a size column.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int name_ndx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        String name = cursor.getString(name_ndx);
                        int file_ndx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        String file = cursor.getString(file_ndx);
                        size = new File(file).length();
                        LogUtils.DEBUG.i(TAG, "[" + name + ", " + size + "]");
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 返回图片
     */
    private void doCallbackImageImpl(Bitmap bitmap, boolean isCapture, boolean isCropped) {
        // isCapture routes to the camera listener and files; otherwise the gallery listener is
        // used.
        if (isCapture) {
            captureImageImpl(bitmap, isCropped);
        } else {
            selectImageImpl(bitmap, isCropped);
        }
    }

    /**
     * Returns cameraCropFile when cropped, else cameraFile, matching the file each flow wrote
     * last.
     */
    private void captureImageImpl(Bitmap bitmap, boolean isCropped) {
        if (mImageCaptureListener != null) {
            mImageCaptureListener.onImageCaptured(bitmap, isCropped ? cameraCropFile : cameraFile,
                    isCropped);
        }
    }

    private void selectImageImpl(Bitmap bitmap, boolean isCropped) {
        if (mImageSelectListener != null) {
            mImageSelectListener.onImageSelected(bitmap, isCropped ? cropFile : null, isCropped);
        }
    }

    /**
     * 将bitmap压缩后写入文件，文件大小要小于头像的定制大小1M
     *
     * @param fileSize 尽量传文件的原始大小，为0时取本地文件的大小
     */
    private void writeAndCompressBitmap(Bitmap bitmap, File file, long fileSize) {
        // A null bitmap means nothing is decoded, so nothing is written and the file is left as it
        // was.
        if (bitmap == null) {
            return;
        }
        // Creates the target so file.length() below is defined; a creation failure is only logged.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.DEBUG.e(TAG, "writeAndCompressBitmap=>>" + e.getMessage());
            }
        }
        //文件已小于1M且本地文件不为空时，不再压缩回写
        if (!(fileSize > 0 && fileSize < MAX_PHOTO_SIZE && file.length() > 0)) {
            //压缩写入
            int percent;//压缩后的质量（0-100%）
            // When the caller passes 0, the current length of the target file is used; an empty
            // new file then gives 0 and quality 100.
            if (fileSize == 0) {
                fileSize = file.length();//兼容没有传入原始文件大小的情况
            }
            if (fileSize > MAX_PHOTO_SIZE) {//文件大于1M的时候，按比例降低质量
                // Example: a 3145728-byte source gives 100 * 1048576 / 3145728 = 33, so quality
                // drops to 33 percent.
                percent = (int) (100L * MAX_PHOTO_SIZE / fileSize);//质量=100*1048576L/fileSize
            } else {//文件不大于1M的时候，不降低质量
                percent = 100;
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // The whole JPEG is built in memory first, so the file is only opened for writing once
            // encoding has finished.
            bitmap.compress(Bitmap.CompressFormat.JPEG, percent, bs);
            byte[] bytes = bs.toByteArray();
            int size = bytes.length;
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream truncates the file, so the previous contents are replaced by
                // the new bytes.
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes, 0, size);
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.DEBUG.e(TAG, "writeAndCompressBitmap=>>e=" + e.getMessage());
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.DEBUG.e(TAG, "writeAndCompressBitmap=>>e1=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * PermissionHelper turns the raw arrays into per-permission results and calls the lambda once
     * per result; the branches below test the outer requestCode.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // result: 0 已授权，-1 被拒绝，1022 被拒绝且不再询问
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, (requestCode1, result, permission) -> {
            // Audio granted continues to the camera request or straight to recording; a plain
            // denial (-1) reports null, while 1022 sends no callback in this branch.
            if (requestCode == REQUEST_RECORD_AUDIO) {
                if (result == 0 && Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    // 获取录音权限成功
                    // 再获取相机权限
                    if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
                        PermissionUtils.requestPermissions(mActivity,
                                REQUEST_RECORD_CAMERA,
                                Manifest.permission.CAMERA);
                    } else {
                        recordVideo();//开始录制
                    }
                } else if (result == -1 && Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    // 获取录音权限失败
                    if (mVideoCaptureListener != null) {
                        mVideoCaptureListener.onVideoCaptured(null);
                    }
                }
            } else if (requestCode == REQUEST_RECORD_CAMERA) {
                // Camera granted completes the chain and starts recording; a plain denial reports
                // null to the video listener.
                if (result == 0 && Manifest.permission.CAMERA.equals(permission)) {
                    recordVideo();//开始录制
                } else if (result == -1 && Manifest.permission.CAMERA.equals(permission)) {
                    // 获取相机权限失败
                    if (mVideoCaptureListener != null) {
                        mVideoCaptureListener.onVideoCaptured(null);
                    }
                }
            } else if (result == 0 && Manifest.permission.CAMERA.equals(permission)) {
                // For any other request code, a CAMERA grant restarts the photo flow with the
                // listener and crop choice already stored.
                captureImage(mImageCaptureListener, needCrop);
            } else if (result == 0
                    && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                // A storage grant reruns the gallery flow, which makes a new crop file and opens
                // the picker again.
                selectImage(mImageSelectListener, needCrop);
            } else if (result == 1022
                    || result == -1) {
                // 拍照回调
                if (mImageCaptureListener != null) {
                    // A denial under any other request code is always reported to the capture
                    // listener, even when the gallery flow made the request.
                    mImageCaptureListener.onImageCaptured(null, null, false);
                }
            }
        });
    }

    /**
     * Clears the Activity reference; call it only when no result is pending, since every launch
     * and result path goes through mActivity.
     */
    public void release() {
        mActivity = null;
    }
}
