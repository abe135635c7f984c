/*
 * Shows an incoming push message as a small transparent banner near the top of the screen, plays
 * the default notification sound, and routes a tap to the matching screen. The static start
 * methods pack the message into a Bundle. readBundle unpacks it into the fields that
 * setTipsContent and onClick read. onNewIntent runs the same two steps, so a later message
 * replaces the text in the banner already on screen. The tip layout reports the end of its
 * animation through onAnimationEnd, which finishes the activity; a tap or Back also finishes it.
 */
package com.dz.app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.service.alipush.GetuiPushInfo;
import com.dz.app.main.web.activity.PdfActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.dz.app.widget.TipsRelativeLayout;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TipsActivity extends BaseActivity
		implements View.OnClickListener, TipsRelativeLayout.AnimationEndCallback {

    private String                    title;
    private String                    subtitle;
    /**
     * Payload for msgType 200, which onClick casts to an ArrayList of stocks for the detail
     * screen.
     */
    private Serializable              object;
    /**
     * System notification to cancel on tap; readBundle stores 0 when the key is absent.
     */
    private int                       notificationId;
    private int                       msgType;
    private TextView                  mTipTitleView;
    private TextView                  mTipSubtitleView;
    private GetuiPushInfo infoBean;
    private TextView mTipTimeView;

    @Override
    public int getLayoutResource() {
        return R.layout.popup_tips_layout;
    }

    @Override
    protected void beforeContentView() {
        // Must run before the content view is set so the transparent dialog style matches the
        // black or white app theme.
        setTheme(ThemeUtil.isBlackTheme(this)? R.style.AppTheme_Black_TransparentActivityDialog : R.style.AppTheme_White_TransparentActivityDialog);
    }

    @Override
    protected int[] getStartInOutAnimation() {
    	int[] animation = new int[2];
    	animation[0] = R.anim.dialog_activity_in;
    	animation[1] = R.anim.activity_keep_show;
        return animation;
    }
    
    @Override
    protected int[] getFinishInOutAnimation() {
    	int[] animation = new int[2];
    	// Zero resource ids request no transition animation when finishing.
    	animation[0] = 0;
    	animation[1] = 0;
    	return animation;
    }

    private Bundle createNotifyBundle(GetuiPushInfo getuiPushInfo) {
		Bundle bundle = new Bundle();
		int infoType = getuiPushInfo.getInfoType();
		// Uses the key "notify.id", not the "notify.what" key that start writes.
		bundle.putInt("notify.id", notificationId);
		bundle.putInt("notify.type", infoType);
		bundle.putString("notify.title", getuiPushInfo.getInfoTitle());
		bundle.putString("notify.subtitle", getuiPushInfo.getInfoContent());
		bundle.putString("notify.url", getuiPushInfo.getInfoURL());
		return bundle;
	}

	private boolean handleAppEvent(GetuiPushInfo getuiPushInfo) {
		int	infoType = getuiPushInfo.getInfoType();
		// Types 1400 and 1300 are handled by a local broadcast instead of opening a page, and
		// returning true makes onClick skip the PDF and web route; 1400 sends no extras, while
		// 1300 carries the notify bundle, and every other type returns false.
		if(infoType == 1400) {
			AppUtil.sendLocalBroadcast(this, "action.CHECK_NOTICE");
			return true;
		} else if(infoType == 1300) {
			Bundle bundle = createNotifyBundle(getuiPushInfo);
			Intent intent = new Intent("action.CHECK_MAIN_ACTIVITY_RUNNABLE");
			intent.putExtras(bundle);
			AppUtil.sendLocalBroadcast(this, intent);
			return true;
		}
		return false;
	}

    @Override
    public void initData() {
        try{
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            // Failures, such as a null ringtone when no default sound exists, are logged rather
            // than thrown, so the banner still shows.
            ringtone.play();
        }catch (Exception e){
            LogUtils.ERROR.logi("播放系统提示音异常。",e);
        }
    }

    @Override
    protected void initView() {
        TipsRelativeLayout popLayout   = findViewById(R.id.pop_root_layout);
        mTipTitleView 	= findViewById(R.id.title_id);
        mTipSubtitleView = findViewById(R.id.sub_title_id);
        mTipTimeView = findViewById(R.id.tv_time_id);
        ImageView headView = findViewById(R.id.iv_head_icon);
        headView.setImageResource(R.mipmap.ic_launcher_round);
        // The text is filled before the listeners are attached; taps on the icon, title, subtitle
        // and root layout all reach onClick.
        setTipsContent();
        headView.setOnClickListener(this);
        mTipTitleView.setOnClickListener(this);
        mTipSubtitleView.setOnClickListener(this);
        popLayout.setAnimationEnabled(false);
        //点击事件
        popLayout.setOnClickListener(this);
        popLayout.setTitleHeight(UIUtils.dp2px(this,25));
        popLayout.setAnimationEnd(this);//动画结束监听
        // Display time in milliseconds: 3 * 1000 = 3000, three seconds.
        popLayout.setShowTime(3 * 1000);//显示Tips的时间
        popLayout.showTips();//显示Tips

        // 监听触摸操作
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the title and subtitle are forwarded to the layout so it can handle
                // gestures that start over the text; its return value decides whether the touch is
                // consumed.
                return popLayout.handleTouchEvent(event);
            }
        };
        mTipTitleView.setOnTouchListener(listener);
        mTipSubtitleView.setOnTouchListener(listener);
    }

    /**
     * 设置内容
     */
	private void setTipsContent() {
		mTipTitleView.setText(title);
		mTipSubtitleView.setText(subtitle);
		mTipTimeView.setText(DateTimeUtils.formatImWithoutYear.format(new Date(System.currentTimeMillis())));
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent leaves the banner as it is; otherwise the fields are replaced and the
        // title, subtitle and time are refreshed in place.
        if (intent == null) {
			return;
		}
        readBundle(intent.getExtras());

        setTipsContent();
    }

	@Override
	public void readBundle(Bundle bundle) {
		// Missing extras leave the previous field values; the keys match those written by the
		// protected start.
		if (bundle == null) {
			return;
		}

		msgType = bundle.getInt("msg_type");
        notificationId = bundle.getInt("notify.what");
        title = bundle.getString("notify.title");
        subtitle = bundle.getString("notify.subtitle");
        object = bundle.getSerializable("notify.object");
        infoBean = bundle.getParcelable("notify.object2");
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // Repositions the window after it is attached: full width, pinned top-left, 25dp down,
        // with the in/out window animation; updateViewLayout applies the new parameters.
        WindowManager.LayoutParams layoutParams=(WindowManager.LayoutParams)decorView.getLayoutParams();
        layoutParams.gravity= Gravity.START|Gravity.TOP;
        layoutParams.x=0;
        layoutParams.y= BUtils.dp2px(25);
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = R.style.TipsActivityAnimInOut;
        getWindowManager().updateViewLayout(decorView,layoutParams);
        if (getWindow() != null) {
            Window window = getWindow();
            // Clears the background and dimming so only the tip shows; FLAG_NOT_TOUCH_MODAL lets
            // touches outside this window reach the windows behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.setDimAmount(0);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

	@Override
	public void onAnimationEnd() {
        finish();
	}

	@Override
	public void initStatusBar() {
    }

    public static void start(Context context, int notifyId, GetuiPushInfo entity, Serializable object) {
        start(context, notifyId, entity, object, TipsActivity.class);
	}
	
	/**
	 * The class parameter lets a subclass reuse the same extras; entity must be non-null because
	 * its type and text are read here, and FLAG_ACTIVITY_NEW_TASK allows starting from a
	 * non-Activity context such as a service.
	 */
	protected static void start(Context context, int notifyId, GetuiPushInfo entity, Serializable object, Class<?> object2) {
		Bundle bundle = new Bundle();
        bundle.putInt("msg_type", entity.getInfoType());
		bundle.putInt("notify.what", notifyId);
		bundle.putSerializable("notify.object", object);
		bundle.putParcelable("notify.object2", entity);
		bundle.putString("notify.title", entity.getInfoTitle());
		bundle.putString("notify.subtitle", entity.getInfoContent());
		Intent intent = new Intent(context,object2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Type 200 treats the payload as a stock list for the detail screen; a failed cast or
		// other error is logged and the banner still closes.
		if (msgType == 200) {
			try {
				//预警
				ArrayList stocks = (ArrayList) object;
				StockDetailActivity.start(TipsActivity.this, new Bundle(), stocks, 0, "Notification");
			} catch (Exception e) {
				LogUtils.ERROR.i("Tips", "预警消息跳转个股详情异常。", e);
			}
		} else {
		    infoBean.getInfoType();
            // This branch requires infoBean to be non-null; an empty URL falls back to the
            // message-center page on the H5 server.
            String infoURL=infoBean.getInfoURL();

			if(TextUtils.isEmpty(infoURL)) {
				if(TextUtils.isEmpty(infoBean.getInfoURL())) {
					infoURL = AccountUtil.getH5ServerUrl(this)+"/message-center.html";
				} else {
					infoURL = infoBean.getInfoURL();
				}
			}
			if (!handleAppEvent(infoBean)) {// 未被直接处理时打开 PDF 或网页界面
				// The URL decides between the PDF viewer and a web page; a null title is passed to
				// the PDF viewer as an empty string.
				if(PdfActivity.Companion.isPdfUrl(infoURL)){
					PdfActivity.Companion.start(this, infoURL, TextUtils.isEmpty(infoBean.getInfoTitle())?"":infoBean.getInfoTitle(), 0);
				}else{
                    WebActivity.startActivity(this, infoURL, R.string.news_home_center_title);
                }
			}
		}

		// Cancels the matching system notification so it does not remain after the tap, except for
		// id -1; every branch then finishes the banner.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nm != null && notificationId != -1) {
			nm.cancel(notificationId);
		}

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the banner and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
