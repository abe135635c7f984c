/*
 * Collects the string constants that name SharedPreferences files and the keys stored in them, for
 * use with the PreferencesUtils calls. The values, not the constant names, are what gets
 * persisted, so renaming a constant is harmless but changing a value leaves entries saved under
 * the old string unreachable.
 */
package com.velvono.util;

/**
 * PreferencesUtils 存储的键名称
 *
 */
public class PreferencesConfig {

    /**
     * Same string as PreferencesUtils.DEFAULT_DATA, so passing this name or an empty name reaches
     * the same file.
     */
    public static final String PREFERENCE_NAME_DATA = "sp_data";
    /**
     * A second file name; keys stored here are separate from identically named keys in the data
     * file.
     */
    public static final String PREFERENCE_NAME_CONFIG = "sp_config";

    /**
     * Keys used in the same file must have distinct values, since two constants sharing a string
     * would read and overwrite one entry.
     */
    public static final String IS_INIT_THEME = "isInitTheme";
    public static final String LANGUAGE_CONFIG = "language_config";
    public static final String CODE_LOGIN = "code_login";

    public static final String HISTORY_LOGIN_ACCOUNT = "history_login_account";

    /**
     * GLOBAL_FONT_SIZE_CONFIG, GLOBAL_FONT_SIZE_CONFIG_INT and FONT_SIZE_CONFIG hold three
     * different strings, so each names a separate stored entry.
     */
    public static final String GLOBAL_FONT_SIZE_CONFIG = "global_font_size";

    public static final String DOWNLOAD_VERSION = "download_version";
    public static final String LOGIN_KEEP_ALIVE = "login_keep_alive";

    /**
     * 路由配置
     */
    public static final String URL_CONFIG = "url_config";
    /**
     * RANDOM_STRING1 and RANDOM_STRING2 differ only by the trailing 2 in their values, so they are
     * independent entries.
     */
    public static final String RANDOM_STRING1 = "random_string";
    public static final String RANDOM_STRING2 = "random_string2";

    public static final String URL_POSITION = "url_position";

    /**
     * SESSION_CODE
     */
    public static final String SESSION_CODE = "session_code";

    /**
     * 用户数据所在配置文件标记
     */
    public static final String USER_INFO = "user_info";
    public static final String USER_INFO_UNIFORM = "user_info_uniform";

    // 客服id
    public static final String CUSTOMER_ID = "customer_id";

    public static final String IS_FIRST_LOAD_MAIN_SKILL = "isFirstLoadMainSkill";
    public static final String IS_FIRST_LOAD_SUB_SKILL = "isFirstLoadSubSkill";
    public static final String IS_FIRST_RUN = "isFirstRun";


    /**
     * 账号数据所在配置文件标记
     */
    public static final String ACCOUNT_DATA = "account_data";

    /**
     * 行情服务器所在配置文件标记
     */
    public static final String SERVER_DATA = "server_data";

    /**
     * 字体大小所在配置文件标记
     */
    public static final String FONT_SIZE_CONFIG = "font_size";

    /**
     * 皮肤配置所在配置文件标记
     */
    public static final String THEME_CONFIG = "theme_config";

    /**
     * 皮肤数据所在配置文件标记
     */
    public static final String THEME_DATA = "theme_data";

    /**
     * 用户账号
     */
    public static final String USER_ACCOUNT = "user_account";

    /**
     * 用户密码
     */
    public static final String USER_PWD = "user_pwd";

    /**
     * 历史登录交易账号
     */
    public static final String HISTORY_TRADE_ACCOUNT = "history_trade_account";
    public static final String HISTORY_LOGIN_MOBILE = "history_login_mobile";

    /**
     * 是否游客模式
     */
    public static final String IS_GUEST = "is_guest";

    /**
     * Unlike the other values this one begins with an underscore, which is part of the stored key.
     */
    public static final String READ_BANNER = "_read_banner";

    /**
     * 清空搜索历史
     */
    public static final String CLEAR_SEARCH_HISTORY = "clear_history";

    /**
     * 搜索历史
     */
    public static final String SEARCH_HISTORY = "search_history";

    /**
     * isPrivacyShow
     */
    public static final String IS_PRIVACY_SHOW = "is_privacy_show";

    public static final String NAME_LOGIN_HISTORY = "login_history";

    /**
     * 交易系统使用生物识别的类型
     */
    public static final String TRADE_BIOMETRIC_TYPE = "trade_biometric_type";

    /**
     * 交易的账户登录模式
     */
    public static final String USER_LOGIN_MODE = "user_login_mode";

    /**
     * 开户信息
     */
    public static final String USER_OPEN_ACC_INFO = "user_open_acc_info";

    public static final String AUTO_LOGIN_SWITCH_STATUS = "auto_login_switch";

    public static final String UNIFORM_USER_TOKEN = "uniform_user_token";
    public static final String THIRD_PARTY_LOGIN_TYPE = "third_party_login_type";

    public static final String GLOBAL_FONT_SIZE_CONFIG_INT = "global_font_size_int";

    /**
     * 股票涨跌颜色设置
     */
    public static final String STOCK_COLOR_SETTING = "stock_color_setting";

}
