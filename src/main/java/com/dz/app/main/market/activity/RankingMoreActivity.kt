/*
 * Opens a page of ranked stocks: start packs the stocks, the type, the title and, in one overload,
 * a position into the intent extras. readBundle stores the type and stocks, falling back to a
 * "more" title, and initContentView forwards them with "from" to a new RankingMoreFragment.
 */
package com.dz.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.RankingMoreFragment
import com.velvono.util.UIUtils

class RankingMoreActivity : AppBaseActivity() {

    /**
     * Stays 1 unless readBundle gets a bundle; a bundle without "type" yields 0.
     */
    private var type: Int = 1
    /**
     * Filled from the "object" extra and passed to the fragment under the same key; it may be
     * null.
     */
    private var stocks: ArrayList<SimpleStock>? = null

    override fun initContentView(contentView: View?) {
        // A page rebuilt from saved state already has its restored list.
        if (supportFragmentManager.findFragmentById(R.id.quote_list_fragment_layout_id) != null) return
        val fragment: Fragment = RankingMoreFragment()
        val bundle = Bundle()
        bundle.putInt("type", type)
        val intent = intent
        if (null != intent) {
            val extras = intent.extras
            if (null != extras) {
                // Only the second start overload sets "from"; otherwise the fragment gets 0.
                bundle.putInt("from", extras.getInt("from", 0))
            }
        }
        bundle.putParcelableArrayList("object", stocks)
        fragment.arguments = bundle
        // commitAllowingStateLoss does not throw after state is saved, but a transaction committed
        // then can be lost on restore.
        supportFragmentManager.beginTransaction()
                .add(R.id.quote_list_fragment_layout_id, fragment)
                .commitAllowingStateLoss()
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_common_quote_list
    }

    override fun initContentData() {

    }

    /**
     * A null bundle keeps the defaults. The title falls back to the "more" string when it is null
     * or empty.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (null != bundle) {
            type = bundle.getInt("type")
            stocks = bundle.getParcelableArrayList("object")
        }
        if (title.isNullOrEmpty()) {
            setTitle(UIUtils.getString(this, R.string.more))
        }
    }

    companion object {
        fun start(context: Context, title: String?, stocks: ArrayList<SimpleStock>, type: Int) {
            val start = Intent(context, RankingMoreActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("object", stocks)
            bundle.putInt("type", type)
            bundle.putString("title", title)
            start.putExtras(bundle)
            context.startActivity(start)
        }

        /**
         * Same as the overload above, but pos goes under "from" and reaches the fragment through
         * initContentView.
         */
        fun start(context: Context, title: String?, stocks: ArrayList<SimpleStock>, type: Int, pos: Int) {
            val start = Intent(context, RankingMoreActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("object", stocks)
            bundle.putInt("type", type)
            bundle.putInt("from", pos)
            bundle.putString("title", title)
            start.putExtras(bundle)
            context.startActivity(start)
        }
    }
}
