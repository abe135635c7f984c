/*
 * Hosts one OptionFragment built for StockType.HK_HSI and relays activity events to it.
 * initContentView either reuses an OptionFragment already in the container or creates and adds a
 * new one. The lifecycle overrides then forward activity results, pause, resume and stop to that
 * fragment.
 */
package com.dz.app.main.market.hkstock.hkoption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.base.SimpleStock;
import com.velvono.quote.StockType;

public class HKOptionActivity extends AppBaseActivity {

    private OptionFragment fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, HKOptionActivity.class);
        Bundle bundle = new Bundle();
        // Launches the activity with a lazyLoad extra set to false.
        bundle.putBoolean("lazyLoad", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_market_hkoption;
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.option);
        hideSearchButton();
    }

    @Override
    protected void initContentView(View rootView) {
        // If the fragment manager already holds an OptionFragment in the container, for example
        // one restored after recreation, it is reused instead of a second copy being added.
        if (getSupportFragmentManager().findFragmentById(R.id.option_root_layout_id) instanceof OptionFragment) {
            fragment = (OptionFragment) getSupportFragmentManager().findFragmentById(R.id.option_root_layout_id);
            return;
        }
        // Created with the HK_HSI stock; the remaining arguments are zero, an empty string or
        // false.
        fragment = OptionFragment.Companion.getInstance(new SimpleStock(StockType.HK_HSI),0,"",false,false,false,0);
        getSupportFragmentManager().beginTransaction().add(R.id.option_root_layout_id, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the fragment after the activity's own handling.
        fragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and stop are forwarded only while the fragment is added: resume maps to
        // onFragmentShown and stop to onFragmentHidden.
        if (fragment != null && fragment.isAdded())
            fragment.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null && fragment.isAdded())
            fragment.onFragmentShown();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (fragment != null && fragment.isAdded())
            fragment.onFragmentHidden();
    }


}
