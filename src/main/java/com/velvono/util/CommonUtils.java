/*
 * Shows short messages through the ToastUtils library, either near the bottom (raised 100dp) or
 * centered, and falls back to a plain platform Toast whenever the library call throws. The
 * ignoreToast variants go through one of two shared NewToast instances. These skip a repeat of the
 * last shown text unless their 3000 ms DelayInterval reports beyond(). createMsg is a small helper
 * for building a Message.
 */
package com.velvono.util;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;

public class CommonUtils {
	/**
	 * Both instances are static, so the repeat check is shared by every caller of the matching
	 * centered or normal ignoreToast methods.
	 */
	private static final NewToast fitCenterToast = new NewToast(true);
	private static final NewToast normalToast = new NewToast(false);
	static class NewToast{
		private String lastContent = null;
		private final DelayInterval interval = new DelayInterval(3*1000L);
		private final boolean fitCenter;
		NewToast(boolean  fitCenter){
			this.fitCenter = fitCenter;
		}


		public void ignoreToast(Context context, int resId){
			this.ignoreToast(context, UIUtils.getString(context,resId));
		}

		/**
		 * 间断显示Toast
		 * @param context
		 * @param content
		 */
		public void ignoreToast(Context context, String content){
			// lastContent starts null, so the first non-null text always shows. For "A" then "B"
			// both show, but for "A" then "A" the second shows only if interval.beyond() returns
			// true.
			if(interval.beyond() || !TextUtils.equals(this.lastContent, content)){
				if(fitCenter){
					toastFitCenter(context,content);
				}else{
					toast(context,content);
				}
				// Updated only when a toast is shown, so a skipped repeat does not change what
				// counts as the last text.
				this.lastContent = content;
			}
		}
	}

	public static Message createMsg(int what, Object data) {
		// obtain() takes a Message from the platform pool instead of always allocating a new one.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		return msg;
	}


	/**
	 * 间断显示Toast
	 * @param context
	 * @param content
	 */
	public static void ignoreToast(Context context, String content){
		normalToast.ignoreToast(context, content);
	}

	/**
	 * 间断显示Toast
	 * @param context
	 * @param content
	 */
	public static void ignoreToastFitCenter(Context context, String content){
		fitCenterToast.ignoreToast(context, content);
	}

	public static void ignoreToast(Context context, int resId){
		normalToast.ignoreToast(context, resId);
	}

	public static void ignoreToastFitCenter(Context context, int resId){
		fitCenterToast.ignoreToast(context, resId);
	}

	public static void showToast(Context context, int resId) {
		toast(context,resId);
	}

	public static void toast(Context context, int resId) {
		try {
			// Gravity is set on each call because the centered methods also set ToastUtils
			// gravity, and without this reset a bottom toast could appear centered.
			ToastUtils.setGravity(Gravity.BOTTOM, 0, UIUtils.dp2px(context, 100f));
			ToastUtils.show(resId);
		} catch (Throwable e) {
			LogUtils.ERROR.e("Toast框架异常：",e);
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示Toast在中间
	 * @param context
	 * @param resId
     */
	public static void toastFitCenter(Context context, int resId){
		toastFitCenter(context,UIUtils.getString(context, resId));
	}

	/**
	 * 显示Toast在中间
	 * @param context
	 * @param text
     */
	public static void toastFitCenter(Context context, String text){
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(text)) {
			try{
				ToastUtils.setGravity(Gravity.CENTER, 0, 0);
				ToastUtils.show(text);
			}catch (Throwable e){
				LogUtils.ERROR.e("Toast框架异常：",e);
				Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public static void showToast(Context context, String text) {
		toast(context,text);
	}

	public static void toast(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			try {
				ToastUtils.setGravity(Gravity.BOTTOM, 0, UIUtils.dp2px(context, 100f));
				ToastUtils.show(text);
			} catch (Throwable e) {
				LogUtils.ERROR.e("Toast框架异常：",e);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void toast(Context context, String text,long delayMillis) {
		if (!TextUtils.isEmpty(text)) {
			try {
				ToastUtils.setGravity(Gravity.BOTTOM, 0, UIUtils.dp2px(context, 100f));
				ToastUtils.delayedShow(text,delayMillis);
			} catch (Throwable e) {
				// The fallback shows at once, without delayMillis.
				LogUtils.ERROR.e("Toast框架异常：",e);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
