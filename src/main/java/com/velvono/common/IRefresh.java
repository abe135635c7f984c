/*
 * Listener whose onRefresh receives the View involved in a refresh.
 */
package com.velvono.common;

import android.view.View;

public interface IRefresh {
    void onRefresh(View view);
}
