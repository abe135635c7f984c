/*
 * Collects the string keys that senders and receivers of Bundle entries share, so both sides use
 * the same literal. The notify-prefixed group carries values for pages opened from a notification
 * tap.
 */
package com.velvono.app;

/**
 * 传递数据的Bundle地址关键字统一管理<br>
 */
public interface KeyManager {
    String KEY_CLEAR_STATE = "isClearData";
    String KEY_FROM = "from";
    String KEY_HASH_CODE = "hash_code";
    String KEY_TO = "to";
    String KEY_TYPE = "type";
    String KEY_URL = "url";
    String KEY_FRAGMENT_SHOW = "fragmentShow";
    String KEY_TITLE = "title";
    String KEY_OBJECT = "object";
    String KEY_WHAT = "what";
    String KEY_SUBTITLE = "subtitle";
    String KEY_METHOD_TYPE = "method_type";
    /**
     * A key string need not match its constant name. KEY_INDEX, for example, reads the entry
     * stored under currentBtnIndex, so check the literal when reading Bundles written elsewhere.
     */
    String KEY_INDEX = "currentBtnIndex";
    String KEY_SUB_SKILL = "subSkill";
    String KEY_MAIN_SKILL = "mainSkill";
    String KEY_DESC = "desc";
    String KEY_WEIGHT = "weight";
    String KEY_LAZY_LOAD = "lazyLoad";
    String KEY_CREATE_AND_LOAD = "createAndLoad";
    String KEY_GET_DATA_CREATING = "needGetDataCreating";
    String KEY_MSG_TYPE = "msg_type";
    String KEY_ACTION = "action";
    //排序类型key
    String KEY_SORT_TYPE = "sort_type";
    /**
     * KEY_ARG through KEY_ARG7 are generic numbered slots that pass up to eight extra arguments
     * without a named key for each.
     */
    String KEY_ARG = "arg";
    String KEY_ARG1 = "arg1";
    String KEY_ARG2 = "arg2";
    String KEY_ARG3 = "arg3";
    String KEY_ARG4 = "arg4";
    String KEY_ARG5 = "arg5";
    String KEY_ARG6 = "arg6";
    String KEY_ARG7 = "arg7";

    /**
     * 通知栏点击广播跳转的各种标识值从这往下开始
     */
    String KEY_NOTIFY_TYPE = "notify.type";        //通知栏点击事件进入的页面
    String KEY_NOTIFY_TITLE = "notify.title";        //通知栏标题
    String KEY_NOTIFY_SUBTITLE = "notify.subtitle";        //通知栏副标题
    String KEY_NOTIFY_OBJECT = "notify.object";        //通知栏Object值
    String KEY_NOTIFY_ID = "notify.id";            //通知栏ID
    String KEY_NOTIFY_WHAT = "notify.what";
    String KEY_NOTIFY_ARG = "notify.what";
    String KEY_NOTIFY_URL = "notify.url";
    String FROM_INTERNATIONAL_INDEX = "international index";    //为国际指数传的的From值
}
