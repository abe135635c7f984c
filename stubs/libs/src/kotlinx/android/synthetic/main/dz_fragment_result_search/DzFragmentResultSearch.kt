// Replacement for the Kotlin Android Extensions view properties of layout dz_fragment_result_search
// (kotlinx.android.synthetic.main.dz_fragment_result_search), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_fragment_result_search

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val androidx.fragment.app.Fragment.resultSearchRecyclerViewId get() = SyntheticViews.find<androidx.recyclerview.widget.RecyclerView>(this, R.id.resultSearchRecyclerViewId)
val androidx.fragment.app.Fragment.resultSearchExpandLayoutId get() = SyntheticViews.find<android.view.View>(this, R.id.resultSearchExpandLayoutId)
val androidx.fragment.app.Fragment.resultSearchFooterDivideId get() = SyntheticViews.find<android.view.View>(this, R.id.resultSearchFooterDivideId)
val androidx.fragment.app.Fragment.resultSearchSectionLayoutId get() = SyntheticViews.find<android.view.View>(this, R.id.resultSearchSectionLayoutId)
val androidx.fragment.app.Fragment.resultSearchEmptyId get() = SyntheticViews.find<android.widget.TextView>(this, R.id.resultSearchEmptyId)
