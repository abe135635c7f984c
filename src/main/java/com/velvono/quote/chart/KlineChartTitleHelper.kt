/*
 * Variant of the chart title helper that adopts an existing title layout instead of building one,
 * finding the other and special title views by id. inflate is refused, so inflateKline must be
 * called before the other methods take effect.
 */
package com.velvono.quote.chart

import android.content.Context
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import android.widget.TextView

import com.velvono.R

class KlineChartTitleHelper(context: Context) : ChartTitleHelper(context) {
    private var specialTitleView: TextView? = null

    fun inflateKline(titleLayout: LinearLayout?) {
        this.titleLayout = titleLayout
        otherTitleView = titleLayout?.findViewById<TextView>(R.id.chart_other_title_id)
        specialTitleView = titleLayout?.findViewById<TextView>(R.id.chart_speical_index_title_id)
    }

    fun updateSpecialTitleContent(iconId: Int, state: String) {
        specialTitleView?.visibility = View.VISIBLE
        specialTitleView?.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        // The icon is set at the start and the text gets a leading tab; the view is made visible
        // on every update.
        specialTitleView?.text = "\t" + state
    }

    override fun inflate(titleHeight: Int, otherViews: Array<View?>?, listener: OnClickListener?) {
        throw UnsupportedOperationException("please use #inflateKline(LinearLayout) method instead.")
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Here the listener goes on the other title text, not on the whole layout.
        otherTitleView?.setOnClickListener(listener)
    }

    fun setOnSpecialTitleClickListener(listener: OnClickListener?) {
        specialTitleView?.setOnClickListener(listener)
    }

    fun showOrHideSpecialTitleContent(isShowing: Boolean) {
        specialTitleView?.visibility = (if (isShowing) View.VISIBLE else View.GONE)
    }
}
