/*
 * Shows the text of one legal document, loaded from an asset file chosen by a protocol type and a
 * Taiwan locale check. An optional agree button just closes the screen. The start methods pack the
 * title, the button flag and the type into extras. readBundle reads them back, and the view and
 * data setup then use those fields.
 */
package com.dz.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.common.ThemeUtil;
import com.velvono.util.FileUtils;

public class ProtocolActivity extends AppBaseActivity {


    /**
     * 协议类型
     */
    public static final int WITHOUT_LIABILITY = 0;// 免责声明
    public static final int USER_PROTOCOL = 1;
    public static final int REGISTER_PROTOCOL = 2;
    public static final int SERVICE_PROTOCOL = 3;
    public static final int PRIVACY_PROTOCOL = 4;//隐私协议

    protected Button mAgreeView;
    private TextView mTxtContext;

    private boolean noSubmitButton = false;
    /**
     * Defaults to 0, so a missing "what" extra shows the WITHOUT_LIABILITY text.
     */
    private int protocolType = 0;

    private void initialize() {
        String context = FileUtils.readAssetsTxt(this, getFileName());
        mTxtContext.setText(context);
    }

    /**
     * 启动方法
     */
    public static void start(Context context, String title, boolean noSubmitButton, int protocolType,
                             Class<?> cls) {
        // cls lets a subclass be launched with the same extras; FLAG_ACTIVITY_NEW_TASK allows
        // starting from a context that is not an activity.
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("arg", noSubmitButton);
        bundle.putInt("what", protocolType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected String getFileName() {
        // Each type has a plain asset name and an _rTW variant, picked when ThemeUtil.isTW is
        // true.
        boolean isTW = ThemeUtil.isTW(this);
        // USER_PROTOCOL and REGISTER_PROTOCOL share one file; any other type gives null as the
        // file name.
        switch (protocolType) {
            case WITHOUT_LIABILITY:
                return isTW ? "withoutres_zn_rTW" : "withoutres";
            case USER_PROTOCOL:
            case REGISTER_PROTOCOL:
                return isTW ? "registerProtocol_cn_rTW" : "registerProtocol_cn";
            case SERVICE_PROTOCOL:
                return isTW ? "service_protocol_rTW" : "service_protocol";
            case PRIVACY_PROTOCOL:
                return isTW ? "privacy_protocol_rTW" : "privacy_protocol";
            default:
                return null;
        }

    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_state_without_res;
    }

    @Override
    protected void initContentData() {
        initialize();
        iniEvent();
    }

    @Override
    protected void initContentView(View contentView) {
        mTxtContext = (TextView) contentView.findViewById(R.id.txt_context);
        mAgreeView = (Button) contentView.findViewById(R.id.btn_agreement);
        // Depends on noSubmitButton, so the bundle must be read before this runs; otherwise the
        // field's false default leaves the button shown.
        mAgreeView.setVisibility(noSubmitButton ? View.GONE : View.VISIBLE);
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            noSubmitButton = bundle.getBoolean("arg", false);
            protocolType = bundle.getInt("what", 0);
        }
    }


    /**
     * 启动方法
     */
    public static void start(Context context, String title, boolean noSubmitButton, int protocolType) {
        start(context, title, noSubmitButton, protocolType, ProtocolActivity.class);
    }

    private void iniEvent() {
        // Agreeing only finishes the screen; nothing is recorded or returned to the caller.
        mAgreeView.setOnClickListener(v -> finish());
    }
}
