// Replacement for the Kotlin Android Extensions view properties of layout dz_fragment_base_ranking_more
// (kotlinx.android.synthetic.main.dz_fragment_base_ranking_more), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_fragment_base_ranking_more

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val androidx.fragment.app.Fragment.baseRankingMoreScrollTabViewId get() = SyntheticViews.find<com.velvono.widget.ScrollTabView>(this, R.id.baseRankingMoreScrollTabViewId)
val androidx.fragment.app.Fragment.baseRankingMoreViewPagerId get() = SyntheticViews.find<com.velvono.widget.NewViewPager>(this, R.id.baseRankingMoreViewPagerId)
val androidx.fragment.app.Fragment.baseRankingLoadingMoreId get() = SyntheticViews.find<android.view.View>(this, R.id.baseRankingLoadingMoreId)
val androidx.fragment.app.Fragment.baseRankingSectionViewId get() = SyntheticViews.find<com.velvono.widget.SectionView>(this, R.id.baseRankingSectionViewId)
