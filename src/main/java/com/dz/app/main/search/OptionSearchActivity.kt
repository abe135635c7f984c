/*
 * Opens the warrant search screen preconfigured for options. The companion builds an extras bundle
 * from the option markets and the request code, then starts the activity for a result. initView
 * then hides the warrant/CBBC view, shows cancel and sets an option-specific hint. getCacheKey
 * returns "option", giving this screen its own history key.
 */
package com.dz.app.main.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.main.market.util.Stocks
import com.velvono.util.UIUtils

class OptionSearchActivity : WarrantSearchActivity() {
    companion object {
        /**
         * The request code is stored both in the bundle under "what" and passed to
         * startActivityForResult.
         */
        private fun startOption(context: Context, marketArray: IntArray, blockArray: IntArray?, requestCode: Int) {
            val bundle = Bundle()
            val intent = Intent(context, OptionSearchActivity::class.java)
            bundle.run {
                putIntArray("object", marketArray)
                putIntArray("object1", blockArray)
                putInt("what", requestCode)
                putInt("arg1", 0)
                putInt("arg2", 1)
            }
            intent.putExtras(bundle)
            // A non-Activity context starts nothing, because startActivityForResult needs an
            // Activity.
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            }
        }

        fun startOption(context: Context, requestCode: Int) {
            startOption(context, Stocks.getSearchOptionMarkets(), null, requestCode)
        }
    }

    override fun initView() {
        super.initView()
        mAllWarrantCBBCView?.visibility = View.GONE
        mCancelView?.visibility = View.VISIBLE
        mInputView?.hint = UIUtils.getString(this, R.string.search_input_hint_option)
    }

    override fun getCacheKey(): String = "option"
}
