/*
 * Runs a slide-out filter drawer. initView looks up the drawer, four selection grids, six from–to
 * range inputs and a button bar from a given root view, and initData then closes the drawer and
 * wires the reset and confirm buttons. The drawer opens or closes on an EventBus message of type
 * 15 or a direct call. Confirming copies every control into a WarrantParameter, posts it as a
 * type-16 MessageEvent and closes the drawer. While registered as a global layout listener, the
 * handler also raises the button bar by however much the window's visible frame has shrunk.
 */
package com.dz.app.widget

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.dz.app.R
import com.velvono.app.MessageEvent
import com.velvono.quote.WarrantParameter
import com.velvono.widget.NewNestedScrollView
import com.velvono.widget.SelectionGridView
import org.greenrobot.eventbus.EventBus

/**
 * The handler is its own layout listener, so the same instance must be passed to add and remove in
 * setOnGlobalLayoutListener and cleanGlobalLayoutListener.
 */
class WarrantCBBCDrawerHandler : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Filled in place by getWindowVisibleDisplayFrame on each layout pass.
     */
    private val layoutRect = Rect()
    /**
     * Zero means no baseline yet; the first layout pass stores the frame bottom here, and nothing
     * resets it afterwards.
     */
    private var defaultLayoutBottom = 0
    /**
     * Subtracted from every computed margin in setLayoutMargin, including the zero set on cleanup.
     */
    private var outsideMarginBottom = 0

    private var warrantDrawerRootLayoutId: DrawerLayout? = null
    private var warrantDrawerChildRootLayoutId: ViewGroup? = null
    private var warrantDrawerScroller: NewNestedScrollView? = null
    private var warrantParamsTypeId: SelectionGridView? = null
    private var warrantParamsPublisherId: SelectionGridView? = null
    private var warrantParamsOverdueId: SelectionGridView? = null
    private var warrantParamsRatesId: SelectionGridView? = null
    private var warrantParamsStrikeId: InputFromToView? = null
    private var warrantParamsStreetVolumeRateId: InputFromToView? = null
    private var warrantParamsChangeStockRateId: InputFromToView? = null
    private var warrantParamsPremiumRateId: InputFromToView? = null
    private var warrantParamsRecyclePriceId: InputFromToView? = null
    private var warrantParamsImpliedVolatilityId: InputFromToView? = null
    private var warrantParamsResetId: View? = null
    private var warrantParamsSureId: View? = null
    private var warrantBtnLayout: View? = null

    /**
     * Must run after initView; until then every field is null and the safe calls leave both
     * buttons without listeners.
     */
    fun initData() {
        warrantDrawerRootLayoutId?.closeDrawers()
        warrantParamsResetId?.setOnClickListener { resetParams() }
        warrantParamsSureId?.setOnClickListener { searchByParams() }
    }

    /**
     * A null view leaves every field null, so all later calls do nothing. LOCKED_CLOSED blocks
     * opening by swipe, while openDrawer in onDrawerClick still opens it.
     */
    fun initView(view: View?) {
        warrantDrawerRootLayoutId = view?.findViewById(R.id.warrantDrawerRootLayoutId)
        warrantDrawerRootLayoutId?.apply {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        warrantDrawerChildRootLayoutId = view?.findViewById(R.id.warrantDrawerChildRootLayoutId2)
        warrantDrawerScroller = view?.findViewById(R.id.warrantParamsScrollViewId)
        warrantParamsResetId = view?.findViewById(R.id.warrantParamsResetId)
        warrantParamsSureId = view?.findViewById(R.id.warrantParamsSureId)
        warrantParamsTypeId = view?.findViewById(R.id.warrantParamsTypeId)
        warrantParamsPublisherId = view?.findViewById(R.id.warrantParamsPublisherId)
        warrantParamsOverdueId = view?.findViewById(R.id.warrantParamsOverdueId)
        warrantParamsRatesId = view?.findViewById(R.id.warrantParamsRatesId)
        warrantParamsStrikeId = view?.findViewById(R.id.warrantParamsStrikeId)
        warrantParamsStreetVolumeRateId = view?.findViewById(R.id.warrantParamsStreetVolumeRateId)
        warrantParamsChangeStockRateId = view?.findViewById(R.id.warrantParamsChangeStockRateId)
        warrantParamsPremiumRateId = view?.findViewById(R.id.warrantParamsPremiumRateId)
        warrantParamsRecyclePriceId = view?.findViewById(R.id.warrantParamsRecyclePriceId)
        warrantParamsImpliedVolatilityId = view?.findViewById(R.id.warrantParamsImpliedVolatilityId)
        // One adapter instance is shared by all four grids.
        val adapter = SelectionGridView.ColorAdapter(R.drawable.selector_selection_grid, R.color.selector_text_selection_grid)
        warrantParamsTypeId?.setColorAdapter(adapter)
        warrantParamsPublisherId?.setColorAdapter(adapter)
        warrantParamsOverdueId?.setColorAdapter(adapter)
        warrantParamsRatesId?.setColorAdapter(adapter)
        warrantBtnLayout = view?.findViewById(R.id.warrantParamsBtnLayoutId)
    }

    /**
     * Resets the margin through setLayoutMargin, so with outsideMarginBottom 50 the stored
     * bottomMargin becomes -50, not 0.
     */
    fun cleanGlobalLayoutListener() {
        warrantBtnLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        setLayoutMargin(warrantBtnLayout, 0)
    }

    /**
     * Only request code 2000 that comes back canceled with this action clears every filter and
     * searches, which also closes the drawer.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2000 && resultCode == Activity.RESULT_CANCELED) {
            if (data?.action == "show_all_warrants") {
                resetParams()
                searchByParams()
            }
        }
    }

    /**
     * Null events and every type other than 15 are ignored.
     */
    fun onMessageEvent(event: MessageEvent?) {
        if (event != null && event.type == 15) {
            onDrawerClick()
        }
    }

    /**
     * Returns quietly if either drawer view was not found, so it is safe to call before initView.
     */
    fun onDrawerClick() {
        val rootLayout = warrantDrawerRootLayoutId ?: return
        val childRoot = warrantDrawerChildRootLayoutId ?: return
        if (rootLayout.isDrawerOpen(childRoot)) {
            rootLayout.closeDrawers()
        } else {
            rootLayout.openDrawer(childRoot)
        }
    }

    fun setOnGlobalLayoutListener() {
        warrantBtnLayout?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    /**
     * Only read inside setLayoutMargin, so a change takes effect on the next layout pass or
     * cleanup.
     */
    fun setOutsideMarginBottom(marginBottom: Int) {
        this.outsideMarginBottom = marginBottom
    }

    // Lift the button bar by however much the visible window frame has shrunk (e.g. soft keyboard)
    override fun onGlobalLayout() {
        warrantBtnLayout?.getWindowVisibleDisplayFrame(layoutRect)
        val tempBottom = layoutRect.bottom
        // Example: the first pass records bottom 2000. If the frame later shrinks to 1200, the
        // margin is 800, or 700 with an outside margin of 100. abs keeps the value positive if the
        // frame ever grows past the baseline.
        if (defaultLayoutBottom == 0) {
            defaultLayoutBottom = tempBottom
        }
        val newMarginBottom = Math.abs(defaultLayoutBottom - tempBottom)
        setLayoutMargin(warrantBtnLayout, newMarginBottom)
    }

    /**
     * Views whose params are not ConstraintLayout params are left alone. Assigning layoutParams
     * requests a new layout, which fires onGlobalLayout again, so the inequality check is what
     * ends that cycle.
     */
    private fun setLayoutMargin(view: View?, newMarginBottom: Int) {
        val layoutParams = view?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            if (layoutParams.bottomMargin != newMarginBottom - outsideMarginBottom) {
                // The stored margin is newMarginBottom minus outsideMarginBottom, so the check
                // above compares against the same offset value; the params are reassigned only
                // when the margin actually changes.
                layoutParams.bottomMargin = newMarginBottom - outsideMarginBottom
                view?.layoutParams = layoutParams
            }
        }
    }

    /**
     * Each grid goes back to index 0, and each range input clears through its own reset.
     */
    private fun resetParams() {
        warrantParamsTypeId?.setSelectedItem(0)
        warrantParamsPublisherId?.setSelectedItem(0)
        warrantParamsOverdueId?.setSelectedItem(0)
        warrantParamsRatesId?.setSelectedItem(0)
        warrantParamsStrikeId?.reset()
        warrantParamsStreetVolumeRateId?.reset()
        warrantParamsChangeStockRateId?.reset()
        warrantParamsPremiumRateId?.reset()
        warrantParamsRecyclePriceId?.reset()
        warrantParamsImpliedVolatilityId?.reset()
    }

    /**
     * The publisher grid contributes names while the other grids contribute ids. A missing range
     * view or a null input is passed on as NaN for that bound. Listeners of type 16 receive the
     * parameter, and then the drawer closes.
     */
    private fun searchByParams() {
        val warrantParameter = WarrantParameter()
        warrantParameter.setTypes(warrantParamsTypeId?.ids)
        warrantParameter.setPublisher(warrantParamsPublisherId?.names)
        warrantParameter.setEndDate(warrantParamsOverdueId?.ids)
        warrantParameter.setLeverageRatio(warrantParamsRatesId?.ids)
        warrantParameter.setStrikePrice(warrantParamsStrikeId?.firstInput?:Double.NaN, warrantParamsStrikeId?.secondInput?:Double.NaN)
        warrantParameter.setWarrantInMarketPer(warrantParamsStreetVolumeRateId?.firstInput?:Double.NaN, warrantParamsStreetVolumeRateId?.secondInput?:Double.NaN)
        warrantParameter.setSubscriptionRate(warrantParamsChangeStockRateId?.firstInput?:Double.NaN, warrantParamsChangeStockRateId?.secondInput?:Double.NaN)
        warrantParameter.setPremium(warrantParamsPremiumRateId?.firstInput?:Double.NaN, warrantParamsPremiumRateId?.secondInput?:Double.NaN)
        warrantParameter.setRecycling(warrantParamsRecyclePriceId?.firstInput?:Double.NaN, warrantParamsRecyclePriceId?.secondInput?:Double.NaN)
        warrantParameter.setAmplitudeExplicate(warrantParamsImpliedVolatilityId?.firstInput?:Double.NaN, warrantParamsImpliedVolatilityId?.secondInput?:Double.NaN)
        EventBus.getDefault().post(MessageEvent(16, 0, warrantParameter))
        warrantDrawerRootLayoutId?.closeDrawers()
    }
}
