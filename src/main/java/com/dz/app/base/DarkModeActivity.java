/*
 * Base activity that sets the AppBaseStatus theme before the superclass onCreate, including on
 * recreation; getStatusColor returns Integer.MAX_VALUE unless a subclass overrides it.
 */
package com.dz.app.base;

import android.os.Bundle;

import com.dz.app.R;

public abstract class DarkModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 销毁重启后也会到这里
        setTheme(R.style.AppBaseStatus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @return 状态栏背景色
     */
    protected int getStatusColor() {
        return Integer.MAX_VALUE;
    }

}
