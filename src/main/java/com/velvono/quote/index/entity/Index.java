/*
 * Describes one indicator: its attributes as text, its default params, params and output lines,
 * and the name of the group holding it. Param defaults, read as numbers and truncated to int, feed
 * the title helpers. copy builds a new Index whose child lists hold copies of each element, and
 * toXmlString writes the index element back.
 */
package com.velvono.quote.index.entity;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class Index extends Node {
    public String id;
    public String idTW;
    public String desc;
    public String name;
    public String kind;
    public String password;
    public String hotkey;
    public String flag;
    public String often;
    public String content;
    public String help;
    public String paramhelp;
    public String time;
    public String protectedStr;
    public String indexStockType;
    public String effectiveTime;
    public String permitUser;
    public String xday;
    public List<Line> lineList;
    public List<DefaultParam> defaultParamList;
    public List<Param> paramList;
    public String parentName;

    /**
     * Returns the param default at a position, truncated to int; Integer.MAX_VALUE marks no params
     * or a position out of range.
     */
    private int getParamBy(int position) {
        if (hasParams() && position >= 0 && position < paramList.size()) {
            return (int) NumberUtils.toDouble(paramList.get(position).defaultStr);

        } else {
            return Integer.MAX_VALUE;
        }

    }

    private String getParamString() {
        int count;
        StringBuilder paramBuilder = new StringBuilder();
        if (hasParams()) {
            paramBuilder.append("(");
            count = paramList.size();
            for (int i = 0; i < count; i++) {
                int value = (int) NumberUtils.toDouble(paramList.get(i).defaultStr);
                paramBuilder.append(value);
                if (i != count - 1) {
                    paramBuilder.append(",");

                }

            }
            paramBuilder.append(")");
        }

        return paramBuilder.toString();
    }

    public Index copy() {
        Index tmpIndex = new Index();
        tmpIndex.parentName = parentName;
        tmpIndex.id = id;
        tmpIndex.desc = desc;
        tmpIndex.name = name;
        tmpIndex.kind = kind;
        tmpIndex.password = password;
        tmpIndex.hotkey = hotkey;
        tmpIndex.flag = flag;
        tmpIndex.content = content;
        tmpIndex.help = help;
        tmpIndex.paramhelp = paramhelp;
        tmpIndex.time = time;
        tmpIndex.often = often;
        tmpIndex.protectedStr = protectedStr;
        tmpIndex.indexStockType = indexStockType;
        tmpIndex.effectiveTime = effectiveTime;
        tmpIndex.xday = xday;
        tmpIndex.permitUser = permitUser;

        // A child list is copied only when present, so a null list stays null in the copy rather
        // than becoming empty.
        if (paramList != null) {
            tmpIndex.paramList = new ArrayList<Param>(paramList.size());
            for (Param param : paramList) {
                tmpIndex.paramList.add(param.copy());
            }

        }

        if (lineList != null) {
            tmpIndex.lineList = new ArrayList<Line>(lineList.size());
            for (Line line : lineList) {
                tmpIndex.lineList.add(line.copy());
            }

        }

        if (defaultParamList != null) {
            tmpIndex.defaultParamList = new ArrayList<DefaultParam>(defaultParamList.size());
            for (DefaultParam defaulParam : defaultParamList) {
                tmpIndex.defaultParamList.add(defaulParam.copy());
            }

        }

        return tmpIndex;
    }

    /**
     * Appends one param's truncated default to name, e.g. name MA with default 5 at position 0
     * gives MA5; returns empty when no param exists there.
     */
    public String getTitle2(int position) {
        int para = getParamBy(position);
        if (para != Integer.MAX_VALUE) {
            return name + para;

        } else {
            return "";
        }

    }

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        // The two-argument checkNull skips null values but still writes empty ones, so these
        // attributes appear whenever they were read.
        builder.append("<index ").append(checkNull("id", id));
        builder.append(checkNull("desc", desc));
        builder.append(checkNull("name", name));
        builder.append(checkNull("kind", kind));
        builder.append(checkNull("password", password));
        builder.append(checkNull("hotkey", hotkey));
        builder.append(checkNull("flag", flag));
        builder.append(checkNull("paramhelp", paramhelp));
        builder.append(checkNull("time", time));
        builder.append(checkNull("often", often));
        builder.append(checkNull("protected", protectedStr));
        builder.append(checkNull("indexStockType", indexStockType));
        builder.append(checkNull("EffectiveTime", effectiveTime));
        builder.append(checkNull("permitUser", permitUser));
        // content and help are always written, with < and > escaped and null becoming empty; only
        // content is trimmed.
        builder.append(" content=\"").append(changeGtLt(content).trim()).append("\" ");
        builder.append(" help=\"").append(changeGtLt(help)).append("\" >");
        builder.append(toXmlString(defaultParamList));
        builder.append(toXmlString(paramList));
        builder.append(toXmlString(lineList));
        builder.append("</index>");
        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        String param = getParamString();
        return name + param;
    }

    /**
     * Only the exact string "1" counts; null or any other value gives false.
     */
    public boolean isOften() {
        return "1".equals(often);
    }

    public boolean hasParams() {
        return paramList != null && paramList.size() > 0;
    }

    /**
     * Reads flag as a long and tests the single bit 0x100000; no other bit of flag affects the
     * result.
     */
    public boolean isMainSkillType() {
        long skillFlag = NumberUtils.toLong(flag);
        return (skillFlag & 0x100000L) != 0L;
    }

}
