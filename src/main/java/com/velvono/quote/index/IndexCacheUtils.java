/*
 * Caches per-account index settings in SharedPreferences. The allowed-index list is stored as JSON
 * objects in the file named by getName, while the main and sub chart ID lists and the weight type
 * live, through PreferencesUtils, in the file named by getIndexName. An empty account name maps to
 * the guest files. Reads fall back to defaults or to empty lists when data is missing or
 * unparseable. Writes either overwrite a whole ID list or append a single ID only if it is absent.
 * setDefaultSkillsAndRemoveNoPermissionIndex seeds defaults on first load and then starts a
 * background permission filter, and removeIndexUnchecked drops chart IDs that are missing from the
 * allowed list and broadcasts each removal.
 */
package com.velvono.quote.index;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvono.R;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标缓存工具类，更新和显示指标频繁的地方用这个
 */
public class IndexCacheUtils {
    /** 游客的指标缓存SP文件名 */
    private static final String SP_NAME_GUEST = "index_cache_guest";
    /**
     * 用户的指标缓存SP文件名前缀，多用户的指标是互不影响的。
     */
    private static final String SP_NAME_USER = "index_cache_user_";

    /**
     * Prefix of the chart-selection prefs file; getIndexName turns account "123" into
     * "index_name_123".
     */
    private static final String INDEX_NAME = "index_name";

    /** 已允许的所有指标列表 */
    private static final String KEY_ALL_SKILLS = "key_all_skill";
    /** 主图指标 */
    private static final String KEY_MAIN_CHART = "main_chart_view";
    /** 主图指标(权值图) */
    private static final String KEY_MAIN_CHART_WEIGHT = "main_chart_weight_view";
    /** 副图指标 */
    private static final String KEY_SUB_CHART = "sub_chart_view";
    /** 指标文件大版本号(key值) */
    private static final String KEY_INDEX_VERSION = "key_index_version";

    private IndexCacheUtils() {}

    /** 最大可添加的副图个数 */
    public static final int MAX_SUB_SKILL_COUNT = 5;
    /** 最大可添加的主图个数 */
    public static final int MAX_MAIN_SKILL_COUNT = 3;
    /** 最大可显示的指标数量 */
    public static final int MAX_INDEX_COUNT = 22;

    /** 检查指标ID是否有变更，目前原样返回 */
    private static String checkOutdatedIndexId(String id){
        // Identity mapping; permission filtering passes every cached ID through here before
        // checking it.
        return id;
    }

    /**
     * False when no user group is loaded or the ID is not in it.
     */
    public static boolean isMainSkill(String indexId) {
        Index index = getCacheIndexBy(indexId);
        return index != null && index.isMainSkillType();
    }

    /**
     * <p>获取默认缓存的指标列表</p>
     */
    public static List<IndexCacheData> getAllDefaultSkillList(Context context) {
        // Twelve defaults: the first five are flagged as main-chart indexes and the last seven as
        // sub-chart; names and descriptions are resolved after construction.
        ArrayList<IndexCacheData> list = new ArrayList<>(12);
        list.add(new IndexCacheData("MA", true)); // 均线
        list.add(new IndexCacheData("BOLL", true)); // 布林线
        list.add(new IndexCacheData("EMA", true)); // 指数移动平均线
        list.add(new IndexCacheData("SAR", true)); // 抛物线转向
        list.add(new IndexCacheData("箱体", true)); // 箱体线

        list.add(new IndexCacheData("MACD", false)); // 指数平滑异同平均线
        list.add(new IndexCacheData("VOL", false)); // 成交量
        list.add(new IndexCacheData("KDJ", false)); // 随机值
        list.add(new IndexCacheData("RSI", false)); // 强弱指标
        list.add(new IndexCacheData("DMA", false)); // 平均差
        list.add(new IndexCacheData("PSY", false)); // 心理线
        list.add(new IndexCacheData("VR", false)); // 成交量变异率
        for (IndexCacheData data : list) {
            data.name = getSkillName(context, data.id);
            data.desc = getSkillDesc(context, data.id);
        }
        return list;
    }

    /**
     * The version lives in the allowed-list file from getName, not in the chart file; defVersion
     * is returned when it was never written.
     */
    static String readIndexFileVersion(Context context, String name, String defVersion) {
        SharedPreferences sp = context.getSharedPreferences(getName(name), Context.MODE_PRIVATE);
        return sp.getString(KEY_INDEX_VERSION, defVersion);
    }

    public static void writeIndexFileVersion(Context context, String name, String version) {
        SharedPreferences sp = context.getSharedPreferences(getName(name), Context.MODE_PRIVATE);
        sp.edit().putString(KEY_INDEX_VERSION, version).apply();
    }

    private static boolean contains(JSONArray array, String destId) {

        // A null or empty array never contains anything.
        if (array == null || array.length() <= 0) {
            return false;
        }

        for (int i = 0; i < array.length(); i++) {
            String indexId = array.optString(i);
            // With an empty destId every element is skipped, so the result is false.
            if (TextUtils.isEmpty(destId)) {
                continue;
            }
            if (TextUtils.equals(destId, indexId)) {
                return true;
            }
        }
        return false;
    }

    /** 获取默认缓存的JSON字符串列表 */
    public static JSONArray getAllDefaultSkillArray(Context context) {
        List<IndexCacheData> arr = getAllDefaultSkillList(context);
        JSONArray array = new JSONArray();
        for (IndexCacheData cd : arr) {
            array.put(cd.toJson());
        }

        return array;
    }

    public static List<IndexCacheData> getEnableSkillList(Context context, String sp_name_user) {
        return readAllSkillList(context, sp_name_user);
    }

    /**
     * 写入已允许指标的列表
     */
    public static void writeAllSkillList(Context context, List<IndexCacheData> list, String sp_name_user) {
        writeSkillList(context, list, sp_name_user);
    }

    /**
     * Replaces the whole stored allowed list, so list must not be null. An empty list stores "[]",
     * after which reads return an empty list instead of the defaults, because the key now exists.
     */
    private static void writeSkillList(Context context, List<IndexCacheData> list, String sp_name_user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getName(sp_name_user), Context.MODE_PRIVATE).edit();

        JSONArray array = new JSONArray();
        if (!list.isEmpty()) {
            for (IndexCacheData cd : list) {
                JSONObject json = cd.toJson();
                array.put(json);
            }
        }

        editor.putString(KEY_ALL_SKILLS, array.toString()).apply();
    }

    /**
     * For each main or sub chart ID missing from list, broadcasts "chart.view.change_skill"
     * carrying an IndexCacheData under "mainSkill", flagged true for main and false for sub. The
     * IDs that remain are rewritten in their original order.
     */
    public static void removeIndexUnchecked(Context context, List<IndexCacheData> list, String sp_name_user) {
        Map<String, IndexCacheData> dataMap = toMap(list);

        List<String> mainList = readMainChart(context, sp_name_user);
        List<String> subList = readSubChart(context, sp_name_user);

        List<String> sourceList = new ArrayList<>();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        for (String item : mainList) {
            if (dataMap.get(item) == null) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(item, true));
                lbm.sendBroadcast(intent);
            } else {
                sourceList.add(item);
            }
        }
        // An empty "" default means a fully emptied list is stored as "[]".
        writeMainChart(context, sourceList, "", sp_name_user);
        // The list can be cleared and reused because write has already serialized it into a
        // string.
        sourceList.clear();

        for (String item : subList) {
            if (dataMap.get(item) == null) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(item, false));
                lbm.sendBroadcast(intent);
            } else {
                sourceList.add(item);
            }
        }
        writeSubChart(context, sourceList, "", sp_name_user);
        sourceList.clear();

    }

    /**
     * Keyed by id; for duplicate ids the later entry wins.
     */
    public static Map<String, IndexCacheData> toMap(List<IndexCacheData> list) {
        Map<String, IndexCacheData> dataMap = new HashMap<>(list.size());
        for (IndexCacheData data : list) {
            dataMap.put(data.id, data);
        }
        return dataMap;
    }

    /** 反序列化json字符串，获取所有指标缓存数据 */
    private static List<IndexCacheData> readSkillListBy(Context context, String sp_name_user) {
        SharedPreferences sp = context.getSharedPreferences(getName(sp_name_user), Context.MODE_PRIVATE);
        // When nothing is stored, the default list is parsed instead, so a fresh account sees the
        // twelve defaults.
        String source = sp.getString(KEY_ALL_SKILLS, getAllDefaultSkillArray(context).toString());

        try {
            JSONArray array = new JSONArray(source);

            int length = array.length();
            List<IndexCacheData> list = new ArrayList<IndexCacheData>(length);

            for (int index = 0; index < length; index++) {
                // 跳过不是JSON对象的元素
                JSONObject json = array.optJSONObject(index);
                if (json == null) {
                    continue;
                }
                IndexCacheData data = new IndexCacheData();
                data.toAttrs(json);
                // The name and description are re-resolved on every read, overriding whatever was
                // stored in the JSON.
                data.name = getSkillName(context, data.id);
                data.desc = getSkillDesc(context, data.id);
                list.add(data);
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed stored JSON gives an empty list, not the defaults.
        return new ArrayList<>(0);
    }

    /**
     * 从指标缓存数据集合，转换为Map集合
     */
    public static Map<String, IndexCacheData> readAllSkillMap(Context mContext, String mSpNameUser) {
        return toMap(readAllSkillList(mContext, mSpNameUser));
    }

    /**
     * 读取缓存数据集合。确保有数据
     */
    public static List<IndexCacheData> readAllSkillList(Context mContext, String mSpNameUser) {
        return readSkillListBy(mContext, mSpNameUser);
    }

    /**
     * 将一些指标Id，从默认的公用指标集合里过滤一次。
     *
     * @param context 所在的activity
     * @param list 主图(或副图)指标数据结构的集合
     * @param mSpNameUser 用户账号名，公用指标则相同
     * @return 对主图(或副图)指标数据结构集合过滤后的新的集合。
     */
    public static List<String> filterSkillFromCommonMap(Context context, List<String> list, String mSpNameUser) {
        // Keeps input order and any duplicates, and drops IDs absent from the allowed-list map.
        if (list == null) {
            return Collections.emptyList();
        }
        Map<String, IndexCacheData> commonMap = readAllSkillMap(context, mSpNameUser);
        List<String> newList = new ArrayList<>(list.size());
        for (String s : list) {
            if (commonMap.get(s) != null) {
                newList.add(s);
            }
        }
        return newList;
    }

    /**
     * 读取主图指标(权值图)
     */
    public static int readWeightType(Context context, String sp_name_user) {
        // Returns 1 when no weight type has been written.
        return PreferencesUtils.getInt(context, getIndexName(context, sp_name_user), KEY_MAIN_CHART_WEIGHT, 1);
    }

    /**
     * 写入主图指标(权值图)
     */
    public static void writeWeightType(Context context, int type, String sp_name_user) {
        PreferencesUtils.putInt(context, getIndexName(context, sp_name_user), KEY_MAIN_CHART_WEIGHT, type);
    }

    /**
     * 读取主图指标
     */
    public static List<String> readMainChart(Context context, String sp_name_user) {
        return getNewSkillList(context, KEY_MAIN_CHART, sp_name_user);
    }

    public static void writeMainChart(Context context, String id, String sp_name_user) {
        write(context, id, KEY_MAIN_CHART, sp_name_user);
    }

    /**
     * 覆盖写入主图指标
     */
    public static void writeMainChart(Context context, List<String> list, String defIndexId, String sp_name_user) {
        write(context, list, KEY_MAIN_CHART, defIndexId, sp_name_user);
    }

    /**
     * 读取副图指标
     */
    public static List<String> readSubChart(Context context, String sp_name_user) {
        return getNewSkillList(context, KEY_SUB_CHART, sp_name_user);
    }

    public static void writeSubChart(Context context, String id, String sp_name_user) {
        write(context, id, KEY_SUB_CHART, sp_name_user);
    }

    /**
     * 覆盖写入副图指标
     */
    public static void writeSubChart(Context context, List<String> list, String defIndexId, String sp_name_user) {
        write(context, list, KEY_SUB_CHART, defIndexId, sp_name_user);
    }

    public static String readSubChartSource(Context context, String sp_name_user) {
        // Raw JSON string of the sub chart IDs, or null when none is stored.
        return PreferencesUtils.getString(context, getIndexName(context, sp_name_user), KEY_SUB_CHART, null);
    }

    /**
     * <pre>
     * 获取主图指标(或副图指标)缓存数据集合。
     * </pre>
     */
    private static List<String> getNewSkillList(Context context, String key, String sp_name_user) {

        // A missing, empty or unparseable value yields a new empty list, so callers may add to it.
        String data = PreferencesUtils.getString(context, getIndexName(context, sp_name_user), key, null);

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                // 解析出来之后 提取对应需要的数据
                int length = array.length();
                // 设置新的容量
                List<String> newList = new ArrayList<String>(length);
                // 将主图指标有的加入到 内存的list列表中
                for (int i = 0; i < length; i++) {
                    newList.add(array.optString(i));
                }
                return newList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<>(0);
    }

    private static void write(Context context, List<String> list, String key, String indexStr, String sp_name_user) {

        String indexName = getIndexName(context, sp_name_user);

        if (list == null || list.size() <= 0) {
            // With indexStr "" this stores "[]"; the same fallback is used if building the array
            // fails.
            PreferencesUtils.putString(context, indexName, key, "[" + indexStr + "]");
        } else {
            try {
                JSONArray array = new JSONArray();
                for (String s : list) {
                    array.put(s);
                }
                PreferencesUtils.putString(context, indexName, key, array.toString());
            } catch (Exception e) {
                PreferencesUtils.putString(context, indexName, key, "[" + indexStr + "]");
            }
        }
    }

    /**
     * Each chart list has a first-load flag in the chart prefs file, so defaults are seeded at
     * most once per account while the flag stays set.
     */
    public static void setDefaultSkillsAndRemoveNoPermissionIndex(Context context, boolean isClassicalThemeInContext, String sp_name_user) {

        List<String> mainSkills = readMainChart(context, sp_name_user);

        String mIndexName = getIndexName(context, sp_name_user);

        // The flag is cleared before seeding, and the default row is chosen by theme: row 1 for
        // the classical theme, row 0 otherwise; each ID is appended so duplicates are skipped.
        if (mainSkills.isEmpty() && (PreferencesUtils.getBoolean(context, mIndexName, "isFirstLoadMainSkill",true))){
            PreferencesUtils.putBoolean(context,mIndexName,"isFirstLoadMainSkill", false);
            String[] defaultSkills;
            if (isClassicalThemeInContext) {
                defaultSkills = IndexMathTool.DEFAULT_MAIN_SKILLS2[1];
            } else {
                defaultSkills = IndexMathTool.DEFAULT_MAIN_SKILLS2[0];
            }
            for (String defaultSkill : defaultSkills) {
                writeMainChart(context, defaultSkill, sp_name_user);
            }
        } else if (!mainSkills.isEmpty()) {
            // A non-empty list also clears the flag, so emptying it later does not bring the
            // defaults back.
            PreferencesUtils.putBoolean(context,mIndexName,"isFirstLoadMainSkill", false);
        }

        List<String> subSkills = readSubChart(context, sp_name_user);
        // The sub flag is cleared only when the default sub list is non-empty, so an empty default
        // list is retried on the next call.
        if (subSkills.isEmpty() && PreferencesUtils.getBoolean(context, mIndexName,  "isFirstLoadSubSkill", true)){
            List<String> defaultSubSkillList = IndexPermissionUtils.getDefaultSubSkillsBy(context, isClassicalThemeInContext);
            if (defaultSubSkillList.size() > 0) {
                for (String index : defaultSubSkillList) {
                    if (!TextUtils.isEmpty(index)) {
                        writeSubChart(context, index, sp_name_user);
                    }
                }
                PreferencesUtils.putBoolean(context, mIndexName, "isFirstLoadSubSkill", false);
            }

        }
        // 移除没有权限的主图和副图指标ID
        removeNoPermissionIndex(context, sp_name_user);
    }

    /**
     * 在后台线程中检查指标权限，无权限的ID则不显示
     * 1.移除主图没有权限指标 2.移除副图没有权限指标
     */
    public static void removeNoPermissionIndex(final Context context, final String sp_name_user) {

        // A new thread is started on every call; failures are printed and not rethrown.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> mainIdList = readMainChart(context, sp_name_user);
                    List<String> hasPermissionMainIdList = getHasPermissionSkillList(mainIdList, context);
                    // 将权限检查过的主图指标再次写入缓存
                    writeMainChart(context, hasPermissionMainIdList, "", sp_name_user);

                    List<String> subIdList = readSubChart(context, sp_name_user);
                    List<String> hashPermissionSubIdList = getHasPermissionSkillList(subIdList, context);
                    // 将权限检查过的副图指标再次写入缓存
                    writeSubChart(context, hashPermissionSubIdList, "", sp_name_user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /**
     * Keeps, in order, only the IDs whose permission value is exactly 1, after mapping each
     * through checkOutdatedIndexId.
     */
    private static List<String> getHasPermissionSkillList(List<String> skillIndexList, Context context) {
        List<String> hasPermissionSkills = new ArrayList<>();

        // 迭代这些原缓存指标，干掉他们中的无权限ID
        for (String indexId : skillIndexList) {
            //检测所有ID是否有变更
            String newIndexID = checkOutdatedIndexId(indexId);

            int permission = IndexPermissionUtils.getIndexPermission(context, newIndexID);

            if (permission == 1) {
                hasPermissionSkills.add(newIndexID);
            }
        }
        return hasPermissionSkills;
    }

    /** 追加写入单个指标ID，已存在则不写入 */
    private static void write(Context context, String indexId, String key, String sp_name_user) {
        try {
            if (TextUtils.isEmpty(indexId)) {
                return;
            }

            String eventual = null;
            String indexName = getIndexName(context, sp_name_user);

            String macd = PreferencesUtils.getString(context, indexName, key, null);

            if (!TextUtils.isEmpty(macd)) {
                JSONArray array = new JSONArray(macd);
                // If the ID is already present, eventual stays null and nothing is written.
                if (!contains(array, indexId)) {
                    array.put(indexId);
                    eventual = array.toString();
                }
            }
            else {
                JSONArray array = new JSONArray();
                array.put(indexId);
                eventual = array.toString();
            }
            // Writes only when the array changed; parse errors are printed and leave the stored
            // value untouched.
            if (!TextUtils.isEmpty(eventual)) {
                PreferencesUtils.putString(context, getIndexName(context, sp_name_user), key, eventual);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null name gives "index_cache_guest"; "123" gives "index_cache_user_123".
     */
    private static String getName(String name) {
        return TextUtils.isEmpty(name) ? SP_NAME_GUEST : SP_NAME_USER + name;
    }

    private static String getIndexName(Context context, String name) {
        // An empty or null name gives "index_name_guest"; "123" gives "index_name_123".
        return TextUtils.isEmpty(name) ? "index_name" + "_guest" : INDEX_NAME + "_" + name;
    }

    /**
     * Null when no user group is loaded or it has no index with this ID.
     */
    public static Index getCacheIndexBy(String id) {
        Group group = IndexConst.USER_GROUP.get();
        return group != null ? group.findIndexBy(id) : null;
    }

    /**
     * 获取指标名字
     */
    public static String getSkillName(Context context, String indexId) {

        // Three IDs take their names from string resources; any other ID uses the cached Index
        // name, or the ID itself when none is found or an exception is swallowed.
        String name = indexId;
        try {
            if ("济安线".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_janx_line);
            } else if ("ICHI".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_ymjh_line);
            } else if ("VOL".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_volume);
            } else {
                Index index = getCacheIndexBy(indexId);
                if (index != null) {
                    // Returned as is, even if the Index has no name set.
                    return index.name;
                }
            }
        } catch (Exception ignore) {
        }
        return name;
    }

    /**
     * 获取指标描述
     */
    public static String getSkillDesc(Context context, String indexId) {
        // Fixed IDs map to description resources, and VOL reuses its name resource as the
        // description; any other ID falls back to the cached Index description and then to the ID
        // itself.
        String name = indexId;
        try {
            if ("济安线".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_janx_line_desc);
            } else if ("ICHI".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_ymjh_line_desc);
            } else if ("MA".equals(indexId)) {
                name = UIUtils.getString(context, R.string.ma_line_desc);
            } else if ("BOLL".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_boll_line_desc);
            } else if ("EMA".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_ema_line_desc);
            } else if ("SAR".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_sar_line_desc);
            } else if ("SMA".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_sma_line_desc);
            } else if ("PBX".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_pbx_line_desc);
            } else if ("MIKE".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_mike_line_desc);
            } else if ("KD".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_kd_line_desc);
            } else if ("ASI".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_asi_line_desc);
            } else if ("PSY".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_psy_line_desc);
            } else if ("CR".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_cr_line_desc);
            } else if ("VR".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_vr_line_desc);
            } else if ("BRAR".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_brar_line_desc);
            } else if ("VOL".equals(indexId)) {
                name = UIUtils.getString(context, R.string.index_volume);
            } else {
                Index index = getCacheIndexBy(indexId);
                if (index != null) {
                    // Returned as is, even if the Index has no description set.
                    return index.desc;
                }
            }
        } catch (Exception ignore) {
        }
        return name;
    }

}
