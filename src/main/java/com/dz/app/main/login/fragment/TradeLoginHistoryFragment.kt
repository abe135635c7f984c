/*
 * Shows a paged list of login history records for account type 2, under a hint whose middle
 * characters are coloured. Two view model streams are observed: the first page builds the recycler
 * view, its adapter, footer styling and an endless-scroll listener, while later pages arrive
 * separately and are appended. `initData` requests the first page. Each scroll to the end requests
 * the next page, keyed by the id of the last loaded item. The adapter field is shared by both
 * observers and the scroll listener.
 */
package com.dz.app.main.login.fragment

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.LoginHistoryItem
import com.dz.app.main.service.viewmodel.LoginHistoryViewModel
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.app.recycler.EndlessRecyclerOnScrollListener
import com.velvono.app.recycler.FooterViewHolder
import com.velvono.util.UIUtils

class TradeLoginHistoryFragment  : BaseFragment() {
    private val lhViewModel: LoginHistoryViewModel by lazy { ViewModelProvider(this).get(LoginHistoryViewModel::class.java) }
    /**
     * Null until the first page arrives, and replaced on every first-page emission. The later-page
     * observer and the scroll listener reach it only through safe calls, so they act on whichever
     * adapter is current.
     */
    var adapter: AbsRecyclerAdapterKt<LoginHistoryItem>? = null


    override fun initLayout(view: View?) {
        val builder = SpannableStringBuilder()
        builder.append(getString(R.string.trade_login_history_hint))
        builder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.color = UIUtils.getColorByAttr(context, R.attr.devices_manager_update)
                tp.isUnderlineText = false
            }


            override fun onClick(widget: View) {
                // The span only highlights part of the hint; clicking does nothing.
            }
        }, 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.view!!.findViewById<TextView>(R.id.lh_hint_tv_top_id).text = builder

        // Without a link movement method, the clickable span would not receive touches.
        this.view!!.findViewById<TextView>(R.id.lh_hint_tv_top_id).movementMethod=LinkMovementMethod.getInstance()

        // Each emission builds a new adapter from a mutable copy of the list, and adds another
        // divider and scroll listener to the same recycler view.
        lhViewModel.historyList.observe(viewLifecycleOwner) { list: List<LoginHistoryItem> ->

            val deviceVersion =  java.lang.StringBuilder().append(Build.BRAND).append(" ").append(Build.MODEL).toString()
            val recyclerView = view?.findViewById<RecyclerView>(R.id.lh_rv_id)
            val dividerColor =
                UIUtils.getColorByAttr(context, R.attr.devices_manager_list_divide)
            recyclerView?.addItemDecoration(
                DividerItemDecoration(
                    dividerColor,
                    UIUtils.dp2px(context, 1f)
                )
            )
            recyclerView?.layoutManager = LinearLayoutManager(context)
            adapter = object : AbsRecyclerAdapterKt<LoginHistoryItem>(
                context,
                R.layout.item_login_history,
                list.toMutableList(), { view, item, _ ->

                    val itemLoadTime = view.findViewById<TextView>(R.id.item_lh_title_tv_id)
                    val itemNameTime = view.findViewById<TextView>(R.id.item_lh_name_tv_id)
                    val itemBrandTime = view.findViewById<TextView>(R.id.item_lh_brand_tv_id)
                    val itemLoginTime = view.findViewById<TextView>(R.id.item_lh_right_tv_id)
                    val itemTag = view.findViewById<TextView>(R.id.item_lh_tag_tv_id)

                    itemLoadTime.setText(item.date)
                    itemNameTime.setText(item.deviceVersion)
                    itemBrandTime.setText(item.systemVersion)
                    itemLoginTime.setText(item.time)

                    // The date row is hidden only when `loginTime` is exactly the empty string.
                    itemLoadTime.visibility = if (item.loginTime == "") View.GONE else View.VISIBLE
                    itemTag.visibility = if (item.deviceVersion == deviceVersion) View.VISIBLE else View.GONE



                }) {
                override fun canLoadMore(): Boolean {
                    return true
                }
            }
            adapter!!.setLoadMoreEnable(true)
            if (adapter != null) {
                val adapter1 = FooterViewHolder.FooterColorAdapter()
                adapter1.mFooterBackground = 0
                adapter1.mFooterTextColor =
                    UIUtils.getColorByAttr(
                        context,
                        R.attr.item_login_history_loading_status
                    )
                adapter1.mFooterTextSize = 12
                adapter1.mNoMoreTextId = R.string.hint_no_more
                adapter!!.setColorAdapter(adapter1)
            }
            recyclerView?.adapter = adapter

            recyclerView?.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore(currentPage: View?) {

                    val list: List<LoginHistoryItem>? = adapter?.getList()
                    // With no loaded items there is no id to continue from, so nothing is
                    // requested.
                    if (list == null || list.isEmpty()) return
                    // Continue paging from the id of the last loaded entry
                    val endId = list.last().id
                    // A last-item id of -1 stops further requests.
                    if (endId == -1) return
                    // The footer is switched to its loading state before the next page is
                    // requested.
                    adapter?.setLoadingMore()
                    lhViewModel.queryHistoryList(endId, accountType = 2)
                }
            })
            // A first page under 20 items is treated as the whole history. For example, 12 items
            // mark loading complete at once, while exactly 20 leaves further loading possible.
            if (list.size < 20) adapter?.setLoadingComplete()
        }
        // An empty next page shows the "no more" footer. A non-empty page resets the footer and
        // appends its items after the existing ones.
        lhViewModel.moreHistoryList.observe(viewLifecycleOwner) { list: List<LoginHistoryItem> ->
            if (list.isEmpty()) {
                adapter?.setLoadingNothing()
            } else {
                adapter?.setLoadingComplete()
                adapter?.appendList(list)
            }
        }




    }



    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_login_history
    }

    override fun getPageTitle(): String {
        return getString(R.string.security_setting_trade_login_history)
    }

    override fun initData() {
        // No end id is passed here. The result comes back through `historyList`, which builds the
        // list.
        lhViewModel.queryHistoryList(accountType = 2)

    }
}
