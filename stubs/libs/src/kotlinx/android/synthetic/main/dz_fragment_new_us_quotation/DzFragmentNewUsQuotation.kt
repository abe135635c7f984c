// Replacement for the Kotlin Android Extensions view properties of layout dz_fragment_new_us_quotation
// (kotlinx.android.synthetic.main.dz_fragment_new_us_quotation), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_fragment_new_us_quotation

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val androidx.fragment.app.Fragment.newHSHKRootSwipeRefreshLayoutId get() = SyntheticViews.find<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(this, R.id.newHSHKRootSwipeRefreshLayoutId)
val androidx.fragment.app.Fragment.usProportionViewId get() = SyntheticViews.find<com.velvono.widget.ProportionView>(this, R.id.usProportionViewId)
val androidx.fragment.app.Fragment.usQuotationScrollViewId get() = SyntheticViews.find<com.velvono.widget.NewNestedScrollView>(this, R.id.usQuotationScrollViewId)
