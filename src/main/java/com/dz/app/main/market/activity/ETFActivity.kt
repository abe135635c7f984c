/*
 * Shows a list of ETF quotes next to a filter drawer that opens from code and holds five choice
 * grids and two from/to range inputs. In initData the ETF type lists arrive through the view
 * model's LiveData and fill each grid, led by an "all" item. The confirm button turns the grid
 * choices and ranges into an ETFParameter, closes the drawer and passes the parameter to the list
 * fragment. While the drawer is open, a global layout listener raises the button bar by the height
 * the visible window has lost, which keeps the bar above the soft keyboard.
 */
package com.dz.app.main.market.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.main.market.fragment.ETFParameter
import com.dz.app.main.market.fragment.NewETFStockQuoteFragment
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.InputFromToView
import com.velvono.common.Callback
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.entity.ViewETFItem
import com.velvono.quote.entity.ViewItem
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.SelectionGridView
import kotlin.math.abs

open class ETFActivity : BaseActivity(), Callback, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Built on first use and scoped to this activity by ViewModelProvider, so the quote URL is set
     * only when the instance is created.
     */
    private val quotationViewModel: MarketQuotationViewModel by lazy {
        ViewModelProvider(this).get(MarketQuotationViewModel::class.java)
            .apply {
                setQuoteUrl(GlobalConfig.quoteUrl)
            }
    }

    /**
     * Stays null until initView restores it by the "etf" tag or creates it; searchByParams sends
     * each filter request to it.
     */
    private var mListFragment: NewETFStockQuoteFragment? = null

    /**
     * A null list leaves the grid unchanged. Otherwise index 0 is the preselected "all" item,
     * followed by one unselected item per entry, using the code as id and the name picked by
     * TransferUtils. For example, two entries give three items.
     */
    private fun fill(etfGridView: SelectionGridView?, list: List<ViewETFItem>?) {
        if (list == null) return
        val list1 = ArrayList<ViewItem>()
        list1.add(0, createOneItem())
        list.forEach {
            val name = TransferUtils.transferName(
                    it.name,
                    it.nameTw,
                    it.name)
            list1.add(
                    ViewItem.createItem(
                            name,
                            it.code,
                            false)
            )
        }
        etfGridView?.append(list1, false)
    }

    companion object {
        /**
         * Id of the "all" item; filter reads a selection that starts with it as no constraint.
         */
        const val ALL_ID = "0"
    }

    /**
     * Only the first selected item is checked. For example, [all] gives null, [A, B] is returned
     * as it is, and an empty selection gives null.
     */
    private fun filter(list: List<ViewItem>?): List<ViewItem>? {
        if (list.isNullOrEmpty()) return null
        if (list[0].id == ALL_ID) return null
        return list
    }

    /**
     * Index 0 is the "all" item that fill puts first. Resetting only clears the inputs; nothing is
     * requested until confirm is pressed.
     */
    private fun resetParams() {
        findViewById<SelectionGridView>(R.id.etfParamsTypeId)?.setSelectedItem(0)
        findViewById<SelectionGridView>(R.id.etfParamsPublisherId)?.setSelectedItem(0)
        findViewById<SelectionGridView>(R.id.etfParamsAssetTypesId)?.setSelectedItem(0)
        findViewById<SelectionGridView>(R.id.etfInvestmentAreasId)?.setSelectedItem(0)
        findViewById<SelectionGridView>(R.id.etfInvestmentDirectionId)?.setSelectedItem(0)

        findViewById<InputFromToView>(R.id.etfParamsCostThanId)?.reset()
        findViewById<InputFromToView>(R.id.etfParamsAssetScaleId)?.reset()
    }

    /**
     * The two range views are read without null checks, so the layout must contain them.
     */
    private fun searchByParams() {
        val etfParameter = ETFParameter()

        etfParameter.setType(filter(findViewById<SelectionGridView>(R.id.etfParamsTypeId)?.selectedItems))
        etfParameter.setPublisher(filter(findViewById<SelectionGridView>(R.id.etfParamsPublisherId)?.selectedItems))
        etfParameter.setAssetsType(filter(findViewById<SelectionGridView>(R.id.etfParamsAssetTypesId)?.selectedItems))
        etfParameter.setInvestmentAreas(filter(findViewById<SelectionGridView>(R.id.etfInvestmentAreasId)?.selectedItems))
        etfParameter.setInvestmentDirection(filter(findViewById<SelectionGridView>(R.id.etfInvestmentDirectionId)?.selectedItems))

        etfParameter.setCostThan(
                findViewById<InputFromToView>(R.id.etfParamsCostThanId).firstInput,
                findViewById<InputFromToView>(R.id.etfParamsCostThanId).secondInput)
        etfParameter.setAssetScale(
                findViewById<InputFromToView>(R.id.etfParamsAssetScaleId).firstInput,
                findViewById<InputFromToView>(R.id.etfParamsAssetScaleId).secondInput)

        // The drawer closes before the request is sent, and its close callback then hides the
        // keyboard.
        findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).closeDrawers()
        mListFragment?.request(etfParameter)
    }

    /**
     * Bottom of the visible frame at the first layout pass after the drawer opens; 0 means it has
     * not been recorded yet. Nothing resets it when the drawer closes, so later openings keep the
     * first value.
     */
    private var defaultLayoutBottom: Int = 0
    private var layoutRect: Rect = Rect()
    /**
     * Only ConstraintLayout params are changed, and only when the margin differs. Assigning
     * layoutParams requests a new layout, which fires onGlobalLayout again, so this check stops
     * that loop.
     */
    private fun setLayoutMargin(view: View?, marginBottom: Int) {
        (view?.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            if (it.bottomMargin != marginBottom) {
                it.bottomMargin = marginBottom
                view.layoutParams = it
            }
        }
    }

    override fun initData() {
        // The observer is added before requestETFTypes runs below, so it receives that answer.
        // Answers that are null or have no data are skipped.
        getMQuotationViewModel()?.etfTypeLiveData?.observe(this, Observer { ans ->
            if (ans == null || ans.data == null) return@Observer
            runOnUiThread {
                fill(findViewById<SelectionGridView>(R.id.etfParamsTypeId), ans.data.typeList)
                fill(findViewById<SelectionGridView>(R.id.etfParamsPublisherId), ans.data.publisherList)
                fill(findViewById<SelectionGridView>(R.id.etfParamsAssetTypesId), ans.data.assetClassList)
                fill(findViewById<SelectionGridView>(R.id.etfInvestmentAreasId), ans.data.investAreaList)
                fill(findViewById<SelectionGridView>(R.id.etfInvestmentDirectionId), ans.data.investDirectionList)
            }
        })
        // One color adapter is shared by all five grids.
        val colorAdapter = SelectionGridView.ColorAdapter(
                R.drawable.selector_selection_grid,
                R.color.selector_text_selection_grid)
        findViewById<SelectionGridView>(R.id.etfParamsTypeId)?.setColorAdapter(colorAdapter)
        findViewById<SelectionGridView>(R.id.etfParamsPublisherId)?.setColorAdapter(colorAdapter)
        findViewById<SelectionGridView>(R.id.etfParamsAssetTypesId)?.setColorAdapter(colorAdapter)
        findViewById<SelectionGridView>(R.id.etfInvestmentAreasId)?.setColorAdapter(colorAdapter)
        findViewById<SelectionGridView>(R.id.etfInvestmentDirectionId)?.setColorAdapter(colorAdapter)

        // The activity's hashCode string is passed with the request; the answer arrives through
        // etfTypeLiveData above.
        getMQuotationViewModel()?.requestETFTypes(hashCode().toString())
        findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Removing the listener here stops keyboard tracking while the drawer is shut, and the
            // bar's margin goes back to 0.
            override fun onDrawerClosed(drawerView: View) {
                findViewById<ConstraintLayout>(R.id.etfParamsBtnLayoutId)?.viewTreeObserver?.removeOnGlobalLayoutListener(this@ETFActivity)
                setLayoutMargin(findViewById<ConstraintLayout>(R.id.etfParamsBtnLayoutId), 0)
                UIUtils.hideSoftKeyboard(this@ETFActivity)
            }

            // The listener is attached only while the filters are visible.
            override fun onDrawerOpened(drawerView: View) {
                findViewById<ConstraintLayout>(R.id.etfParamsBtnLayoutId)?.viewTreeObserver?.addOnGlobalLayoutListener(this@ETFActivity)
            }

        })
        findViewById<TextView>(R.id.etfParamsResetId)?.setOnClickListener {
            resetParams()
        }
        findViewById<TextView>(R.id.etfParamsSureId)?.setOnClickListener {
            searchByParams()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_id)?.setText(R.string.nav_hk_menu_etf)

        findViewById<FrameLayout>(R.id.back_icon_layout_id)?.isFocusable = false
        findViewById<FrameLayout>(R.id.back_icon_layout_id)?.setOnClickListener {
            finish()
        }

        // Locked closed, so swipes cannot open the drawer; nextStep opens it from code instead.
        findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<FrameLayout>(R.id.etfDrawerChildRootLayoutId2).apply {
            val layoutParams = layoutParams
            // The drawer is the screen width less 80dp. For example, 1080px at density 3 gives
            // 1080 − 240 = 840px.
            layoutParams.width = UIUtils.getDisplayMetrics(mActivity).widthPixels - UIUtils.dp2px(mActivity, 80F)
            this.layoutParams = layoutParams
        }

        // After the activity is recreated, the fragment manager restores the fragment, so it is
        // looked up by tag to avoid adding a second copy.
        mListFragment = supportFragmentManager.findFragmentByTag("etf") as? NewETFStockQuoteFragment
        if (mListFragment == null) {
            mListFragment = createETFFragment()

            supportFragmentManager.beginTransaction()
                    .add(R.id.etfContentRootLayoutId, mListFragment!!, "etf")
                    .commit()
        }
    }

    /**
     * Code 0 toggles the filter drawer; every other code is ignored.
     */
    override fun nextStep(code: Int, msg: String?) {
        if (code == 0) {
            if (findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).isDrawerOpen(findViewById<FrameLayout>(R.id.etfDrawerChildRootLayoutId2))) {
                findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).closeDrawers()
            } else {
                findViewById<DrawerLayout>(R.id.etfDrawerRootLayoutId).openDrawer(findViewById<FrameLayout>(R.id.etfDrawerChildRootLayoutId2))
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_activity_etf
    }

    /**
     * The gap between the recorded bottom and the current bottom becomes the bar's bottom margin.
     * For example, a recorded 2200 and a keyboard-shortened 1400 give 800; once the keyboard
     * hides, the bottom returns to 2200 and the margin to 0.
     */
    override fun onGlobalLayout() {
        findViewById<ConstraintLayout>(R.id.etfParamsBtnLayoutId)?.getWindowVisibleDisplayFrame(layoutRect)
        val bottom = layoutRect.bottom
        if (defaultLayoutBottom == 0) {
            defaultLayoutBottom = bottom
        }
        val marginBottom = abs(defaultLayoutBottom - bottom)
        setLayoutMargin(findViewById<ConstraintLayout>(R.id.etfParamsBtnLayoutId), marginBottom)
        LogUtils.DEBUG.d("ETF", "bottom=$bottom, marginBottom=$marginBottom")
    }

    /**
     * The "all" item is created already selected, and its id is ALL_ID.
     */
    private fun createOneItem(): ViewItem {
        return ViewItem.createItem(UIUtils.getString(this, R.string.etf_all), ALL_ID, true)
    }

    private fun getMQuotationViewModel() = quotationViewModel

    /**
     * Subclasses can override this to supply another list fragment; it is called only when no
     * fragment with the tag exists.
     */
    protected open fun createETFFragment(): NewETFStockQuoteFragment {
        return NewETFStockQuoteFragment.getInstance()
    }

}
