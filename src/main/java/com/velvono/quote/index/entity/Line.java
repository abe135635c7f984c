/*
 * One output line of an index, holding only y; copy clones it, and toXmlString writes a
 * self-closing line element with a null y written as empty.
 */
package com.velvono.quote.index.entity;

public class Line extends Node {
    public String y;

    public Line copy() {
        Line tmp = new Line();
        tmp.y = y;
        return tmp;

    }

    @Override
    public String toXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<line ");
        builder.append("y=\"").append(checkNull(y)).append("\" ");
        builder.append("/>");
        return builder.toString();
    }

}
