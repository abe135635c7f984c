/*
 * Shows a dialog-themed screen telling the user the session was kicked offline or expired, and
 * sends them to the unified login page. The message text and a broadcast flag arrive as intent
 * extras from start. initView reads them, and initData passes the flag to onServiceKickOffline and
 * checks it again on the login tap. The back key is swallowed, so the user must go through the
 * button.
 */
package com.dz.app.main.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.LoginEnterWay;
import com.dz.common.AppUtil;
import com.dz.common.DzUtilsKt;
import com.dz.common.ThemeUtil;
import com.velvono.util.LogUtils;

/**
 * 处理被挤下线
 */
public class DialogActivity extends BaseActivity {
    private static final String TAG = "踢线Activity";
    private static final String MSG = "踢线或者session过期提示";
    private TextView mBtnLogin;
    private boolean isBroadCastAtOnce = true;

    public static void start(Context context, String action) {
        Intent intent = new Intent(context, DialogActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("action",action);
        context.startActivity(intent);
    }

    /**
     * Same as the other start, plus the arg flag that initView reads as isBroadCastAtOnce.
     */
    public static void start(Context context, String action,boolean arg) {
        Intent intent = new Intent(context, DialogActivity.class);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("action", action);
        intent.putExtra("arg", arg);
        context.startActivity(intent);
    }

    @Override
    protected void beforeContentView() {
        ThemeUtil.setThemeForActivityDialog(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_dialog;
    }

    @Override
    protected String getWaitDialogMessage() {
        return getString(R.string.loading_guest_login);
    }

    @Override
    protected void initView() {
         mBtnLogin = findViewById(R.id.btn_submit);
        TextView tvTitle = findViewById(R.id.title_id);
        TextView tMsg = findViewById(R.id.dialog_content_id);
        String msg = getIntent().getStringExtra("action");
         // Without the arg extra, the flag stays true.
         isBroadCastAtOnce = getIntent().getBooleanExtra("arg",true);
        // An empty or missing action keeps the layout's default text.
        if(!TextUtils.isEmpty(msg)) tMsg.setText(msg);
        Window w = getWindow();
        // A color of 0 is fully transparent, so only the dialog layout shows over the previous
        // screen.
        w.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void startLogin() {
        AppManager.INSTANCE.toUniformLoginPage(this, LoginEnterWay.VISITOR_TO_SERVICE.getType());
        finish();
    }

    @Override
    public void initData() {
        DzUtilsKt.onServiceKickOffline(this,isBroadCastAtOnce);
        mBtnLogin.setOnClickListener((v) -> {
            // When the flag is false, a local "trade_login.cancel" broadcast is sent before login
            // opens.
            if (!isBroadCastAtOnce) {
                AppUtil.sendLocalBroadcast(this, "trade_login.cancel");
            }
            // The wait dialog shows the guest login text from getWaitDialogMessage; startLogin
            // then opens login and finishes this screen.
            showWaitDialog();
            startLogin();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the screen can't be closed without tapping the button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.DEBUG.e(TAG, MSG + "，onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.DEBUG.e(TAG, MSG + "，onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.DEBUG.e(TAG, MSG + "，onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.DEBUG.e(TAG, MSG + "，onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.DEBUG.e(TAG, MSG + "，onStop()");
    }
}
