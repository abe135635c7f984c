/*
 * Defines a plain event object that carries an int type, an int what and an optional payload. It
 * also holds int constants that callers put in type or what to tell receivers which action to
 * take. Every constructor funnels into the three-argument one and defaults missing fields to 0 and
 * null. All fields stay mutable through setters, so an instance can be altered after it is
 * created.
 */
package com.velvono.app;

public class MessageEvent {

    /**
     * Values are not assigned in order and are compared only by number, so scan every constant in
     * this class before picking a value for a new one.
     */
    public final static int SWITCH_THEME = 1;
    /** 登录成功 */
    public final static int LOGIN_SUCCESS = 2;
    /** 修改名片成功 */
    public final static int MOD_INFO_SUCCESS = 3;
    /** =============================主界面使用=============================== */
    /** 切换语言 */
    public final static int WHAT_SWITCH_LANGUAGE = 4;
    /** 顶号/下线 */
    public final static int WHAT_FORCING_OFFLINE = 5;
    /** =============================退出程序=============================== */
    /** 退出程序 */
    public final static int EXIT_APPLICATION = 6;
    /** =============================关闭所有activity============================= */
    public final static int FINISH_ALL_ACTIVITY = 5;
    /**
     * =============================通知重置服务密码成功==============================
     * =
     ***/
    public final static int WHAT_RESET_SERVICE_PWD_SUCCESS = 101;// 重置服务密码成功
    /** =============================关闭页面热词联想显示============================= */
    public final static int DISMISS_EXIST_ALL_GROUP_POPUP_WINDOW = 9;

    /** 让mainActivity显示或者隐藏 */
    public static final int WHAT_WITHOUT_LAUNCHER_MAIN = 100;
    /**
     * =============================通知登录交易页面获取密码然后继续交易操作==============================
     * =
     */
    public final static int WHAT_CONTINUE_TRADE_LOGIN = 102;

    /**
     * =============================交易登录成功==============================
     * =
     */
    public final static int WHAT_TRADE_LOGIN_SUCCESS = 103;

    /**
     * =============================用户选择确定登出==========================================
     * =
     */
    public final static int WHAT_LOGOUT_USER = 100;

    /**
     * This block is numbered out of sequence (20, 21, 15, 16, 17, 13, 14), so numeric order says
     * nothing about grouping.
     */
    public final static int RECEIVE_REFRESH_OPTIONAL_EVENT = 20;
    public final static int RECEIVE_REFRESH_CHANGE_OPTIONAL_EVENT = 21;
    public final static int TOUCH_WARRANT_CBBC_PARAMS_CONDITION = 15;
    public final static int QUERY_WARRANT_CBBC_BY_PARAMS = 16;
    public final static int RECEIVE_WARRANT_STOCK_BY_SEARCH = 17;
    public static final int FINISH_REFRESHING = 13;
    public static final int FINISH_LAUNCHER_ACTIVITY = 14;
    /**
     * 关闭对应hashCode值得activity事件
     */
    public static final int FINISH_ACTIVITY_BY_HASHCODE = 11;
    /**
     * 刷新定时任务
     */
    public static final int REFRESH_SCHEDULE_TASK = 12;
    public static final int RECEIVER_PARENT_SCROLL_ENABLED = 28;                    //子Fragment告诉viewpage是否可以滚动
    public static final int RECEIVER_WEB_SOCKET_DISCONNECTION = 29;                //Socket断开连接
    public static final int RECEIVER_CLICK_TRADE_BUTTON_IN_STOCK = 30;            //点击个股页面的交易按钮
    public static final int RECEIVER_USING_NEW_TOKEN_IN_QUOTE = 31;                //使用新的Token登录
    public static final int RECEIVER_RELOAD_OPTIONAL_GROUPS = 27;                //重新加载自选菜单
    public static final int RECEIVER_JUMP_TO_TRADE_MAIN_PAGER = 23;                //交易首页跳到相应pager
    public static final int RECEIVER_WEBVIEW_SCROLL_TOP = 25;                        //重置CommonWebView所在环境
    public static final int RECEIVER_APP_ON_FOREGROUND_STATE = 32;                //程序前后台切换状态广播
    public static final int RECEIVER_QUOTE_RIGHT_CHANGED_EVENT = 33;
    public static final int RECEIVER_CHECK_QUOTE_TOKEN_SUCCESS_EVENT = 34;        //当云端接口检查token有效性结束后的broadcast
    public static final int RECEIVER_CHECKING_CONNECTION = 35;                    //网络状态检测Receiver的广播消息
    public static final int RECEIVER_NET_STATE = 36;    // 网络状态变更广播

    /**
     * type and what are independent fields: a receiver can branch on type for the category and on
     * what for the specific action.
     */
    private int type;
    private int what;
    /**
     * data is untyped. Receivers must cast it to whatever the sender stored and handle null,
     * because the shorter constructors leave it null.
     */
    private Object data;

    /**
     * Gives type 0, what 0 and no data. No constant here equals 0, so such an event carries no
     * meaning until setType or setWhat is called.
     */
    public MessageEvent() {
        this(0, 0, null);
    }

    public MessageEvent(int type) {
        this(type, 0, null);
    }

    public MessageEvent(int type, int what) {
        this(type, what, null);
    }

    /**
     * 广播消息[发送通知消息]
     *
     * @param type 消息类型
     * @param what 行为
     * @param data 数据包裹（可选）
     */
    public MessageEvent(int type, int what, Object data) {
        // The setters only assign, so this is the same as assigning directly. data is stored as
        // given, without copying.
        setType(type);
        setWhat(what);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
