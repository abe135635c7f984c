/*
 * Holds one default parameter of an indicator as text, and can clone itself or write itself back
 * as a self-closing defaultparam XML element.
 */
package com.velvono.quote.index.entity;

public class DefaultParam extends Node {
    public String name;
    public String desc;
    public String max;
    public String min;
    public String defaultStr;

    public DefaultParam copy() {
        DefaultParam tmp = new DefaultParam();
        tmp.name = name;
        tmp.desc = desc;
        tmp.min = min;
        tmp.max = max;
        tmp.defaultStr = defaultStr;
        return tmp;

    }

    @Override
    public String toXmlString() {
        // Every attribute is always written, in the order name, desc, min, max, default, and a
        // null or empty value becomes an empty string.
        StringBuilder builder = new StringBuilder();
        builder.append("<defaultparam ");
        builder.append("name=\"").append(checkNull(name)).append("\" ");
        builder.append("desc=\"").append(checkNull(desc)).append("\" ");
        builder.append("min=\"").append(checkNull(min)).append("\" ");
        builder.append("max=\"").append(checkNull(max)).append("\" ");
        builder.append("default=\"").append(checkNull(defaultStr)).append("\"");
        builder.append(" />");
        return builder.toString();
    }

}
