/*
 * Base for every entity in the indicator tree: each subclass supplies its own element text through
 * toXmlString, and these helpers handle empty values, escaping and joining child lists. Being
 * Serializable, subclasses can only be serialized while their fields are serializable too.
 */
package com.velvono.quote.index.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public abstract class Node implements Serializable {

    /**
     * Escapes < and > for use inside an attribute value; null or empty gives an empty string.
     */
    public final String changeGtLt(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.replace("<", "&lt;").replace(">", "&gt;");
        }
        return "";

    }

    public final String checkNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Concatenates each node's XML in list order; a null or empty list gives an empty string.
     */
    public final String toXmlString(List<? extends Node> nodeList) {
        StringBuilder builder = new StringBuilder();
        if (nodeList != null && nodeList.size() > 0) {
            for (Node node : nodeList) {
                builder.append(node.toXmlString());
            }

        }
        return builder.toString();
    }

    /**
     * Writes a leading space and attr="value", or nothing for null; unlike checkNull(String), an
     * empty value is still written as attr="".
     */
    public final String checkNull(String attr, String value) {
        StringBuilder builder = new StringBuilder();
        if (isNotNull(value)) {
            builder.append(" ").append(attr).append("=\"").append(value).append("\"");
        }
        return builder.toString();

    }

    public abstract String toXmlString();

    final boolean isNotNull(String value) {
        return value != null;

    }

    public final boolean isNull(String value) {
        return value == null;

    }

}
