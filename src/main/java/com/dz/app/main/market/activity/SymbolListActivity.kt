/*
 * Opens a screen listing the constituents of one index through NewMoreRankingStockQuoteFragment.
 * start packs the stock under "object" and the title under "title", readBundle takes the stock
 * back, and initContentView wraps it in a component Field and adds the fragment to the list
 * container.
 */
package com.dz.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.base.SimpleStock
import com.dz.app.entity.Field
import com.dz.app.main.market.fragment.NewMoreRankingStockQuoteFragment

/**
 * The full constituent list of an index (or of a block-based index when blockId > 0), sorted by
 * change percent, descending, as the index page's top-10 list is.
 */
class SymbolListActivity : AppBaseActivity() {

    private var stock: SimpleStock? = null

    override fun initContentView(contentView: View?) {
        // A page rebuilt from saved state already has its restored list.
        if (supportFragmentManager.findFragmentById(R.id.quote_list_fragment_layout_id) != null) return
        val fragment = NewMoreRankingStockQuoteFragment()
        val bundle = Bundle()
        // The fragment reads its Field from the same "object" key that carries the stock into this
        // activity.
        bundle.putParcelable("object", Field(Field.TYPE_COMPONENT, 2, 1, stock))
        fragment.arguments = bundle
        // commitAllowingStateLoss lets the add go through after state has been saved, at the cost
        // that this add can be lost if the page is then rebuilt.
        supportFragmentManager.beginTransaction()
            .add(R.id.quote_list_fragment_layout_id, fragment)
            .commitAllowingStateLoss()
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_common_quote_list
    }

    override fun initContentData() {

    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing bundle or key leaves stock null, and the Field then carries null.
        stock = bundle?.getParcelable("object")
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, stock: SimpleStock, title: String?) {
            // A null context opens nothing.
            if (context == null) return
            val intent = Intent(context, SymbolListActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("object", stock)
            bundle.putString("title", title)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
