/*
 * Shows a full-screen popup that lists the regions from AppManager.regionList, each row with its
 * letter header, name and code, plus a letter sidebar for fast scrolling. show inflates the layout
 * and hides the back button, spacer and title divider. It builds the sidebar's letter set from the
 * same list the adapter displays, and sets up the adapter and listeners before the popup is shown.
 * Choosing a row hands its code to the callback and closes the popup, while cancel only closes it.
 */
package com.dz.app.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.entity.RegionItem
import com.dz.app.manager.AppManager
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.util.UIUtils
import com.velvono.widget.SideBarView

class ChooseRegionPopupWindow {

    /**
     * Builds a new PopupWindow on each call, and no reference to it is kept here; it closes
     * through cancel, a row tap or the dismiss listener, and chooseCallback receives only the
     * chosen item's code.
     */
    public fun show(context: Context, anchorView: View, chooseCallback: (code: String) -> Unit) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dz_pop_region_choose, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val spaceView = contentView.findViewById<View>(R.id.space_id)
        spaceView.setVisibility(View.GONE)
        val backView = contentView.findViewById<View>(R.id.btn_back)
        val titleView = contentView.findViewById<TextView>(R.id.tv_center_title)
        val divideView = contentView.findViewById<View>(R.id.title_divide_id)

        val rv: RecyclerView = contentView.findViewById<View>(R.id.prc_region_rv_id) as RecyclerView
        val sidebar = contentView.findViewById<View>(R.id.prc_sidebar_id) as SideBarView
        val cardView = contentView.findViewById<View>(R.id.prc_card_id) as CardView
        val categoryTv = contentView.findViewById<View>(R.id.prc_category_tv_id) as TextView
        val cancelTv = contentView.findViewById<View>(R.id.prc_cancel_tv_id) as TextView

        divideView.setVisibility(View.GONE)
        backView.setVisibility(View.GONE)
        sidebar?.setTextColor(UIUtils.getColorByAttr(context, R.attr.region_sidebar_text))
        sidebar?.setTextChooseColor(UIUtils.getColorByAttr(context, R.attr.region_sidebar_choose_text))

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.setLayoutManager(layoutManager)

        rv.addItemDecoration(com.velvono.app.recycler.DividerItemDecoration(
            UIUtils.getColorByAttr(context, R.attr.region_list_divider),
            UIUtils.dp2px(
                context,
                1.0f
            )
        ))

        // The list is read without copying, so the name changes below are written into the
        // RegionItem objects held by AppManager and stay after the popup closes.
        val rlist = AppManager.regionList
        val llist: LinkedHashSet<CharSequence?> = LinkedHashSet()
        for (i in rlist.indices) {
            val regionItem = rlist[i]
            // Only these two codes get their display name replaced from string resources; every
            // other item keeps the name it already has.
            if (regionItem.code == "+86") {
                regionItem.name = context.getString(R.string.region_china)
            } else if (regionItem.code == "+852") {
                regionItem.name = context.getString(R.string.region_china_hk)
            }
            // The LinkedHashSet drops repeated letters and keeps first-seen order, so the sidebar
            // shows the letters in list order. The alpha compared here becomes "#", and empty
            // alphas add nothing. For example, alphas of that special value, "A", "", "A", "B"
            // give the sidebar list ["#", "A", "B"].
            val alpha = regionItem.alpha
            if (alpha == "常用") {
                llist.add("#")
            } else if (alpha.length > 0) {
                llist.add(alpha)
            }
        }
        val elist = llist.toList()
        sidebar?.updateCategoryList(elist)

        // The adapter receives a new mutable list of the same items. A row shows its alpha header
        // only when alpha is non-empty, so items that carry an alpha act as group headers.
        val adapter: AbsRecyclerAdapterKt<RegionItem> = object : AbsRecyclerAdapterKt<RegionItem>(
            context,
            R.layout.dz_item_region,
            rlist.toMutableList(),
            init = { view: View, data: RegionItem, position: Int ->
                val alphaTv = view.findViewById<View>(R.id.ir_alpha_tv_id) as TextView
                val nameTv = view.findViewById<View>(R.id.ir_name_tv_id) as TextView
                val codeTv = view.findViewById<View>(R.id.ir_code_tv_id) as TextView

                if (data.alpha != "") {
                    alphaTv.setVisibility(View.VISIBLE)
                    alphaTv.setText(data.alpha)
                } else {
                    alphaTv.setVisibility(View.GONE)
                }
                nameTv.setText(data.name)
                codeTv.setText(data.code)
            }
        ) {
        }
        cancelTv.setOnClickListener {
            popupWindow.dismiss()
        }
        // The popup closes even when getItem returns null; in that case the callback is not
        // called.
        adapter.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val regionItem = adapter.getItem(position)
            if (regionItem != null) {
                chooseCallback(regionItem.code)
            }
            popupWindow.dismiss()
        }
        rv.adapter = adapter
        titleView.setText(context.getString(R.string.choose_region))
        titleView.setTextColor(UIUtils.getColorByAttr(context, R.attr.dialog_title))
        backView.setOnClickListener {
            popupWindow.dismiss()
        }
        // While a finger moves on the sidebar, the card shows the touched letter and the list
        // jumps so that the matching row is at the top edge (offset 0). A letter that no item
        // carries leaves the list where it is.
        sidebar?.setTouchLetterListener(object : SideBarView.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                cardView.setVisibility(View.VISIBLE)
                categoryTv.setText(s)
                // For a letter, the loop keeps the first matching index, so the list scrolls to the
                // first item with that alpha; "#" always jumps to the top.
                var index = -1
                for (i in rlist.indices) {
                    if (s == "#") {
                        index = 0
                    } else {
                        if (index == -1 && rlist[i].alpha == s) {
                            index = i
                        }
                    }
                }
                if (index != -1) layoutManager.scrollToPositionWithOffset(index, 0)
            }

            override fun onTouchUp() {
                // The letter card stays visible for 1000 ms after the finger lifts and is then
                // hidden.
                cardView.postDelayed(Runnable { cardView.setVisibility(View.GONE) }, 1000)
            }

        })
        // Makes the popup focusable and lets it accept touches outside its bounds. The transparent
        // background is set alongside these two flags so that outside-touch and back handling
        // work.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        // The popup is centered in the window that anchorView is attached to; the anchor only
        // supplies that window.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
    }
}
