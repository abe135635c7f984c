/*
 * Root of a parsed indicator tree. It carries the root element's attributes, the ordered
 * IndexGroup list, and an id lookup map over the indexes. Serializing wraps each group's own XML
 * in the XMLDATA and group1 elements.
 */
package com.velvono.quote.index.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group extends Node {
    public String version;
    public String app;
    public String data;
    public String codetype;
    public String name;
    public List<IndexGroup> indexGroupList = new ArrayList<IndexGroup>();

    /**
     * Filled by the parser alongside the group lists; toXmlString never reads it, so it serves
     * lookup only.
     */
    public Map<String, Index> mIndexMap = new HashMap<String, Index>();

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        builder.append("<XMLDATA version=\"").append(checkNull(version)).append("\" ");
        builder.append("app=\"").append(checkNull(app)).append("\" ");
        builder.append("data=\"").append(checkNull(data)).append("\" ");
        builder.append("codetype=\"").append(checkNull(codetype)).append("\">");

        builder.append("<group1 name=\"").append(checkNull(name)).append("\">");
        builder.append(toXmlString(indexGroupList));
        builder.append("</group1>");
        builder.append("</XMLDATA>");
        return builder.toString();
    }

    /**
     * Returns null for an id that was never put in the map.
     */
    public Index findIndexBy(String id) {
        return mIndexMap.get(id);
    }


}
