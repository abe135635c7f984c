/*
 * Abstract source of a menu's arrays: icon attributes, selected-icon attributes, titles, tags,
 * positions.
 */
package com.velvono.widget;

public abstract class MenuSource {

    public abstract int[] getIconAttrs();

    public abstract int[] getIconSelectedAttrs();

    public abstract int[] getTitles();

    public abstract String[] getTags();

    public abstract int[] getPositions();
}
