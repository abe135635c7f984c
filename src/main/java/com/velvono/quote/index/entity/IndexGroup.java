/*
 * One named group of indexes, written back as a group2 element that wraps each index's XML in list
 * order; a null or empty list gives an empty element.
 */
package com.velvono.quote.index.entity;

import java.util.List;

public class IndexGroup extends Node {
    public String name;
    public List<Index> indexList;

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<group2 name=\"").append(checkNull(name)).append("\">");
        builder.append(toXmlString(indexList));
        builder.append("</group2>");
        return builder.toString();
    }

}
