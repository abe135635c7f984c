/*
 * Answers WebView file-upload requests: a dialog offers the choices, ImageHelper picks an image,
 * records a video or captures a photo, and the resulting URIs go back to WebView's ValueCallback.
 * onShowFileChooserImpl serves callbacks that take an array of URIs and openFileChooserImpl serves
 * callbacks that take a single URI, through toChoosePhotoList and toChoosePhoto respectively. The
 * host activity must forward onActivityResult and onRequestPermissionsResult so ImageHelper can
 * complete a pick. The isSelected flag is shared between a dialog's item and dismiss listeners,
 * and an optional Callback is told RESULT_CANCEL when some picks yield nothing.
 */
package com.dz.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.dz.app.R;
import com.dz.app.widget.dialog.CommonDialog;
import com.velvono.common.Callback;
import com.velvono.util.LogUtils;

import java.io.File;

public final class FileChooserHelper {
  private final Context mContext;
  private final ImageHelper mImageHelper;
  private static final int TYPE_SELECT_PHOTO = 0;
  private static final int TYPE_SELECT_VIDEO = 2;
  /**
   * Set to true once an item is tapped, so the dismissal that follows does not also deliver null;
   * it is reset when each chooser starts and after each dismissal.
   */
  private boolean isSelected = false;

  public void setErrorSelectedCallback(Callback callback){
    mCallback= callback;
  }

  /**
   * Optional listener that may stay null, so each use checks it first.
   */
  private Callback mCallback;
  public FileChooserHelper(Activity context) {
    mContext = context;
    mImageHelper = new ImageHelper(context);
  }

  /**
   * Converts a picker result into the URI array WebView expects. With RESULT_OK and data, each
   * ClipData item becomes one entry, and then a non-null data string replaces that array with a
   * single entry; any other result delivers null. E.g. three clip items and no data string give a
   * three-element array.
   */
  @TargetApi(21)
  private void onActivityResultAboveL(ValueCallback<Uri[]> mUploadMsg,
                        int requestCode, int resultCode, Intent data) {
    Uri[] results = null;
    if (resultCode == Activity.RESULT_OK) {
      if (data != null) {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        if (dataString != null)
          results = new Uri[]{Uri.parse(dataString)};
      }
    }
    if(mUploadMsg!=null){
      mUploadMsg.onReceiveValue(results);
    }
  }

  // 单个文件回调
  private void toChoosePhoto(final ValueCallback<Uri> uploadMsg, int selector) {
    // Selector 0 picks an existing image, 2 records video, and any other value, such as dialog
    // item 1, captures a photo.
    if (selector == TYPE_SELECT_PHOTO) {
        // Only onImageSelectedResult acts; the bitmap callback is empty, so the URI comes straight
        // from the result intent.
        mImageHelper.selectImage(new ImageHelper.OnImageSelectListener() {
          @Override
          public void onImageSelected(Bitmap bitmap, File imageFile, boolean fromCaptureImage) {

          }

          @Override
          public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
            Uri results = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
              results = data.getData();
            }
            if(uploadMsg!=null){
                uploadMsg.onReceiveValue(results);
            }
            if(results==null&&mCallback!=null){
              mCallback.nextStep(Constant.RESULT_CANCEL,"cancel option.");
            }
          }
        }, false);
    } else if (selector == TYPE_SELECT_VIDEO)
      mImageHelper.captureVideo(new ImageHelper.OnVideoCaptureListener() {
        @Override
        public void onVideoCaptured(Uri videoUri) {
          if(uploadMsg!=null){
            // A missing video is delivered as Uri.EMPTY rather than null, and this branch never
            // notifies mCallback.
            uploadMsg.onReceiveValue(videoUri == null ? Uri.EMPTY : videoUri);
          }
        }
      });
    else
        mImageHelper.captureImage((bitmap, imageFile, fromCaptureImage) -> {
          if(uploadMsg!=null){
              // The captured file is turned into a URI through AppUtil.createUri; with no file,
              // null is delivered and the cancel notice below fires.
              uploadMsg.onReceiveValue(imageFile!=null ? AppUtil.createUri(mContext, imageFile) : null);
          }

          if(imageFile==null&&mCallback!=null){
              mCallback.nextStep(Constant.RESULT_CANCEL,"cancel option.");
          }
        }, false);
  }


  // 多文件回调
  private void toChoosePhotoList(final  ValueCallback<Uri[]> uploadMsg, int selector) {
    // Same selector mapping as toChoosePhoto, but every result is delivered as an array or null.
    if (selector == TYPE_SELECT_PHOTO) {
        mImageHelper.selectImage(new ImageHelper.OnImageSelectListener() {
          @Override
          public void onImageSelected(Bitmap bitmap, File imageFile, boolean fromCaptureImage) {

          }

          @Override
          public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
            // Decoding is left to onActivityResultAboveL; any result code other than RESULT_OK
            // also tells mCallback the pick was cancelled.
            onActivityResultAboveL(uploadMsg, requestCode, resultCode, data);
            if(resultCode!=Activity.RESULT_OK&&mCallback!=null){
              mCallback.nextStep(Constant.RESULT_CANCEL,"cancel option");
            }
          }
        }, false);
    } else if (selector == TYPE_SELECT_VIDEO)
      mImageHelper.captureVideo(new ImageHelper.OnVideoCaptureListener() {
        @Override
        public void onVideoCaptured(Uri videoUri) {
          if(uploadMsg!=null){
            // This path reports a missing video as an empty array rather than null, and it does
            // not notify mCallback.
            if(videoUri !=null) {
              uploadMsg.onReceiveValue(new Uri[]{videoUri});
            }else{
              uploadMsg.onReceiveValue(new Uri[]{});
            }

          }
        }
      });
    else
        mImageHelper.captureImage((bitmap, imageFile, fromCaptureImage) -> {
          if(imageFile!=null){
            if(uploadMsg!=null){
              uploadMsg.onReceiveValue(new Uri[]{AppUtil.createUri(mContext, imageFile)});
            }
          }

          if(imageFile==null&&uploadMsg!=null){
            // Delivering null is wrapped so that an exception from the callback is logged instead
            // of propagating out of the capture listener.
            try{
              uploadMsg.onReceiveValue(null);
            }catch (Exception ex){
              LogUtils.DEBUG.e(FileChooserHelper.class.getSimpleName(),"uploadMsg.onReceiveValue(null)==>>"+ex.getMessage());
            }

          }

          if(imageFile==null&&mCallback!=null){
            mCallback.nextStep(Constant.RESULT_CANCEL,"cancel option.");
          }
        }, false);
  }

  /**
   * Results forwarded here let ImageHelper finish a pick and fire the listeners above.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(mImageHelper!=null)
      mImageHelper.onActivityResult(requestCode,resultCode,data);
  }

  /**
   * Permission results must also be forwarded, or a pick that waits on permission cannot proceed.
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if(mImageHelper!=null)
      mImageHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
  }

  /**
   * Returns true, which tells WebView that filePathCallback will be answered later, from either
   * the item listener or the dismiss listener.
   */
  public boolean onShowFileChooserImpl(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
    isSelected=false;
    String[] acceptTypes = fileChooserParams.getAcceptTypes();
    boolean captureVideo = acceptTypes != null && acceptTypes.length == 1 && "video/*".equalsIgnoreCase(acceptTypes[0]);
    LogUtils.printArray(fileChooserParams.getAcceptTypes());
    new CommonDialog.Builder(mContext)
            .setTitle(R.string.dialog_select).setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
            .setItems(captureVideo ? R.array.upload_file_video : R.array.upload_file, (dialog, which) -> {
              isSelected=true;
              toChoosePhotoList(filePathCallback, captureVideo ? TYPE_SELECT_VIDEO : which);
            })
            .setOnDismissListener((dialogInterface) -> {
              // A dismissal without a choice still answers WebView, with null, which is how
              // WebView is told a file request was cancelled.
              if(!isSelected&&filePathCallback!=null){
                filePathCallback.onReceiveValue(null);
              }
              isSelected=false;
            })
            .create().show();
    return true;
  }

  /**
   * Single-URI counterpart of onShowFileChooserImpl; only acceptType decides video mode, and the
   * same dismissal rule applies.
   */
  public void openFileChooserImpl(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
    isSelected=false;
    boolean captureVideo = acceptType != null && "video/*".equalsIgnoreCase(acceptType);
    new CommonDialog.Builder(mContext)
            .setTitle(R.string.dialog_select).setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
            .setItems(captureVideo ? R.array.upload_file_video : R.array.upload_file, (dialog, which) -> {
              isSelected=true;
              toChoosePhoto(filePathCallback, captureVideo ? TYPE_SELECT_VIDEO : which);
            })
            .setOnDismissListener((dialogInterface)->{
              if(!isSelected&&filePathCallback!=null){
                filePathCallback.onReceiveValue(null);
              }
             isSelected=false;
            })
            .create().show();
  }


  /**
   * Frees ImageHelper once the host is done with this helper.
   */
  public void release(){
      mImageHelper.release();
  }
}
