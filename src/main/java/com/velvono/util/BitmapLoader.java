/*
 * Fetches images over HTTP and reads and writes bitmaps on disk. Each public download method runs
 * downloadImageImpl off the calling thread, either on the ThreadUtils executor or on a new Thread,
 * and that method reports one outcome, onError or onSuccess, to its listener on that worker
 * thread. The ImageView variants then post the result to the view's thread through
 * setImageViewBitmap. downloadImageAndWrite names a file from the current time and the URL, saves
 * the bitmap as PNG and reports a Result list through its callback.
 */
package com.velvono.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velvono.common.CallbackAdapter;
import com.velvono.common.TCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class BitmapLoader {

    /**
     * Callbacks run on an executor thread; a failed download shows defaultDrawableId instead, or
     * leaves the view unchanged when that id is -1.
     */
    public static void downloadImage(final String imageUrl, final ImageView imageView, final int defaultDrawableId) {
	ThreadUtils.getService().execute(new Runnable() {
	    @Override
	    public void run() {
		downloadImageImpl(imageUrl, new HttpImageResponseListener() {
		    @Override
		    public void onError(String message, Throwable cause) {
			setImageViewBitmap(imageView, null, defaultDrawableId);
		    }

		    @Override
		    public void onSuccess(String url, Bitmap bitmap) {
			setImageViewBitmap(imageView, bitmap, defaultDrawableId);
		    }
		});
	    }
	});
    }

    public static void downloadImage(final String url, final ImageView imageView, final int defaultDrawableId,
	    final TCallback<Bitmap> callback) {
	ThreadUtils.getService().execute(new Runnable() {
	    @Override
	    public void run() {
		downloadImageImpl(url, new HttpImageResponseListener() {
		    @Override
		    public void onError(String message, Throwable cause) {
			if (callback != null) {
			    // Failure reports code -1 with a null bitmap and success reports code 0, both with
			    // the URL; the callback runs on the worker thread before the view update is
			    // posted.
			    callback.nextStep(null, -1, url);
			}
			setImageViewBitmap(imageView, null, defaultDrawableId);
		    }

		    @Override
		    public void onSuccess(String str, Bitmap bitmap) {
			if (callback != null) {
			    callback.nextStep(bitmap, 0, str);
			}
			setImageViewBitmap(imageView, bitmap, defaultDrawableId);
		    }
		});
	    }
	});
    }

    /** 下载网络图片 */
    public static void downloadImage(final String url, HttpImageResponseListener listener) {
	// The listener is called on this new thread, so it has to move to the UI thread itself before
	// touching views.
	new Thread() {
	    @Override
	    public void run() {
		downloadImageImpl(url, listener);
	    }
	}.start();
    }

    /**
     * 下载网络图片
     *
     * @param url
     *            网络图片地址
     * @param dstPath
     *            图片存放的全路径
     * @param callback
     *            反馈回掉函数
     */
    public static void downloadImageAndWrite(final String url, final String dstPath, final CallbackAdapter<Result> callback) {
	new Thread() {
	    @Override
	    public void run() {
		downloadImageImpl(url, new HttpImageResponseListener() {
		    @Override
		    public void onError(String message, Throwable cause) {
			if (callback != null) {
			    // Failures deliver an empty list with code -1 and the error message; success
			    // delivers one Result with code 0 and an empty message.
			    List<Result> resultLst = callback.createList(0);
			    callback.callback(resultLst, -1, message);
			}
		    }

		    @Override
		    public void onSuccess(String curUrl, Bitmap bitmap) {
			String curPath = null;
			// The name is a timestamp followed by the URL's last path segment, e.g.
			// .../img/logo.png gives the timestamp plus logo.png; a URL with no '/' is used whole,
			// because lastIndexOf returns -1 and the substring starts at 0.
			String fileName = getNewName(curUrl);
			// dstPath is joined to the name with no separator, so it should end with one; with an
			// empty dstPath nothing is written and Result.dstPath stays null.
			if (!TextUtils.isEmpty(dstPath)) {
			    curPath = dstPath + fileName;
			    writeBitmap(bitmap, curPath);
			}
			if (callback != null) {
			    List<Result> resultLst = callback.createList(1);
			    Result result = new Result();
			    result.bitmap = bitmap;
			    result.dstPath = curPath;
			    result.fileName = fileName;
			    result.url = curUrl;
			    resultLst.add(result);
			    callback.callback(resultLst, 0, "");
			}
		    }
		});
	    }
	}.start();
    }

    private static void setImageViewBitmap(final ImageView imageView, final Bitmap bitmap, final int defaultDrawableId) {
	if (imageView != null) {
	    // post runs the update on the view's thread, since these helpers are called from worker
	    // threads.
	    imageView.post(new Runnable() {

		@Override
		public void run() {
		    if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		    } else {
			if (defaultDrawableId != -1)
			    imageView.setImageResource(defaultDrawableId);
		    }
		}
	    });
	}
    }

    /**
     * 下载网络图片
     *
     * @param url
     *            网络图片地址
     */
    private static void downloadImageImpl(String url, HttpImageResponseListener listener) {
	URL imageUrl = null;
	try {
	    // The URL is encoded before parsing, but the listener later receives the original,
	    // unencoded string.
	    imageUrl = new URL(encodeUrl(url));
	} catch (MalformedURLException e) {
	    if (listener != null) {
		listener.onError("This url could not be parsed as a URL.", e);
	    }
	    return;
	}
	InputStream input = null;
	try {
	    HttpURLConnection httpConn = (HttpURLConnection) imageUrl.openConnection();
	    httpConn.setDoInput(true);
	    // Caching is turned off, so each call fetches the image from the server again.
	    httpConn.setDefaultUseCaches(false);
	    httpConn.setUseCaches(false);
	    httpConn.connect();
	    // Any status other than 200 becomes an IOException and so reaches onError in the catch
	    // below.
	    if (HttpURLConnection.HTTP_OK != httpConn.getResponseCode()) {
		throw new IOException("error[" + httpConn.getResponseCode() + "], message=" + httpConn.getResponseMessage());
	    }
	    input = httpConn.getInputStream();
	    Bitmap bitmap = BitmapFactory.decodeStream(input);
	    if (listener != null) {
		if (null != bitmap) {
		    listener.onSuccess(url, bitmap);
		} else {
		    // A stream that BitmapFactory cannot decode yields null, which is reported as an error
		    // wrapping an IllegalArgumentException.
		    listener.onError("The image data could not be decoded. The bitmap is null.",
			    new IllegalArgumentException("This url cannot be decoded. url[" + url + "]"));
		}
	    }
	    close(input);
	} catch (IOException e) {
	    if (listener != null) {
		listener.onError("An error occurs while downloading image", e);
	    }
	} finally {
	    close(input);
	}
    }

    private static String encodeUrl(String url) {
	return FileUtils.encodeUrl(url);
    }

    public static Bitmap readBitmap(String path, int inSampleSize) {
	try {
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = false;
	    // inSampleSize subsamples the decode, e.g. 4 turns a 1000x800 image into 250x200; values
	    // below 1 behave as 1.
	    opts.inSampleSize = inSampleSize;
	    return BitmapFactory.decodeFile(path, opts);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /** 根据文件路径读取Bitmap */
    public static Bitmap readBitmap(String path) {
	// Returns null when decoding fails or throws.
	try {
	    return BitmapFactory.decodeFile(path);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /** 将图片写入到磁盘中 */
    public static boolean writeBitmap(Bitmap bitmap, String path) {
	if (bitmap == null || TextUtils.isEmpty(path)) {
	    return false;
	}
	File file = new File(path);
	try {
	    // An existing file is replaced; write failures are printed and give false.
	    if (file.exists()) {
		file.delete();
	    }
	    file.createNewFile();
	    FileOutputStream fOut = new FileOutputStream(file);
	    // PNG is lossless, so the quality value 90 has no effect on the output.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
	    fOut.flush();
	    fOut.close();
	    return true;
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Close failures are printed rather than thrown, so these can run in cleanup paths.
     */
    public static void close(OutputStream os) {
	if (os != null) {
	    try {
		os.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    public static void close(InputStream is) {
	if (is != null) {
	    try {
		is.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    private static String getNewName(String url) {
	return DateTimeUtils.getTimeWithYMDHMS() + url.substring(url.lastIndexOf('/') + 1);
    }

    public interface HttpImageResponseListener {
	/**
	 * 如果发生错误时，返回的错误信息
	 *
	 * @param errorMsg
	 *            错误信息
	 * @param t
	 *            导致错误的异常
	 */
	void onError(String errorMsg, Throwable t);

	/**
	 * 当从网络获取到图片信息时返回
	 *
	 * @param url
	 *            图片下载的URL
	 * @param bitmap
	 *            图片
	 */
	void onSuccess(String url, Bitmap bitmap);
    }

    /**
     * Empty implementations let callers override only the callback they need.
     */
    public static abstract class HttpImageResponseAdapter implements HttpImageResponseListener {
	@Override
	public void onError(String errorMsg, Throwable t) {
	}

	@Override
	public void onSuccess(String url, Bitmap bitmap) {
	}
    }

    /**
     * Filled by downloadImageAndWrite; dstPath is null when no directory was given.
     */
    public static class Result {
	/** 下载的网络URL */
	public String url;
	/** 本地保存的路径 */
	public String dstPath;
	/** 图片 */
	public Bitmap bitmap;
	/** 本地图片名称 */
	public String fileName;

	@Override
	public String toString() {
	    return "url=" + url + ", path=" + dstPath + ", bitmap=" + bitmap;
	}
    }
}
