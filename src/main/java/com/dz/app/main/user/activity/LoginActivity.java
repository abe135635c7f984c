/*
 * Abstract base for the login screen. The static starters look up the concrete class name from
 * AppManager, fall back to LoginActivity itself when Class.forName cannot load it, and launch it
 * in a new task. readBundle keeps the "from" and "what" extras, and initView hands them as
 * arguments to the fragment returned by createFragment, adding it into the empty layout's root
 * container. A null fragment leaves the page empty.
 */
package com.dz.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.base.BaseFragment;
import com.dz.app.manager.AppManager;

/**
 * 登录页面
 */
public abstract class LoginActivity extends BaseActivity {

    public static final String FROM_LAUNCHER = "from launcher";
    public static final String FROM_SETTING = "from setting";

    private String pageFrom;
    private String targetAccount;


    private static Class<?> getLoginActivityClass() {
        String name = AppManager.INSTANCE.getOtherLoginActivity();
        Class<?> loginActivity;
        try {
            loginActivity = Class.forName(name);
        }catch (ClassNotFoundException cnfe) {
            loginActivity = LoginActivity.class;
        }
        return loginActivity;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, getLoginActivityClass());
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivity(Context context,String from){
        Intent intent = new Intent(context,getLoginActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutResource() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initView() {
        Fragment fragment = createFragment();
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("from",pageFrom);
            // Both values are whatever readBundle stored, and null when the intent carried no such
            // extra.
            bundle.putString("what",targetAccount);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.empty_root_layout_id, fragment).commit();
        }
    }

    @Override
    public void readBundle(Bundle extras) {
        super.readBundle(extras);
        // Read from getIntent rather than the extras argument.
        pageFrom = getIntent().getStringExtra("from");
        targetAccount = getIntent().getStringExtra("what");
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }


    protected abstract BaseFragment createFragment();
}
