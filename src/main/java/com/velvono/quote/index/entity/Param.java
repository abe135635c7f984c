/*
 * Holds one adjustable indicator parameter as the text read from XML, plus an isDeleted flag that
 * the parser never sets. copy clones every field, including that flag. toXmlString writes a
 * self-closing param element but leaves the flag out.
 */
package com.velvono.quote.index.entity;

public class Param extends Node {
    public String name;
    public String desc;
    public String max;
    public String min;
    public String defaultStr;
    public String bshow;
    public String step;
    public String userclr;
    public String unit;

    public boolean isDeleted = false;

    public Param copy() {
        Param tmp = new Param();
        tmp.name = name;
        tmp.desc = desc;
        tmp.min = min;
        tmp.max = max;
        tmp.defaultStr = defaultStr;
        tmp.step = step;
        tmp.bshow = bshow;
        tmp.userclr = userclr;
        tmp.unit = unit;
        tmp.isDeleted = isDeleted;
        return tmp;

    }

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<param ");
        // name is always written, even when null or empty, while each later attribute appears only
        // when non-null. For example, desc null and min "" give no desc and min="".
        builder.append("name=\"").append(checkNull(name)).append("\" ");
        builder.append(checkNull("desc", desc));
        builder.append(checkNull("min", min));
        builder.append(checkNull("max", max));
        builder.append(checkNull("default", defaultStr));
        builder.append(checkNull("step", step));
        builder.append(checkNull("bshow", bshow));
        builder.append(checkNull("userclr", userclr));
        builder.append(checkNull("unit", unit));
        builder.append("/>");
        return builder.toString();

    }

}
