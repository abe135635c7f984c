/*
 * Base activity that sets its theme through an overridable hook called before super.onCreate; the
 * default hook applies AppBaseStatus.
 */
package com.dz.app.base;

import android.os.Bundle;

import com.dz.app.R;

public abstract class LightModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 销毁重启后也会到这里
        setThemeBeforeOnCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 在 super.onCreate 之前设置主题，子类可覆盖。
     */
    protected void setThemeBeforeOnCreate() {
        setTheme(R.style.AppBaseStatus);
    }

}
