// Replacement for the Kotlin Android Extensions view properties of layout dz_activity_broker_holding_stock_ratio
// (kotlinx.android.synthetic.main.dz_activity_broker_holding_stock_ratio), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_activity_broker_holding_stock_ratio

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Activity.brokerRecyclerViewId get() = SyntheticViews.find<androidx.recyclerview.widget.RecyclerView>(this, R.id.brokerRecyclerViewId)
val android.app.Activity.brokerSwipeRefreshLayoutId get() = SyntheticViews.find<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(this, R.id.brokerSwipeRefreshLayoutId)
val android.app.Activity.brokerSimpleStockBarId get() = SyntheticViews.find<com.velvono.widget.SimpleStockBarView>(this, R.id.brokerSimpleStockBarId)
val android.app.Activity.brokerUpdateTimeId get() = SyntheticViews.find<android.widget.TextView>(this, R.id.brokerUpdateTimeId)
