/*
 * Shows the app version and protocol links on the about page and drives an upgrade check.
 * initContentView creates the view model, helpers and views that initContentData then uses, so it
 * must run first. initContentData observes the version result and requests it once. The
 * isClickUpgrade flag tells the observer whether a result answers that first request, which only
 * restyles the version text, or a user tap, which opens the upgrade dialog. Protocol items from
 * AppConfig fill up to two fixed link rows.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.APIConfig;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.entity.ProtocolItem;
import com.dz.app.entity.VersionItem;
import com.dz.app.main.launcher.upgrade.UpgradeHelper;
import com.dz.app.main.service.viewmodel.LauncherViewModel;
import com.dz.app.main.service.viewmodel.Result;
import com.dz.app.main.userset.bean.VersionBean;
import com.dz.app.main.web.activity.WebActivity;
import com.dz.app.manager.AppConfig;
import com.dz.common.DzUtilsKt;
import com.dz.common.JumpActivityPermissionHelper;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/***
 * 关于我们 页面
 */
public class AboutUsActivity extends AppBaseActivity {

    private TextView contentInfo;
    private UpgradeHelper helper;
    private boolean isClickUpgrade = false; // 标识用户点击进入升级检测
    private final String currentVersion = APIConfig.getVersion();
    private LauncherViewModel upgradeViewModel;
    private JumpActivityPermissionHelper mPermissionHelper;

    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.about_us);

        upgradeViewModel.getVersionResult().observe(this, res -> {
            // A failed or empty reply yields a null item, which leaves isHideRedDot false.
            VersionItem item = res.isSuccessful() && res.data != null ? res.data : null;
            boolean isHideRedDot = item != null && item.isNewVersion();
            // The flag is cleared before handling, so the next result counts as a plain refresh
            // unless the user taps again.
            if (isClickUpgrade) {
                isClickUpgrade = false;
                // A null payload only logs the server message; a non-null one is copied into a
                // VersionBean for the dialog.
                VersionItem versionItem = res.data;
                VersionBean versionBean = new VersionBean();
                if (versionItem != null) {
                    versionBean.copy(versionItem);
                    // A force flag of exactly 1 makes the dialog a forced upgrade.
                    helper.showUpgradeDialog(versionBean, versionItem.isForceUpgrade() == 1, mPermissionHelper);
                } else {
                    LogUtils.ERROR.e("AboutUs", "查询版本信息失败：" + res.message);
                }
            } else {
                // item == null 时 isHideRedDot 始终为 false，显示最新版本
                if (isHideRedDot) {
                    // 有新版本，询问是否升级：显示“v1.0 点击升级”
                    String content = String.format("V%s ", currentVersion);
                    String hintText = getString(R.string.about_us_click_upgrade);
                    int matchColor = UIUtils.getColorByAttr(this, R.attr.button_normal);
                    SpannableString spannableString = new SpannableString(content + hintText);
                    // The colored span covers only the hint. With version 1.2 the prefix "V1.2 "
                    // has length 5, so the hint starts at index 5 and ends at 5 plus its own
                    // length.
                    final int start= content.length();
                    final int end = start + hintText.length();
                    spannableString.setSpan(new ForegroundColorSpan(matchColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentInfo.setText(spannableString);
                    // Tapping sets the flag and asks for the version again, so the dialog is built
                    // from a fresh result rather than this one.
                    contentInfo.setOnClickListener(v -> {
                        isClickUpgrade = true;
                        upgradeViewModel.requestVersion(currentVersion);
                    });
                } else {
                    // 属于最新版本，不会走升级通道
                    contentInfo.setOnClickListener(v -> {
                    });
                }
            }
        });
        // Starts the first, non-click check; its result arrives in the observer registered above.
        upgradeViewModel.requestVersion(currentVersion);
    }

    @Override
    protected void initContentView(View contentView) {

        upgradeViewModel = new ViewModelProvider(this).get(LauncherViewModel.class);
        helper = new UpgradeHelper(this);
        mPermissionHelper = new JumpActivityPermissionHelper();
        contentInfo = findViewById(R.id.content_info_id);

        // The default text assumes the latest version until the first result says otherwise.
        String str = String.format("V%s %s", currentVersion, getString(R.string.about_us_newest_version));
        contentInfo.setText(str);
        // 加载协议列表
        List<ProtocolItem> protocolList = AppConfig.INSTANCE.getAboutProtocolList();
        int codeItemSize = protocolList.size();

        // 展示服务协议、隐私政策按钮分隔符
        View devider = findViewById(R.id.divide_id);
        // The divider between the two links only appears when there are at least two protocol
        // items.
        if(codeItemSize > 1){
            devider.setVisibility(View.VISIBLE);
        }
        int index = 0;
        for (ProtocolItem codeItem : protocolList) {
            TextView codeTxv = null;
            View wordcodeLy = null;
            // Only index 0 and 1 map to layout rows; any further items find no views and are
            // skipped by the null checks below.
            if (index == 0) {
                // 服务协议
                codeTxv = findViewById(R.id.about_service_protocol_id);
                wordcodeLy = findViewById(R.id.about_us_service_id);
            } else if (index == 1) {
                // 隐私政策
                codeTxv = findViewById(R.id.about_privacy_protocol_id);
                wordcodeLy = findViewById(R.id.about_us_privacy_policy_id);
            }

            if (codeTxv != null) {
                ProtocolItem protocolItem = codeItem;
                String title = DzUtilsKt.removeProtocolSymbols(getString(protocolItem.getNameResId()));
                codeTxv.setText(title);
            }
            if (wordcodeLy != null) {
                wordcodeLy.setVisibility(View.VISIBLE);
                ProtocolItem protocolItem = codeItem;
                // protocolItem is captured per iteration, so each row opens its own URL.
                wordcodeLy.setOnClickListener((v) -> {
                    WebActivity.startActivity(this, protocolItem.getH5Url(), "");
                });
            }
            index++;
        }
    }

    @Override
    protected void onRightTextClicked() {
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the permission helper handed to the upgrade dialog can continue its
        // flow.
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(this, requestCode,
                    resultCode, data);
        }
    }
}
