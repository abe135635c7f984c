/*
 * Image helpers: reading image dimensions and EXIF rotation from local files or from a size tag in
 * a URL, classifying very long images against the GL maximum texture size, PNG encoding, scaling,
 * and loading URLs into ImageViews with Glide. Every displayImage overload ends in the
 * five-argument one, which turns off memory and disk caching and passes Glide's success or failure
 * to the optional Callback. getImageSizeConsiderRotation combines getImageSize and getRotation so
 * the reported size matches how the image is shown.
 */
package com.velvono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    public final static int MAX_BITMAP_SIZE;
    private static final String DEBUG_TAG = "ImageUtils";

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Read once when the class loads; the array starts at 0, so a query that leaves 0 or
        // returns anything under 2048 still gives 2048.
        MAX_BITMAP_SIZE = Math.max(maxTextureSize[0], 2048);
    }

    /**
     * Encodes as PNG, a lossless format, and recycles bmp, so the caller must not use that bitmap
     * afterwards. Returns null if encoding throws.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = null;
        byte[] result = null;
        try {
            baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bmp.recycle();
            result = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        displayImage(context, url, imageView, (Callback) null);
    }

    /**
     * Default look is a circle crop with no caching.
     */
    public static void displayImage(Context context, String url, ImageView imageView, Callback callback) {
        displayImage(context, url, imageView, RequestOptions.circleCropTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE), callback);
    }

    public static void displayImageFitCenter(Context context, String url, ImageView imageView, Callback callback) {
        displayImage(context, url, imageView, RequestOptions.fitCenterTransform(), callback);
    }

    /**
     * errorResId is shown both while loading and on failure.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int errorResId) {
        displayImage(context, url, imageView, RequestOptions.circleCropTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(errorResId).placeholder(errorResId), null);
    }

    //可以传入自定义的options
    public static void displayImage(Context context, String url, ImageView imageView, RequestOptions options, final Callback callback) {
        // A null options falls back to a circle crop; options passed in also get both caches
        // disabled, so displayImageFitCenter loads without caching too.
        options = options == null ? RequestOptions.circleCropTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) : options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context)
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    // In Glide, returning true from a listener means it handled the event and
                    // Glide leaves the target alone, so the Callback's result decides whether the
                    // ImageView is updated. With no callback both methods return false and Glide
                    // proceeds normally.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return callback != null && callback.useDefaultIcon(null);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return callback != null && callback.useDefaultIcon(resource);
                    }
                })
                .apply(options)
                .into(imageView);

    }

    /**
     * Decodes only the header via inJustDecodeBounds, so no pixel memory is used. Fills outSize[0]
     * with width and outSize[1] with height; returns false for an array shorter than 2, a missing
     * file or a file that gives no positive size.
     */
    public static boolean getImageSize(String localFile, int[] outSize) {
        if (outSize == null || outSize.length < 2) {
            return false;
        }
        File file = new File(localFile);
        if (!file.exists()) {
            return false;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localFile, opts);
        if (opts.outHeight <= 0 || opts.outWidth <= 0) {
            return false;
        }
        outSize[0] = opts.outWidth;
        outSize[1] = opts.outHeight;
        return true;
    }

    public static boolean getImageSizeConsiderRotation(String path, int[] size) {
        boolean success = getImageSize(path, size);
        if (success) {
            int rotation = getRotation(path);
            // A quarter turn swaps the sides: a 4000x3000 file tagged rotate 90 is reported as
            // 3000x4000.
            if (rotation == 90 || rotation == 270) {
                int temp = size[0];
                size[0] = size[1];
                size[1] = temp;
            }
        }
        return success;
    }

    /**
     * Matches a "__WxH" tag anywhere in the URL, such as "photo__640x480.jpg" giving 640 and 480.
     * The greedy leading ".*" makes the last such tag win.
     */
    private static final Pattern sSIZE_PATTERN = Pattern.compile(".*(__(\\d+)x(\\d+)).*");

    public static boolean getImageSizeForUrl(String url, int[] size) {
        if (TextUtils.isEmpty(url) || size == null || size.length < 2) {
            return false;
        }

        Matcher m = sSIZE_PATTERN.matcher(url);
        if (m.matches() && m.groupCount() == 3) {
            int w = Integer.parseInt(m.group(2));
            int h = Integer.parseInt(m.group(3));
            size[0] = w;
            size[1] = h;
            String.format("url=%1$s, width=%2$d, height=%3$d", url, w, h);
            return true;
        }
        return false;
    }

    /**
     * Maps a height to an upper-inclusive bucket: 300 gives "_400x400", 1100 gives "_1000x1000",
     * and 0 or 1101 gives the empty suffix.
     */
    private static String getSizeSuffix(int height) {
        if (height > 0 && height <= 250) {
            return "_200x200";
        } else if (height > 250 && height <= 450) {
            return "_400x400";
        } else if (height > 450 && height <= 650) {
            return "_600x600";
        } else if (height > 650 && height <= 850) {
            return "_800x800";
        } else if (height > 850 && height <= 1100) {
            return "_1000x1000";
        } else {
            return "";
        }
    }

    /**
     * 获取图片旋转方向
     *
     * @param path
     * @return
     */
    public static int getRotation(String path) {
        // Returns 0 for an empty path, a missing file, unreadable EXIF or an orientation outside
        // the cases below.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        File f = new File(path);

        if (!f.exists()) {
            return 0;
        }


        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            String key = ExifInterface.TAG_ORIENTATION;
            int curOrientation = exifInterface.getAttributeInt(key, ExifInterface.ORIENTATION_NORMAL);
            switch (curOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                // Mirrored orientations map to the rotation they share: transverse to 90, vertical
                // flip to 180, transpose to 270; a horizontal flip stays 0.
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    result = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            new StringBuilder().append("Can't read EXIF tags from file [%s]").append(path);
        }

        return result;
    }

    /**
     * True when the shorter side is under MAX_BITMAP_SIZE and the integer ratio exceeds 3, which
     * means at least 4: 100x399 gives 3 and false, 100x400 gives 4 and true. A square goes to the
     * else branch with ratio 1, so false.
     */
    public static boolean isLongPicture(int width, int height) {
        boolean retVal = false;
        if (width > 0 && height > 0) {
            boolean longPic = height > width;
            if (longPic) {
                retVal = width < MAX_BITMAP_SIZE && height / width > 3;
            } else {
                retVal = height < MAX_BITMAP_SIZE && width / height > 3;
            }
        }

        return retVal;
    }

    private ImageUtils() {
    }


    /**
     * The return value is handed straight back to Glide as the listener's result.
     */
    public interface Callback {
        /**
         * Called when loading finishes.
         *
         * @param drawable the loaded drawable, or null if loading failed
         * @return true if the result was handled and should not be set on the ImageView
         */
        boolean useDefaultIcon(Drawable drawable);
    }

    /**
     * 图片转成制定大小
     *
     * @return Bitmap
     */
    public static Bitmap zoomImage(Bitmap bgimage, double w, double h) {
        // 得到当前图片的宽高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // 设置matrix的比例
        float scaleX = (float) w / width;
        float scaleY = (float) h / height;
        // Each axis is scaled on its own, so aspect ratio is not kept: 200x100 to w=100, h=100
        // gives scales 0.5 and 1.0. Passing true to createBitmap filters the result, and bgimage
        // is not recycled.
        matrix.postScale(scaleX, scaleY);
        Bitmap newbmp = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return newbmp;
    }
}
