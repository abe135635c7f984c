/*
 * Holds one menu entry's id, label, normal and checked icon resources, check state and an optional
 * action to run.
 */
package com.velvono.widget

import androidx.annotation.DrawableRes

class MenuItem(var id: Int, var name: String? = "", var isAttrResId: Boolean = false, @DrawableRes var iconResId: Int = 0, @DrawableRes var iconCheckedResId: Int = 0, var isCheckable: Boolean = false, var isChecked: Boolean = false, var runnable: Runnable? = null)
