/*
 * Shows the account's login history as a paged list with endless scrolling. initData requests the
 * first page, and initLayout observes two LiveData streams from a fragment-scoped view model. The
 * first-page stream builds the RecyclerView, adapter, footer style and scroll listener. The
 * next-page stream appends results or marks the end of the list. Each load-more request uses the
 * id of the last shown item as its cursor, and the right title opens a separate trade login
 * history page.
 */
package com.dz.app.main.login.fragment

import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.LoginHistoryItem
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.LoginHistoryViewModel
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.app.recycler.EndlessRecyclerOnScrollListener
import com.velvono.app.recycler.FooterViewHolder
import com.velvono.util.UIUtils

class LoginHistoryFragment : BaseFragment() {

    private val lhViewModel by lazy { ViewModelProvider(this).get(LoginHistoryViewModel::class.java) }
    /**
     * Stays null until the first page arrives; the load-more observer uses safe calls, so a page
     * arriving before that is dropped.
     */
    private var adapter: AbsRecyclerAdapterKt<LoginHistoryItem>? = null

    override fun getLayoutResource(): Int = R.layout.dz_fragment_login_history

    override fun initLayout(view: View?) {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(getString(R.string.login_history_hint))
        // Colors the characters from index 7 up to but not including 10 of the hint, with no
        // underline; the click handler is empty, so the span only changes styling.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.color = UIUtils.getColorByAttr(context, R.attr.devices_manager_update) //设置文字颜色
                tp.isUnderlineText = false
            }

            override fun onClick(widget: View) {}
        }, 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.lh_hint_tv_top_id).text = spannableStringBuilder
        // A ClickableSpan responds to touches only when the TextView has LinkMovementMethod set.
        findViewById<TextView>(R.id.lh_hint_tv_top_id).movementMethod = LinkMovementMethod.getInstance()

        lhViewModel.historyList.observe(viewLifecycleOwner, Observer { list ->
            val deviceVersion = Build.BRAND + " " + Build.MODEL
            val rv = view?.findViewById<RecyclerView>(R.id.lh_rv_id)
            rv?.addItemDecoration(DividerItemDecoration(UIUtils.getColorByAttr(context, R.attr.devices_manager_list_divide), UIUtils.dp2px(context, 1f)))
            rv?.layoutManager = LinearLayoutManager(context)
            adapter = object : AbsRecyclerAdapterKt<LoginHistoryItem>(
                    context,
                    R.layout.item_login_history,
                    list.toMutableList(),
                    { view, item, _ ->
                        val day = view.findViewById<TextView>(R.id.item_lh_title_tv_id)
                        val version = view.findViewById<TextView>(R.id.item_lh_name_tv_id)
                        val systemVer = view.findViewById<TextView>(R.id.item_lh_brand_tv_id)
                        val time = view.findViewById<TextView>(R.id.item_lh_right_tv_id)
                        val status = view.findViewById<TextView>(R.id.item_lh_tag_tv_id)

                        day.text = item.date
                        version.text = item.deviceVersion
                        systemVer.text = item.systemVersion
                        time.text = item.time

                        // The date row is hidden when loginTime is an empty string.
                        day.visibility = if (item.loginTime == "") View.GONE else View.VISIBLE
                        // The tag is shown only on entries whose deviceVersion equals this
                        // device's brand-and-model string.
                        status.visibility = if (item.deviceVersion == deviceVersion) View.VISIBLE else View.GONE
                    }
            ) {
                // Always true, so reaching the end of the data is signalled through
                // setLoadingNothing instead.
                override fun canLoadMore(): Boolean {
                    return true
                }
            }.apply {
                setLoadMoreEnable(true)
            }

            // The footer has a transparent background, theme-based 12-size text, and hint_no_more
            // as its end-of-list text.
            val colorAdapter = FooterViewHolder.FooterColorAdapter()
            colorAdapter.mFooterBackground = Color.TRANSPARENT
            colorAdapter.mFooterTextColor = UIUtils.getColorByAttr(context, R.attr.item_login_history_loading_status)
            colorAdapter.mFooterTextSize = 12
            colorAdapter.mNoMoreTextId = R.string.hint_no_more

            adapter?.setColorAdapter(colorAdapter)
            rv?.adapter = adapter
            rv?.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore(view: View?) {
                    adapter?.setLoadingMore()
                    // The last loaded item's id becomes the cursor for the next page. It falls
                    // back to -1 when the adapter or its list is null, and no request is made in
                    // that case.
                    val id = adapter?.getList()?.last()?.id ?: -1
                    if (id != -1) {
                        lhViewModel.queryHistoryList(id)
                    }
                }
            })

            // A first page of fewer than 20 entries puts the footer straight into its complete
            // state. For example, 12 items means the footer does not start in a loading state.
            if (list.size < 20) {
                adapter?.setLoadingComplete()
            }
        })

        lhViewModel.moreHistoryList.observe(viewLifecycleOwner, Observer { list ->
            if (list.isEmpty()) {
                adapter?.setLoadingNothing()
            } else {
                adapter?.setLoadingComplete()
                adapter?.appendList(list)
            }
        })
    }

    override fun initData() {
        // The no-argument query fetches the first page, and its result arrives through
        // historyList.
        lhViewModel.queryHistoryList()
    }

    override fun getPageTitle(): String = getString(R.string.security_setting_history)

    override fun getRightTitleColor(): Int = Color.parseColor("#dcb4ff")

    override fun getRightTitle(): String = getString(R.string.security_setting_trade_login)

    override fun onRightClick() {
        // Reuses the container activity, keyed by "trade_login_history", to show the trade login
        // history page.
        BaseContainerActivity.start(context, "trade_login_history")
    }
}
