/*
 * Screen that hosts the AH quote list fragment under the R.string.ah_hk title; start launches it
 * with an empty Bundle through BaseActivity.start.
 */
package com.dz.app.main.market.hkstock.adrah;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.base.BaseActivity;

public class AHStockActivity extends AppBaseActivity {

    @Override
    protected void initContentView(View contentView) {
        // Adds the fragment only when the container is empty, so a fragment restored after
        // recreation is not added twice; commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.quote_list_fragment_layout_id) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.quote_list_fragment_layout_id, new NewAHStockQuoteFragment())
                    .commitAllowingStateLoss();
        }
    }

    public static void start(Context context) {
        BaseActivity.start(context, new Bundle(), AHStockActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_common_quote_list;
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.ah_hk);
    }
}
