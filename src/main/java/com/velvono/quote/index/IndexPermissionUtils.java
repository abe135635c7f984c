/*
 * Chooses which sub-chart indicators to show by default and answers permission checks for
 * indicators. As written, both permission methods always grant access, so the default lists pass
 * through with every entry kept. The single default sub-skill comes from IndexCacheUtils first and
 * falls back to IndexMathTool.DEFAULT_SUB_SKILLS2 only when no cache source path exists.
 */
package com.velvono.quote.index;

import android.content.Context;
import android.view.View;

import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class IndexPermissionUtils {

    /**
     * 表示有权限,可用:1，不可用:0
     */
    public static final int HAS_PERMISSION = 1;

    /**
     * 获取默认的副图指标
     */
    public static List<String> getDefaultSubSkillsBy(Context context, boolean delayed) {
        // Any exception, including a missing row in the defaults table, ends in an empty list
        // rather than propagating.
        try {
            String[] elements;
            elements = delayed ? IndexMathTool.DEFAULT_SUB_SKILLS2[1] : IndexMathTool.DEFAULT_SUB_SKILLS2[0];
            if (elements != null && elements.length > 0) {
                List<String> array = new ArrayList<>(elements.length);
                for (String s : elements) {
                    if (IndexPermissionUtils.getIndexPermission(context, s) == HAS_PERMISSION) {
                        array.add(s);
                    }
                }
                return array;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns the first cached sub-chart indicator for the market. With no cached list and no
     * cache source path, it returns the first permitted default. An existing source path with an
     * empty list, or any exception, gives an empty string.
     */
    public static String getDefaultSubSkillBy(Context context, boolean delayed, String stockMarket) {
        try {
            List<String> sskills = IndexCacheUtils.readSubChart(context, stockMarket);
            if (!sskills.isEmpty()) {
                return sskills.get(0);
            } else {
                String cachePath = IndexCacheUtils.readSubChartSource(context, stockMarket);
                if (cachePath == null) {
                    String[] elements = delayed ? IndexMathTool.DEFAULT_SUB_SKILLS2[1] : IndexMathTool.DEFAULT_SUB_SKILLS2[0];
                    if (elements != null && elements.length > 0) {
                        int clen = elements.length;
                        for (int i = 0; i < clen; i++) {
                            String s = elements[i];
                            if (IndexPermissionUtils.getIndexPermission(context, s) == HAS_PERMISSION) {
                                return s;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断是否拥有此技术指标权限，目前总是有权限
     */
    public static int getIndexPermission(Context context, String skillType) {
        // Logs the query and grants it unconditionally, so the HAS_PERMISSION filters above keep
        // every entry.
        LogUtils.ERROR.d("index permission>" + skillType + " true");
        return HAS_PERMISSION;
    }

    /**
     * 检查技术指标权限
     *
     * @param context      context
     * @param parentView   指标界面，或者付费界面
     * @param SKILL_STYLLE 技术指标名
     * @return 总是返回true
     */
    public static boolean checkIndexPermission(Context context, View parentView, String SKILL_STYLLE) {
        LogUtils.ERROR.d("index permission>" + SKILL_STYLLE + " true");
        return true;
    }
}
