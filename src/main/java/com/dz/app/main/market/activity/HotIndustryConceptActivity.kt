/*
 * Holds one HotIndustryConceptFragment; start puts the list type under "from", and initContentView
 * passes it to the fragment's arguments with loading not delayed.
 */
package com.dz.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.main.market.fragment.HotIndustryConceptFragment

class HotIndustryConceptActivity : AppBaseActivity() {

    companion object {
        const val TYPE_INDUSTRY = 0

        const val TYPE_CONCEPT = 1

        /**
         * type is expected to be TYPE_INDUSTRY or TYPE_CONCEPT.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, HotIndustryConceptActivity::class.java)
            intent.putExtra("from", type)
            context.startActivity(intent)
        }
    }


    override fun initContentView(contentView: View?) {
        // A page rebuilt from saved state already has its restored list.
        if (supportFragmentManager.findFragmentById(R.id.quote_list_fragment_layout_id) != null) return
        var fragment = HotIndustryConceptFragment()
        val bundle = Bundle()
        bundle.putBoolean("lazyLoad", false) // 用AppBaseActivity，不用延迟初始化
        if (intent != null) {
            // Without the extra the page falls back to TYPE_INDUSTRY.
            bundle.putInt("from", intent.getIntExtra("from", TYPE_INDUSTRY))
        }
        fragment.setArguments(bundle)
        supportFragmentManager.beginTransaction()
                .add(R.id.quote_list_fragment_layout_id, fragment)
                .commit()
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_common_quote_list
    }

    override fun initContentData() {
        setTitle(R.string.hot_industry_concept_more)
    }
}
