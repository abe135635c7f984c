/*
 * Parses indicator JSON into IndexName and a list of IndexLines, each holding its style strings
 * and per-point IndexLineData value strings. fromJsonString(String, boolean) reads the keys by
 * hand rather than through the reflective JsonBean path. It converts the line text to traditional
 * or simplified Chinese first and fills in a palette color when a line has none.
 * IndexMathTool.getIndexResult then turns these strings into numbers.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.util.LanguageTransfer;
import com.velvono.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineIndexBean extends JsonBean {

    /**
     * 指标名称
     */
    public String IndexName;
    /**
     * 指标数据的变量
     */
    public ArrayList<IndexLines> Lines;

    /**
     * Lines starts non-null, so callers can read its size even after a failed parse.
     */
    public KlineIndexBean() {
        Lines = new ArrayList<>();
    }

    /**
     * json字符串转对象
     *
     * @param traditionalChinese 是否是繁体中文
     */
    public void fromJsonString(String json_str, boolean traditionalChinese) {
        try {
            JSONObject jsonObj = new JSONObject(json_str);
            IndexName = jsonObj.getString("IndexName");
            // 多组数据的情况下，这里会循环成多组数据
            JSONArray jarray = jsonObj.getJSONArray("Lines");
            String[] colors = getDefaultColors();
            int cols = colors.length;

            try {
                // The whole Lines array is converted as text and reparsed, so names and texts in
                // every line pass through the conversion; if that fails, the unconverted array is
                // kept.
                Object crr = traditionalChinese ? LanguageTransfer.TRANSFER_TOTW.formatValue(jarray.toString()) :
                        LanguageTransfer.TRANSFER_TOCN.formatValue(jarray.toString());
                jarray = new JSONArray(crr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 循环给变量赋值
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject json = (JSONObject) jarray.get(i);
                IndexLines line = new IndexLines();
                // LName, LType, DStyle, LColor, LThick, EData and Data are required: a missing one
                // throws to the outer catch and ends the parse, keeping the lines added before it.
                // LTypeEx and ValueNum default to an empty string.
                line.LName = (String) json.get("LName");
                line.LType = (String) json.get("LType");
                line.LTypeEx = json.optString("LTypeEx", ""); // 注意optString参数2的意义
                line.DStyle = (String) json.get("DStyle");
                line.LColor = (String) json.get("LColor");
                line.LThick = (String) json.get("LThick");
                line.EData = json.getString("EData");
                line.ValueNum = json.optString("ValueNum", "");

                JSONArray jsonArray = json.getJSONArray("Data");

                if (TextUtils.isEmpty(line.LColor)) {
                    // Colors wrap around the palette by line position: with 11 entries, line index
                    // 11 takes entry 0 and index 12 takes entry 1.
                    line.LColor = i < cols ? colors[i] : colors[i % cols];
                }

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonOb = (JSONObject) jsonArray.get(j);
                    IndexLineData indexlinedata = new IndexLineData();
                    // Each value stays a string and is left null when absent or JSON null; numeric
                    // conversion happens later in IndexMathTool.
                    if (!jsonOb.isNull("Value1")) {
                        indexlinedata.Value1 = jsonOb.getString("Value1");
                    }

                    if (!jsonOb.isNull("Value2")) {
                        indexlinedata.Value2 = jsonOb.getString("Value2");
                    }

                    if (!jsonOb.isNull("Value3")) {
                        indexlinedata.Value3 = jsonOb.getString("Value3");
                    }
                    if (!jsonOb.isNull("Value4")) {
                        indexlinedata.Value4 = jsonOb.getString("Value4");
                    }

                    if (!jsonOb.isNull("ValueText")) {
                        indexlinedata.ValueText = jsonOb.getString("ValueText");
                    }
                    line.Data.add(indexlinedata);
                }
                Lines.add(line);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.d("KlineIndexBean", "fromJsonString exception", e);
        }
    }


    /**
     * Returns a new array on each call; its order sets which color each uncolored line gets.
     */
    private String[] getDefaultColors() {
        return new String[]{
                // 默认颜色值,指标没有返回颜色数据时按顺序循环使用
                "0x365FB3",
                "0xFF00FF",
                "0x10D010",
                "0x0000FF",
                "0xAAAAAA",
                "0xD01010",
                "0x5050D0",
                 "0x68228B",
                "0x365FB3",
                "0x10D010",
                "0xFFFF00"
        };
    }

    /**
     * 指标
     */
    public static class IndexLines extends JsonBean {
        public String LName; // 指标名
        public String LType;
        public String LTypeEx;
        public String DStyle;
        public String LColor;
        public String LThick;
        public String EData;
        public String ValueNum;
        /**
         * 每一个坐标
         */
        public ArrayList<IndexLineData> Data;


        public IndexLines() {
            Data = new ArrayList<>();
        }
    }

    /**
     * 指标数值
     */
    public static class IndexLineData extends JsonBean {
        public String Value1;
        public String Value2;
        public String Value3;
        public String Value4;
        public String ValueText;
    }

}
