/*
 * Static helpers that derive bitmaps: a circular draw of a bitmap scaled to cover an x by y box, a
 * top-to-bottom flip, crops to the top or bottom rows, and a blur delegated to GaussianBlurUtils.
 */
package com.velvono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public final class BitmapUtils {

    /** 在传入的 Bitmap 上绘制圆形, 并返回该 Bitmap */
    public static Bitmap createCircleBitmap(Bitmap circleBitmap, int x, int y) {
	BitmapShader bitmapShader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	// Float division: a 100px bitmap with x=150 gives scale 1.5, and a larger bitmap gives a
	// scale below 1.
	float scale = Math.max((float) x / circleBitmap.getWidth(), (float) y / circleBitmap.getHeight());
	Matrix matrix = new Matrix();
	matrix.setScale(scale, scale);
	bitmapShader.setLocalMatrix(matrix);
	Paint paint = new Paint();
	paint.setAntiAlias(true);
	paint.setShader(bitmapShader);
	Canvas canvas = new Canvas(circleBitmap);
	// Integer division sets the centre and radius, e.g. x=150 and y=100 give centre (75, 50) and
	// radius 50; the circle is drawn onto circleBitmap itself, which is then returned.
	canvas.drawCircle(x / 2, y / 2, Math.min(x, y) / 2, paint);
	return circleBitmap;
    }

    /**
     * 镜像反转
     */
    public static Bitmap createMirrorBitmap(Bitmap src) {
	Matrix matrix = new Matrix();
	// Scaling y by -1 flips the image top to bottom; the result is a new bitmap, filtered.
	matrix.postScale(1f, -1f);
	Bitmap mirror = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	return mirror;
    }

    /**
     * 裁剪高度
     */
    public static Bitmap clipBitmapByHeight(Bitmap src, int heigthInPx) {
	// Keeps the rows from 0 up to heigthInPx; a height larger than the source makes createBitmap
	// throw.
	return Bitmap.createBitmap(src, 0, 0, src.getWidth(), heigthInPx);
    }

    /**
     * @param src
     *            原图
     * @param visibleHeigthDp
     *            从底部显示的高度
     */
    public static Bitmap createBitmapBottom(Context context, Bitmap src, int visibleHeigthDp) {
	int width = src.getWidth();
	int height = src.getHeight();
	// The dp value becomes px first, then the bottom slice is taken, e.g. a 400px-high source with
	// 100px visible keeps rows 300 to 399.
	visibleHeigthDp = UIUtils.dp2px(context, visibleHeigthDp);
	return Bitmap.createBitmap(src, 0, height - visibleHeigthDp, width, visibleHeigthDp);
    }

    public static Bitmap createBlurBitmap(Bitmap src, int radiusInPx) {
	return GaussianBlurUtils.blur(src, radiusInPx);
    }

}
