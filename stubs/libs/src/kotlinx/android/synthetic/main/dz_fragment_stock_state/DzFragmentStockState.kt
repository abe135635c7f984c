// Replacement for the Kotlin Android Extensions view properties of layout dz_fragment_stock_state
// (kotlinx.android.synthetic.main.dz_fragment_stock_state), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_fragment_stock_state

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val androidx.fragment.app.Fragment.stockStateLevelId get() = SyntheticViews.find<com.velvono.widget.ItemCardView>(this, R.id.stockStateLevelId)
val androidx.fragment.app.Fragment.stockStateMarkId get() = SyntheticViews.find<com.velvono.widget.ItemCardView>(this, R.id.stockStateMarkId)
val androidx.fragment.app.Fragment.stockStateTitleId get() = SyntheticViews.find<android.widget.TextView>(this, R.id.stockStateTitleId)
val androidx.fragment.app.Fragment.stockStateTradeTimeId get() = SyntheticViews.find<android.widget.TextView>(this, R.id.stockStateTradeTimeId)
val androidx.fragment.app.Fragment.stockStateInOptionalId get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.stockStateInOptionalId)
val androidx.fragment.app.Fragment.stockStateFinancingId get() = SyntheticViews.find<android.view.View>(this, R.id.stockStateFinancingId)
val androidx.fragment.app.Fragment.stockStateRootLayoutId get() = SyntheticViews.find<androidx.constraintlayout.widget.ConstraintLayout>(this, R.id.stockStateRootLayoutId)
