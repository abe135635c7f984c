/*
 * Holds app-wide constants: broadcast action strings, names for messages exchanged with web pages,
 * request and view-model ids, and a few helpers built on them. Per-thread state lives in
 * ThreadLocal fields, so a value set on one thread is invisible on others, while the mutable int
 * statics are plain shared fields. isUnknownErrorCode and checkErrorMessageByCode cover the same
 * eleven error codes, so a code is unknown exactly when the second method falls through to its
 * default message. SymbolComparator orders quotations by a numeric field chosen by sortType, in a
 * direction chosen by desc.
 */
package com.dz.common;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.velvono.quote.entity.ViewQuotation;

import java.util.Comparator;
import java.util.List;

public class Constant {

    /**
     * Event keys for login and trade-session state; receivers match on these exact strings, so
     * changing a value breaks that matching.
     */
    public static final String LOGIN_SUCCESS = "login.success";
    public static final String TRADE_LOGIN_SUCCESS = "trade_login.success";
    public static final String FINISH_TRADE_ORDER = "trade_order.done";

    public static final String CANCEL_LOGIN = "service_login.cancel";
    public static final String CANCEL_TRADE_LOGIN = "trade_login.cancel";

    public static final String EXIT_TRADE = "trade_login.exit";

    public static final String FROM_METHOD = "Methods";
    public static final String FROM_AB_HANDICAP = "ABHandicap";
    /**
     * Each thread sees its own list, and get() returns null on a thread that never set one, so
     * readers must allow for null.
     */
    public static final ThreadLocal<List<BaseStock>> STOCKS_CACHE = new ThreadLocal<>();
    /**
     * A separate per-thread slot; setting it has no effect on STOCKS_CACHE and the reverse.
     */
    public static final ThreadLocal<List<BaseStock>> STOCKS_CACHE2 = new ThreadLocal<>();

    public static final double DEFAULT_DOUBLE = -999999.99D;

    public static final String BROADCAST_CHECK_NOTICE = "action.CHECK_NOTICE";

    public static final String BROADCAST_CONTENT_HEIGHT_CHANGE = "action.CONTENT_HEIGHT_CHANGE";

    public static final String BROADCAST_CLEAR_PUSH_RED_POINT = "action.clear_msg_push_red_point";

    public static final String BROADCAST_CHANGE_QUOTE_URL = "broadcast.change.quote.url";
    public static final String BROADCAST_CHANGE_H5_FONT_SIZE = "action.CHANGE_H5_FONT_SIZE";

    public static final String BROADCAST_FINISH_ACTIVITIES_AFTER_UNREGISTER = "action.FINISH_ACTIVITIES_AFTER_UNREGISTER";
    public static final String BROADCAST_CHANGE_USER_CONFIG = "action.CHANGE_USER_CONFIG";
    public static final String BROADCAST_SET_FACE_AUTH = "action.SET_FACE_AUTH";
    public static final String BROADCAST_BIND_NEW_MOBILE = "action.BIND_NEW_MOBILE";
    public static final String BROADCAST_FINISH_MAIN_ACTIVITY_FROM_LAUNCHER = "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER";

    //自选股的逻辑
    public static final String BROADCAST_ADD_OPTIONAL_GROUP = "action.ADD_OPTIONAL_GROUP";//添加自选股组
    public static final String BROADCAST_DELETE_OPTIONAL_GROUP = "action.DELETE_OPTIONAL_GROUP";//删除自选股组
    public static final String BROADCAST_MOVE_OPTIONAL_GROUP = "action.MOVE_OPTIONAL_GROUP";//移动自选股组

    public static final String BROADCAST_ADD_OPTIONAL_STOCKS = "action.ADD_OPTIONAL_STOCKS";//添加自选股
    public static final String BROADCAST_DELETE_OPTIONAL_STOCKS = "action.DELETE_OPTIONAL_STOCKS";//删除自选股
    public static final String BROADCAST_MOVE_OPTIONAL_STOCKS = "action.MOVE_OPTIONAL_STOCKS";//移动自选股

    public static final String BROADCAST_RENAME_OPTIONAL_GROUP = "action.RENAME_OPTIONAL_GROUP";//改变自选股组的名

    public static final String BROADCAST_WAKEUP_APP = "action.BROADCAST_WAKEUP_APP";//应用唤醒
    public static final String BROADCAST_NETWORK_RECONNECT = "action.NETWORK_RECONNECT";//网络重连广播
    public static final String BROADCAST_TOP_OPTIONAL_STOCKS = "action.TOP_OPTIONAL_STOCKS";//置顶自选股

    //自选股错误提示
    public static final String BROADCAST_NO_OPTIONAL_GROUP_CACHE = "action.NO_OPTIONAL_GROUP_CACHE";//没有组缓存可用

    public static final String BROADCAST_MOVE_GROUP_OPTIONAL_STOCKS = "action.MOVE_GROUP_OPTIONAL_STOCKS";

    public static final String BROADCAST_RECEIVE_PUSH_MSG = "action.RECEIVE_PUSH_MSG";//收到新推送消息

    public static final String BROADCAST_TRADE_IDLE_LOCK = "action.TRADE_IDLE_LOCK";//闲置交易

    public static final String BROADCAST_TRADE_SETTING_CHANGE = "action.TRADE_SETTING_CHANGE";//交易设置改变

    public static final String APP_TO_FOREGROUND = "action.APP_TO_FOREGROUND";//app由后台转到前台

    public static final String BROADCAST_CHECK_MAIN_ACTIVITY_RUNNABLE = "action.CHECK_MAIN_ACTIVITY_RUNNABLE";

    public static final String BROADCAST_FINISH_ACTIVITY_WITH_HASHCODE = "action.FINISH_ACTIVITY_WITH_HASHCODE";//根据hashcode结束activity

    public static final String BROADCAST_CHECK_MAIN_ACTIVITY_RESULT_OK = "action.CHECK_MAIN_ACTIVITY_RESULT_OK";

    public static final int NOTIFICATION_ID = 12000;

    /**
     * Bundles the nine optional-group and optional-stock actions so they can be handled as a set;
     * BROADCAST_NO_OPTIONAL_GROUP_CACHE is not in this array.
     */
    public static final String[] BROADCAST_GROUP_OPTIONAL_AND_STOCKS = new String[]{
            BROADCAST_ADD_OPTIONAL_GROUP, BROADCAST_DELETE_OPTIONAL_GROUP, BROADCAST_MOVE_OPTIONAL_GROUP, BROADCAST_RENAME_OPTIONAL_GROUP,
            BROADCAST_ADD_OPTIONAL_STOCKS, BROADCAST_DELETE_OPTIONAL_STOCKS, BROADCAST_MOVE_OPTIONAL_STOCKS, BROADCAST_TOP_OPTIONAL_STOCKS, BROADCAST_MOVE_GROUP_OPTIONAL_STOCKS
    };

    public static final boolean DEBUG_CHART = true;

    public static final String WECHAT_SCOPE = "snsapi_userinfo";
    public static final String WECHAT_OAUTHED = "wechat_oauthed";



    /**
     * FileChooserHelper passes this to Callback.nextStep when a pick ends without a result.
     */
    public static final int RESULT_CANCEL = -1;
    public interface Action {
        String ALL_WARRANTS = "show_all_warrants";
        String NEED_REFRESH_US_TICK = "refresh_us_tick";
    }

    /**
     * Distinct values, so a returned result can be told apart by its request code.
     */
    public interface RequestCode {
        int OPTION = 1000;
        int WARRANT_SEARCH = 2000;
    }

    public static final String NONE2 = "--";

    public static final String SPNAME_PUSH_MSG = "new_msg";

    /**
     * Builds a per-customer preference key by prefixing the customer id, e.g. id 42 gives
     * "42_has_new_msg", so each account has its own entry.
     */
    public static String getSPKeyHasNewMsg() {
        return AccountUtil.getCustomerId() + "_has_new_msg";
    }

    /**
     * Same scheme with a different suffix, so for one customer this key never equals the one
     * above.
     */
    public static String getSPKeyHasFiwNewMsg() {
        return AccountUtil.getCustomerId() + "_has_fiw_new_msg";
    }

    public static final int TYPE_WARN = 200;
    public static final int TYPE_FIWARN = 1000;
    public static final int TYPE_AFSA = 1300;
    public static final int TYPE_NOTICE = 1400;


    /**
     * Mutable statics with no synchronisation; they read 0 until some code assigns them.
     */
    public static int iSoftHeight;// 软键盘的高度
    public static int iNotchHeight;// 刘海的高度
    public static int iNotchHeight2;// 刘海的高度   切换横竖屏
    /**
     * 是否显示P2、P3
     * 0：显示
     */
    public static final int MARKET_DISPLAY_SETTING_ON = 0;



    /**
     * Market-specific ids share the hundreds digit of their market: HK = 100 sits with 101, 103
     * and 110, and US = 200 with 202 and 204.
     */
    public interface ViewModelType {
        int NONE = 0;

        int HK_INDEX_CARD = 103;//港股指数卡片
        //港股行情
        int HK_MARKET_RANKING = 101;

        int HK_IPO_RANKING = 110;

        //我的自选
        int OPTIONAL_CARD = 401;

        //美股行情
        int US_MARKET_RANKING = 202;
        //美股指数卡片
        int US_INDEX_CARD = 204;

        /**
         * 港股
         */
        int HK = 100;
        /**
         * 美股
         */
        int US = 200;
    }

    public interface ReqId {
        /**
         * 港股推荐
         */
        int OPTIONAL_RECOMMEND = 111;
        /**
         * 港股推荐个股列表
         */
        int OPTIONAL_RECOMMEND_STOCKS = 112;
    }
    /**
     * Private, so it is reached only through the two methods below, and an unset value reads as
     * false.
     */
    private static final ThreadLocal<Boolean> ACTIVITY_RESUME_TL = new ThreadLocal<>();
    /**
     * Public and read directly, so a caller gets null rather than false on a thread that never set
     * it.
     */
    public static final ThreadLocal<Boolean> MAIN_IS_ACTIVE_TL = new ThreadLocal<>();

    /**
     * A null from a thread that never called the setter yields false instead of throwing on
     * unboxing.
     */
    public static boolean isActivityResumeAfterPause() {
        Boolean b = Constant.ACTIVITY_RESUME_TL.get();
        return b != null && b;
    }

    public static void setActivityResumeAfterPause(boolean flag) {
        Constant.ACTIVITY_RESUME_TL.set(flag);
    }

    /**
     * Returns false for exactly the eleven codes that checkErrorMessageByCode maps to a specific
     * message and true for every other code, e.g. -102023 gives false and -1 gives true; the two
     * switches must be kept in step.
     */
    public static boolean isUnknownErrorCode(int code) {
        switch (code) {
            case -102028:
            case -102027:
            case -102026:
            case -102025:
            case -102024:
            case -102023:
            case -102022:
            case -102021:
            case -2018:
            case 2018:
            case -102030:
                return false;
        }
        return true;
    }

    /**
     * Compares two quotations on one numeric field chosen by sortType; desc 1 sorts high to low, 0
     * sorts low to high, 2 sorts by code ascending whatever the field, and any other desc makes
     * every pair equal.
     */
    public static final class SymbolComparator implements Comparator<ViewQuotation> {

        private final int sortType;
        private final int desc;

        public SymbolComparator(int sortType, int desc) {
            this.sortType = sortType;
            this.desc = desc;
        }

        @Override
        public int compare(ViewQuotation o1, ViewQuotation o2) {
            // Both values start at 0.0, so an unrecognised sortType leaves them equal, and with
            // desc 0 or 1 every pair compares as 0.
            double a = 0.0;
            double b = 0.0;
            if (1 == sortType) {
                a = o1.getPrice();
                b = o2.getPrice();
            } else if (2 == sortType) {
                a = o1.getChangePct();
                b = o2.getChangePct();
            } else if (3 == sortType) {
                a = o1.getChange();
                b = o2.getChange();
            } else if (49 == sortType) {
                // Uses the first sell level; a missing level counts as price 0.0, so quotes
                // without that level sort among zeros.
                ViewQuotation.VolumePrice sell1 = o1.getSell(0);
                ViewQuotation.VolumePrice sell2 = o2.getSell(0);
                a = sell1 != null ? sell1.getPrice() : 0.0;
                b = sell2 != null ? sell2.getPrice() : 0.0;
            } else if (48 == sortType) {
                // Same rule for the first buy level: a missing level counts as 0.0.
                ViewQuotation.VolumePrice buy1 = o1.getBuy(0);
                ViewQuotation.VolumePrice buy2 = o2.getBuy(0);
                a = buy1 != null ? buy1.getPrice() : 0.0;
                b = buy2 != null ? buy2.getPrice() : 0.0;
            } else if (4 == sortType) {
                a = o1.getAmount();
                b = o2.getAmount();
            } else if (5 == sortType) {
                a = o1.getVolume();
                b = o2.getVolume();
            } else if (6 == sortType) {
                a = o1.getTradeRate();
                b = o2.getTradeRate();
            } else if (7 == sortType) {
                a = o1.getPeStatic2();
                b = o2.getPeStatic2();
            } else if (8 == sortType) {
                a = o1.getPriceAmplitude();
                b = o2.getPriceAmplitude();
            } else if (9 == sortType) {
                a = o1.getMarketValue();
                b = o2.getMarketValue();
            } else if (10 == sortType) {
                a = o1.getVolumeRate();
                b = o2.getVolumeRate();
            } else if (11 == sortType) {
                a = o1.getOrderRate();
                b = o2.getOrderRate();
            } else if (0 == sortType) {
                // 按代码排序
                if (1 == this.desc) {
                    // Sorting by code returns early and skips the NaN step; when desc is neither 0
                    // nor 1, the branch below compares the two untouched zeros and reports the
                    // pair as equal.
                    return o2.getCode().compareTo(o1.getCode());
                } else if (0 == this.desc) {
                    return o1.getCode().compareTo(o2.getCode());
                } else {
                    return Double.compare(a, b);
                }
            }

            // NaN is mapped to 0.0 before comparing, so missing values sort among zeros; e.g. an
            // ascending sort of NaN and -1.0 puts -1.0 first.
            if (Double.isNaN(a)) {
                a = 0.0;
            }
            if (Double.isNaN(b)) {
                b = 0.0;
            }

            if (1 == this.desc) {
                // Arguments are swapped for descending order: change percentages 1.2 for o1 and
                // 3.5 for o2 give compare(3.5, 1.2) = 1, so the 3.5 quote comes first.
                return Double.compare(b, a);
            } else if (0 == this.desc) {
                return Double.compare(a, b);
            } else if (2 == this.desc) {
                // desc 2 ignores the selected field and orders by code ascending.
                return o1.getCode().compareTo(o2.getCode());
            } else {
                return 0;
            }
        }
    }

    /**
     * Names the page's JavaScript uses when calling the client; matching is by the string value,
     * which can differ from the field name, as showPDF is "showPdf".
     */
    public interface H5Sender {

        //界面内JS与客户端交互
        String resetWebView = "resetWebView";
        String closeWebView = "closeWebView";//关闭当前窗口
        String backButtonControl = "backButtonControl";//返回健回退
        String getServerConfig = "getServerConfig";//获取系统配置
        String showUpdateBCAN = "showUpdateBCAN";//显示升级
        String setTradingAccSeq = "setTradingAccSeq";//设置当前交易账户
        String setNavigationTitle = "setNavigationTitle";//设置标题栏
        String showPDF = "showPdf";//查看PDF
        String onAndroidTouchEvent = "onAndroidTouchEvent";
    }

    /**
     * Lifecycle event and callback names exchanged with the page; several values differ from their
     * field names, e.g. callSelectStockInSearchPage is "selectStockInSearchPage".
     */
    public interface H5Caller {

        //生命周期
        String pageShow = "PAGE_LIFECYCLE_SHOW";//界面显示
        String pageHide = "PAGE_LIFECYCLE_HIDE";//界面隐藏

        //系统配置
        String updateServerConfig = "updateServerConfig";//更新系统配置

        String updateUserInfo = "updateUserInfo";//更新基本信息

        String callSelectStockInSearchPage = "selectStockInSearchPage";//从搜索界面中选择一只股票

        String onBackButtonCallback = "backButtonCallback";//返回健回调

        String updateUserConfiguration = "updateUserConfiguration";//更新用户配置

        String updateTradeConfigCallback = "updateTradeConfigCallback";//H5更新交易配置后回调到Native

        String onWebViewTouchEvent = "onWebViewTouchEvent";

        String reloadPage = "reloadPage";//刷新页面
    }

    /**
     * Maps an error code to a string resource id; -2018 and -102027 share the generic message, and
     * any code not listed gets err_unknown_err_code.
     */
    public static int checkErrorMessageByCode(int code) {
        switch (code) {
            case -2018:
            case -102027:
                return R.string.error;
            case 2018:
                return R.string.empty;
            case -102030:
                return R.string.err_io_exception;
            case -102028:
                return R.string.err_socket;
            case -102026:
                return R.string.err_server;
            case -102025:
                return R.string.err_auth_failure;
            case -102024:
                return R.string.err_parse;
            case -102023:
                return R.string.err_timeout;
            case -102022:
                return R.string.err_no_connection;
            case -102021:
                return R.string.err_bad_url;
            default:
                return R.string.err_unknown_err_code;
        }
    }

}
