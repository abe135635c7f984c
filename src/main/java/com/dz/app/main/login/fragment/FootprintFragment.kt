/*
 * Shows the user's footprint list with pull-to-refresh, and switches between a browsing mode,
 * where tapping an entry opens its url in WebActivity, and an edit mode, where checkboxes mark
 * entries for deletion. Two activity-scoped view models carry shared state: FootprintViewModel
 * holds the list and the edit flag, and BaseContainerViewModel holds the text of the toolbar's
 * right button. initData observes both LiveData values and starts the first load, while initLayout
 * builds the adapter, the list and the buttons. onRightClick and onBackClick toggle the mode, and
 * deletions pass item ids to submitEdit after a confirmation dialog.
 */
package com.dz.app.main.login.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.FootprintItem
import com.dz.app.main.service.viewmodel.BaseContainerViewModel
import com.dz.app.main.service.viewmodel.FootprintViewModel
import com.dz.app.main.web.activity.WebActivity
import com.dz.common.showNormalDialog
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.util.BitmapLoader
import com.velvono.util.UIUtils

class FootprintFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity shares this instance; being lazy,
     * it must first be read after the fragment is attached.
     */
    private val fpViewModel: FootprintViewModel by lazy {
        ViewModelProvider(requireActivity())[FootprintViewModel::class.java]
    }

    private val bcViewModel: BaseContainerViewModel by lazy {
        ViewModelProvider(requireActivity())[BaseContainerViewModel::class.java]
    }

    /**
     * Keyed by image url, so a row that is rebound after scrolling reuses the decoded bitmap
     * instead of downloading it again.
     */
    private val bitmapCacheMap = mutableMapOf<String, Bitmap>()

    private var adapter: AbsRecyclerAdapterKt<FootprintItem>? = null
    private var deleteNum = 0

    /**
     * Returns the ids of checked items in adapter order; the list is empty when the adapter is
     * null or nothing is checked.
     */
    private fun getDeleteList(): List<Int> {
        val deleteIds = mutableListOf<Int>()
        adapter?.getList()?.forEach {
            if (it.isCheck) {
                deleteIds.add(it.id)
            }
        }
        return deleteIds
    }

    /**
     * Counts the checked items for the delete label, giving the label plus "(3)" when three are
     * checked and the bare label when none are. The label is written inside the loop, so its last
     * write carries the full count; with an empty list it is left unchanged.
     */
    fun getSelectedStatus() {
        var num = 0
        adapter?.getList()?.forEach {
            if (it.isCheck) {
                num++
            }
            val sb = getString(R.string.delete) + if (num > 0) "($num)" else ""
            requireView().findViewById<TextView>(R.id.fp_delete_tv_id).text = sb
        }
    }

    /**
     * Leaves edit mode, restores the right-button text and reloads the list.
     */
    private fun toNormalMode() {
        fpViewModel.isEditMode.value = false
        bcViewModel.rightText.value = getString(R.string.footprint_edit)
        fpViewModel.requestFootprintList()
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_footprint
    }

    override fun getPageTitle(): String {
        return getString(R.string.user_footprint)
    }

    override fun initData() {
        // Each new list stops the refresh spinner and replaces the adapter data. A null or empty
        // list shows the status text with an icon taken from a theme attribute.
        fpViewModel.footprintList.observe(this) {
            deleteNum = 0
            requireView().findViewById<SwipeRefreshLayout>(R.id.fp_sfl_id).setRefreshing(false)
            adapter?.setList(it)
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.fp_status_tv_id).run {
                    visibility = View.VISIBLE
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        UIUtils.getDrawableByAttr(this@FootprintFragment.context, R.attr.trade_summary_def_no_data),
                        null,
                        null
                    )
                    text = getString(R.string.no_data_in_today)
                }
            } else {
                requireView().findViewById<TextView>(R.id.fp_status_tv_id).apply {
                    visibility = View.GONE
                }
            }
        }
        // notifyDataSetChanged makes bindingView run again for every visible row, so the
        // checkboxes and click listeners match the new mode. Swipe refresh is turned off while
        // editing and back on when editing ends.
        fpViewModel.isEditMode.observe(this) {
            adapter?.notifyDataSetChanged()
            if (it == true) {
                deleteNum = 0
                requireView().findViewById<ConstraintLayout>(R.id.fp_edit_layout_id).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.fp_sfl_id).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.fp_delete_tv_id).text = getString(R.string.delete)
                requireView().findViewById<SwipeRefreshLayout>(R.id.fp_sfl_id).isEnabled = true
                requireView().findViewById<ConstraintLayout>(R.id.fp_edit_layout_id).visibility = View.GONE
            }
        }
        // The load is requested after both observers are attached, so its result reaches them.
        fpViewModel.requestFootprintList()
    }

    override fun initLayout(rootView: View?) {
        bcViewModel.rightText.value = getString(R.string.footprint_edit)

        // Runs on every bind. Rows are recycled, so visibility and click listeners are set again
        // each time rather than kept from an earlier item.
        val bindingView: (View, FootprintItem, Int) -> Unit = { view, item, position ->
            val dateTv = view.findViewById<TextView>(R.id.fpi_date_tv_id)
            val titleTv = view.findViewById<TextView>(R.id.fpi_title_tv_id)
            val imgIcon = view.findViewById<ImageView>(R.id.fpi_img_id)
            val cb = view.findViewById<CheckBox>(R.id.fpi_cb_id)
            if (!item.isTimeShow) {
                dateTv.visibility = View.GONE
            } else {
                dateTv.text = item.time
                dateTv.visibility = View.VISIBLE
            }
            if (fpViewModel.isEditMode.value == true) {
                cb.visibility = View.VISIBLE
                cb.isChecked = item.isCheck
                cb.setOnClickListener {
                    item.isCheck = cb.isChecked
                    getSelectedStatus()
                }
                titleTv.setOnClickListener {
                    cb.isChecked = !cb.isChecked
                    item.isCheck = cb.isChecked
                    getSelectedStatus()
                }
            } else {
                cb.visibility = View.GONE
                // Outside edit mode a tap on the title opens the item's page.
                titleTv.setOnClickListener { WebActivity.startActivity(context, item.url, item.title) }
            }
            titleTv.text = item.title

            val imgUrl = item.imgUrl
            val bitmap = bitmapCacheMap[imgUrl]
            if (bitmap != null && imgUrl.isNotEmpty()) {
                // A cache hit needs a non-empty url; an empty url always goes through
                // downloadImage.
                imgIcon.setImageBitmap(bitmap)
            } else {
                // Cache the loaded bitmap, or the default icon when loading failed
                BitmapLoader.downloadImage(imgUrl, imgIcon, R.mipmap.icon_info_default) { loaded, status, _ ->
                    if (status == 0 && loaded != null) {
                        // A successful load (status 0 with a bitmap) is cached for later binds.
                        bitmapCacheMap[imgUrl] = loaded
                    } else if (status == -1) {
                        // A failed load (status -1) caches the decoded default icon under the url,
                        // so later binds show it without trying again. Any other status caches
                        // nothing, and the next bind retries.
                        val result = BitmapFactory.decodeResource(resources, R.mipmap.icon_info_default)
                        bitmapCacheMap[imgUrl] = result
                    }
                }
            }
        }

        // The adapter starts with an empty list; data arrives only through setList in the list
        // observer.
        adapter = object : AbsRecyclerAdapterKt<FootprintItem>(
            context,
            R.layout.dz_item_footprint,
            mutableListOf(),
            bindingView
        ) {}.apply {
            // A row click opens the page only outside edit mode, and it is skipped when getItem
            // returns null.
            setOnItemClickListener { _, _, position, _ ->
                val footprintItem = getItem(position)
                if (footprintItem != null && fpViewModel.isEditMode.value != true) {
                    WebActivity.startActivity(this@FootprintFragment.context, footprintItem.url, footprintItem.title)
                }
            }
        }

        // Vertical list with a 1dp divider whose colour comes from a theme attribute.
        requireView().findViewById<RecyclerView>(R.id.fp_rv_id).run {
            layoutManager = LinearLayoutManager(this@FootprintFragment.context, RecyclerView.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    UIUtils.getColorByAttr(this@FootprintFragment.context, R.attr.market_hk_warrant_item_divide),
                    UIUtils.dp2px(this@FootprintFragment.context, 1f)
                )
            )
            // The qualifier is needed because inside run the name adapter would refer to the
            // RecyclerView's own property.
            adapter = this@FootprintFragment.adapter
        }

        // Pull-to-refresh reloads the list; the list observer then stops the spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fp_sfl_id).setOnRefreshListener {
            fpViewModel.requestFootprintList()
        }

        // The confirmation dialog appears only when at least one item is checked. Confirming
        // submits the ids and resets the label; the trailing empty lambda is the cancel action.
        requireView().findViewById<TextView>(R.id.fp_delete_tv_id).setOnClickListener {
            val selectIds = getDeleteList()
            if (selectIds.isNotEmpty()) {
                getString(R.string.footprint_delete_select).showNormalDialog(context, {
                    fpViewModel.submitEdit(selectIds)
                    requireView().findViewById<TextView>(R.id.fp_delete_tv_id).text = getString(R.string.delete)
                }) { }
            }
        }

        // Collects the id of every item in the view model's current list value, whether or not it
        // is checked.
        requireView().findViewById<TextView>(R.id.fp_clear_tv_id).setOnClickListener {
            val ids = mutableListOf<Int>()
            fpViewModel.footprintList.value?.let { lst ->
                lst.forEach { item ->
                    ids.add(item.id)
                }
            }
            if (ids.isNotEmpty()) {
                getString(R.string.footprint_clear_all).showNormalDialog(context, {
                    fpViewModel.submitEdit(ids)
                    requireView().findViewById<TextView>(R.id.fp_delete_tv_id).text = getString(R.string.delete)
                }) { }
            }
        }
    }

    /**
     * In edit mode, back leaves edit mode and returns true to consume the press. Otherwise it
     * returns false and the press is not consumed.
     */
    override fun onBackClick(): Boolean {
        if (fpViewModel.isEditMode.value == true) {
            toNormalMode()
            return true
        }
        return false
    }

    /**
     * The right button toggles the mode: entering edit mode sets its text to the done label, and
     * leaving goes through toNormalMode.
     */
    override fun onRightClick() {
        if (fpViewModel.isEditMode.value == true) {
            toNormalMode()
        } else {
            fpViewModel.isEditMode.value = true
            bcViewModel.rightText.value = getString(R.string.footprint_edit_done)
        }
    }
}
