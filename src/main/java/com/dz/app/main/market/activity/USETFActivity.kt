/*
 * Shows the US ETF screen: it reuses ETFActivity's flow, retitles it, supplies the US quote
 * fragment and leaves nextStep empty.
 */
package com.dz.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dz.app.R
import com.dz.app.main.market.fragment.NewETFStockQuoteFragment
import com.dz.app.main.market.fragment.NewUSETFStockQuoteFragment

class USETFActivity : ETFActivity() {

    override fun initData() {
        super.initData()
        setTitle(R.string.us_etf)
    }

    override fun nextStep(code: Int, msg: String?) {

    }

    override fun createETFFragment(): NewETFStockQuoteFragment {
        return NewUSETFStockQuoteFragment.getInstance()
    }

    companion object {
        fun start(
            context: Context
        ) {
            val intent = Intent(context, USETFActivity::class.java)
            // Attaches an empty Bundle, so the activity is started with an extras set even though
            // start takes no arguments besides the Context.
            intent.putExtras(Bundle())
            context.startActivity(intent)
        }
    }
}
