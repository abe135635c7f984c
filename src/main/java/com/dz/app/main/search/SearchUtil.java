/*
 * Stores recent search history as a JSON list of stocks in a SharedPreferences file, under a key
 * built from the account, a UUID suffix and an optional sub key. addSearchHistory time-stamps an
 * entry and either appends it or moves it to the end. deleteSearchHistory removes the whole entry
 * for a key, and getSearchHistory parses it and sorts it by time. A one-time clear_history flag
 * makes the first getSearchHistory call empty the stored history.
 */
package com.dz.app.main.search;

import android.content.Context;
import android.text.TextUtils;

import com.dz.app.base.APIConfig;
import com.dz.app.base.BaseStock;
import com.dz.common.AccountUtil;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchUtil {
    public static final String MAIN_KEY_GLOBAL = "";
    public static final String SUB_KEY_OPTION = "option";
    public static final String SUB_KEY_WARRANT = "warrant";

    /**
     * 添加最近搜索记录
     *
     * @param context
     * @param action
     * @param subKey  SUB_KEY_OPTION:期权，SUB_KEY_WARRANT：窝轮  或者MAIN_KEY_GLOBAL：其他
     *                ＊＊＊最后两个统称其他，正股界面的搜索历史主key是全局，子key是默认
     *                而期权窝轮的历史，主key是全局，子key会根据subKey的不同分开，目前就分为期权和窝轮两种
     */
    public static void addSearchHistory(Context context, BaseStock action, String subKey) {
        String key = getKey(context, subKey);
        String searchHistory = PreferencesUtils.getString(context, "search_history", key);
        // The time is set before the duplicate check, so the stored copy always carries the latest
        // search time.
        action.time = String.valueOf(DateTimeUtils.getCurrentTime());
        List<BaseStock> list = null;
        if (!TextUtils.isEmpty(searchHistory)) {
            list = JsonUtil.jsonToBeanList(searchHistory, new TypeToken<List<BaseStock>>() {
            }.getType());
        }
        if (list == null) {
            list = new ArrayList<>();
        }

        // 如果没有添加过这条历史
        if (!list.contains(action)) {
            list.add(action);
        } else {
            // 已添加，则移动到末尾位置
            int index = list.indexOf(action);
            if (index != -1) {
                list.remove(index);
                list.add(action);
            }
        }
        for (BaseStock stock : list) {
            stock.formatValueNaN();
        }
        PreferencesUtils.putString(context, "search_history", key, list.isEmpty() ? "" : JsonUtil.beanToJson(list));
    }

    /**
     * 清除最近搜索记录
     *
     * @param context
     * @param subKey  SUB_KEY_OPTION:期权，SUB_KEY_WARRANT：窝轮  或者MAIN_KEY_GLOBAL：其他
     *                需要区分是来自什么页面的一键清除
     */
    public static void deleteSearchHistory(Context context, String subKey) {
        PreferencesUtils.remove(context, "search_history", getKey(context, subKey));
    }

    private static String getKey(Context context, String subKey) {
        // With subKey "option" the key ends in "_option"; a null or empty subKey adds nothing, so
        // that history is kept apart from option and warrant history.
        return "search_history_" + AccountUtil.getAccount(context) + APIConfig.getUUIDSuffix() + (TextUtils.isEmpty(subKey) ? "" : ("_" + subKey));
    }

    public static List<BaseStock> getSearchHistory(Context context, String subKey) {
        List<BaseStock> list;
        String key = getKey(context, subKey);
        // The flag defaults to true, so when it has never been stored this call empties the
        // history under this key and stores false; because the flag is shared, histories under
        // other keys are not emptied by it.
        boolean isClear = PreferencesUtils.getBoolean(context, "clear_history", "clear_history", true);
        String json = PreferencesUtils.getString(context, "search_history", key);
        if (isClear) {
            PreferencesUtils.putString(context, "search_history", key, "");
            PreferencesUtils.putBoolean(context, "clear_history", "clear_history", false);
            json = "";
        }
        if (!TextUtils.isEmpty(json)) {
            list = JsonUtil.jsonToBeanList(json, new TypeToken<List<BaseStock>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }
        // Sorts oldest first by parsed time, so the newest search comes last, matching the order
        // addSearchHistory writes.
        Collections.sort(list, (o1, o2) -> Long.compare(NumberUtils.toLong(o1.time), NumberUtils.toLong(o2.time)));
        return list;
    }


}
