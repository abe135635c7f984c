/*
 * Contract for objects that return their root View through getRootView.
 */
package com.velvono.common;

import android.view.View;

public interface IRootView {
    View getRootView();
}
