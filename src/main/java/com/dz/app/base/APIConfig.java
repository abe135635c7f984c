/*
 * Holds static API settings for the app: build-type names, relative page and customer endpoint
 * paths, and getters for server, version, product, guest and display options. Most getters return
 * fixed literals. A few read live values from AppManager.INSTANCE or ServerManager.INSTANCE, so
 * their results depend on those managers' state at the moment of the call. The four
 * gradient-direction checks each compare one private angle against a fixed constant; with the
 * current angle of 0, only the left-to-right check is true.
 */
package com.dz.app.base;

import android.text.TextUtils;

import com.dz.app.manager.AppManager;
import com.dz.app.manager.ServerManager;

/**
 * 关于API的一些定义
 */

public final class APIConfig {

    /**
     * 请求渠道
     */
    public static final String BUILD_TYPE_DEBUG = "debug";
    /**
     * isDebugType counts this pre-release type as debug along with BUILD_TYPE_DEBUG.
     */
    public static final String BUILD_TYPE_PRE = "pre";
    public static final String BUILD_TYPE_UAT = "uat";
    public static final String BUILD_TYPE_RELEASE = "release";

    /**
     * 帮助中心
     */
    public static final String HELP = "/help-center.html";
    public static final String MESSAGE_CENTER = "/message-center.html";

    /**
     * 用户相关接口路径
     */
    public static final String FILE_UPLOAD = "/customer/set_headImg";
    public static final String FORGET_PWD = "/customer/reset_pwd";
    public static final String GET_CODE = "/customer/sendSmsCaptcha";
    public static final String MOD_USER_INFO = "/customer/update_cust";
    public static final String QUERY_PRODUCT = "/customer/query_lastProductVer";
    public static final String QUERY_USER_INFO = "/customer/query_custInfo";
    public static final String RESET_PWD = "/customer/modify_pwd";


    /**
     * 是否为debug版本
     */
    public static boolean isDebugType() {
        // getBuildType is called twice. Because it currently returns BUILD_TYPE_RELEASE, neither
        // comparison matches and the result is false.
        return TextUtils.equals(getBuildType(), APIConfig.BUILD_TYPE_DEBUG) || TextUtils.equals(getBuildType(), BUILD_TYPE_PRE);
    }

    /**
     * 获取请求渠道
     */
    public static String getBuildType() {
        // Fixed value, so every build reports release and isDebugType stays false whatever else is
        // configured.
        return BUILD_TYPE_RELEASE;
    }

    /**
     * 渠道类型:android\other
     */
    public static String getChannelType() {
        return "android";
    }

    /**
     * 客服电话
     */
    public static String getCustomerServiceTel() {
        // Delegates to the AppManager singleton, so the number reflects whatever that manager
        // holds at call time.
        return AppManager.INSTANCE.getDefCustomerTel();
    }

    /**
     * 获取主键号
     */
    public static String getUUIDSuffix() {
        // Read from ServerManager on every call rather than cached here.
        return ServerManager.INSTANCE.getUUIDSuffix();
    }

    /**
     * 指定的服务器地址
     */
    public static String getUsingSpecialQuoteIp() {
        return "";
    }

    /**
     * 是否使用指定的地址
     */
    public static boolean isUsingSpecialQuoteIp() {
        return false;
    }

    /**
     * 是否需要定制键盘
     *
     * @return true需要，false不需要
     */
    public static boolean hasCustomKeyboard() {
        return false;
    }

    /**
     * 网络请求的服务器路径
     */
    public static String getServerPath() {
        // The base server URL comes from AppManager on each call, so a change there applies to the
        // next request that asks for it.
        return AppManager.INSTANCE.getUniformUserUrl();
    }

    /**
     * 版本名称
     */
    public static String getVersion() {
        return AppManager.INSTANCE.getAppVersion();
    }

    /**
     * 产品版本
     */
    public static String getIndexVersionCode() {
        return "1.1";
    }

    /**
     * 产品key
     */
    public static String getProductKey() {
        return "app";
    }

    /**
     * 机构号
     */
    public static String getOrgCode() {
        return "0001";
    }

    /**
     * 游客账号
     */
    public static String getGuestAccount() {
        return "cfkd01";
    }

    /**
     * 是否使用游客模式
     */
    public static boolean isUsingGuestMode() {
        return false;
    }

    /**
     * 是否支持截屏操作
     */
    public static boolean isScreenShotsEnabled() {
        // Re-read from the app setting on every call, so toggling the setting takes effect without
        // a restart.
        return AppManager.INSTANCE.getAppSetting().isScreenShotEnable();
    }


    /**
     * 渐变色角度
     */
    private static final int ANGLE_0 = 0;
    private static final int ANGLE_90 = 90;
    private static final int ANGLE_180 = 180;
    private static final int ANGLE_270 = 270;

    /**
     * Always 0 (ANGLE_0). isGradientAngleFromLeft therefore returns true and the top, right and
     * bottom checks return false.
     */
    private static int getGradientAngle() {
        return 0;
    }

    /**
     * 是否为渐变色从左到右
     */
    public static boolean isGradientAngleFromLeft() {
        return getGradientAngle() == ANGLE_0;
    }

    /**
     * 是否为渐变色从上至下
     */
    public static boolean isGradientAngleFromTop() {
        return getGradientAngle() == ANGLE_90;
    }

    /**
     * 是否为渐变色从右至左
     */
    public static boolean isGradientAngleFromRight() {
        return getGradientAngle() == ANGLE_180;
    }

    /**
     * 是否为渐变色从下至上
     */
    public static boolean isGradientAngleFromBottom() {
        return getGradientAngle() == ANGLE_270;
    }

    /**
     * debug配置
     */
    public static boolean isDebug() {
        // Constant false, independent of getBuildType and isDebugType.
        return false;
    }
}
