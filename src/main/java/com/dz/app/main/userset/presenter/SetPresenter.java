/*
 * Fetches version info through VersionModel and routes the outcome to the view. getNewestVersion
 * (manual check) reports through showNewestVersion, and getVersion (automatic check) reports
 * through hintUpdate. A failed request is retried with the mode stored in isGettingVersion until
 * retryCount reaches zero or retrying is switched off. After that the view gets the error message
 * and an empty, no-update result.
 */
package com.dz.app.main.userset.presenter;

import com.dz.app.base.APIConfig;
import com.dz.app.main.userset.bean.VersionBean;
import com.dz.common.AppUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.List;

/**
 * 版本更新处理器
 */
public class SetPresenter implements SetContract.Presenter {

    private final SetContract.View view;
    private final VersionModel versionModel;

    /**
     * Retries left across all requests on this presenter. Each retry takes one off, and nothing in
     * this class restores it except setRetryCount.
     */
    private int retryCount = 3;
    /**
     * 是否允许获取版本信息出错的时候进行重试
     */
    private boolean needRetryGettingVersion = true;

    /**
     * 最近一次获取版本信息的模式，重试时沿用
     */
    private boolean isGettingVersion = false;

    public SetPresenter(SetContract.View view) {
        this.view = view;
        versionModel = new VersionModel();
    }

    /**
     * Both flags come from AppUtil.bVerGoUp with the current app version as the first argument:
     * one is checked against the forced-upgrade number and one against the newest number. The
     * forced case takes priority over a plain new version in both branches.
     */
    private void handleUpdate(VersionBean bean, boolean forceGetVersion) {
        String currentVersion = APIConfig.getVersion();
        String mustUpdateVerNumber = bean.getForceUpgradeVerNumber();
        String newestVerNumber = bean.getVersionNumber();
        boolean currentVersionMustUpdate = AppUtil.bVerGoUp(currentVersion, mustUpdateVerNumber);
        //true:获取到新版本，false:已经是最新版本
        boolean hasNewVer = AppUtil.bVerGoUp(currentVersion, newestVerNumber);
        if (view != null) {
            //forceGetVersion:true手动检查最新版本的时候获取版本信息，false:程序自动检查版本信息
            if (forceGetVersion) {
                //通知UI更改检查过了最新版本的状态
                if (!currentVersionMustUpdate) {
                    //无需强制升级时显示最新版本号，已经是最新版本时为空
                    mustUpdateVerNumber = hasNewVer ? newestVerNumber : "";
                }
                // Example for a manual check: with no forced upgrade and hasNewVer true, this
                // shows (newest, true); with hasNewVer false it shows ("", false); with a forced
                // upgrade it shows the forced version number and true.
                view.showNewestVersion(mustUpdateVerNumber, currentVersionMustUpdate || hasNewVer);
            } else if (currentVersionMustUpdate) {
                //程序自动检查版本的情况下（有可能弹出升级框）
                view.hintUpdate(bean, true, true);
            } else {
                view.hintUpdate(bean, false, hasNewVer);
            }
        }
    }

    @Override
    public void getVersion() {
        getVersion(false);
    }

    /**
     * @param forceGetVersion true:结果通过showNewestVersion返回，false:结果通过hintUpdate返回
     */
    private void getVersion(final boolean forceGetVersion) {
        // The mode is stored before the request so that retryGettingVersion can repeat a failed
        // call with the same result callback.
        isGettingVersion = forceGetVersion;
        ThreadUtils.requestSync(() -> {
            final long start = System.currentTimeMillis();
            versionModel.getVersion(APIConfig.getProductKey(),
                    APIConfig.getChannelType(), APIConfig.getOrgCode(),
                    new CallbackAdapter<VersionBean>() {
                        @Override
                        public void callback(final List<VersionBean> list, final int code, final String msg) {
                            final long timeCost = System.currentTimeMillis() - start;
                            LogUtils.DEBUG.d("SetPresenter", "检测版本接口耗时：" + timeCost + "ms");
                            if (view != null) {
                                // Success needs both a non-empty list and code 0. VersionModel
                                // sends an empty list with a nonzero code on error or on
                                // unparsable data, so both cases lead to a retry or the message.
                                if (list.size() > 0 && code == 0) {
                                    handleUpdate(list.get(0), forceGetVersion);
                                } else {
                                    //返回错误提示信息
                                    if (needRetryGettingVersion && retryCount > 0) {
                                        retryGettingVersion();
                                    } else {
                                        view.showMessage(msg);
                                        view.showNewestVersion("", false);
                                    }
                                }
                            }
                        }

                    });
        });
    }

    /**
     * 多次尝试重新获取网络请求
     */
    private void retryGettingVersion() {
        // The counter is taken down before the new request, so with the default of 3 a request
        // that keeps failing runs four times in total before the error is shown.
        if (retryCount > 0) {
            retryCount -= 1;
            getVersion(isGettingVersion);
        }
    }

    @Override
    public void getNewestVersion() {
        getVersion(true);
    }

    public void setNeedRetryGettingVersion(boolean needRetryGettingVersion) {
        this.needRetryGettingVersion = needRetryGettingVersion;
    }

    public void setRetryCount(int retryCount) {
        // Negative values are clamped to 0, which turns retrying off without touching
        // needRetryGettingVersion.
        this.retryCount = Math.max(retryCount, 0);
    }
}
