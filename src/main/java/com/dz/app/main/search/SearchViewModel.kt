/*
 * Runs stock search, symbol-quote and recommendation requests against the quote server and
 * publishes their outcomes through LiveData fields for the UI to observe. Each request builds a
 * fresh NewQuotationPresenter from GlobalConfig.quoteUrl and passes an anonymous IUpdatable whose
 * three callbacks map the success, empty and error outcomes to a posted value. postValue is used
 * throughout because the callbacks may arrive off the main thread; if several values are posted
 * before the main thread runs, observers see only the last one. No state is shared between calls
 * besides the LiveData fields themselves.
 */
package com.dz.app.main.search

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.app.base.SimpleStock
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.manager.GlobalConfig
import com.velvono.common.IUpdatable
import com.velvono.quote.Fields
import com.velvono.quote.NewQuotationPresenter
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.ThreadUtils
import com.velvono.util.lifecycle.AbstractViewModel
import java.util.Objects

class SearchViewModel : AbstractViewModel() {

    /**
     * The !! throws during construction if getMutableLiveData returns null for the requested
     * class.
     */
    val searchResultLiveData: MutableLiveData<SearchResultAns> = getMutableLiveData(SearchResultAns::class.java)!!
    val recommendResultLiveData: MutableLiveData<RecommendResultAns> = getMutableLiveData(RecommendResultAns::class.java)!!
    val viewQuotationDatas: MutableLiveData<List<ViewQuotation>> = MutableLiveData()
    val isH5CallbackNeed: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Carries the search key so that an observer can tell which query a late result belongs to;
     * the type slot is fixed at 0.
     */
    class SearchResultAns(code: Int, msg: String?, val key: String, list: List<ViewSymbol>?) : ResultAns<ViewSymbol>(code, msg, 0, list)

    class RecommendResultAns(code: Int, msg: String?, type : Int, list : List<ViewSymbol>?) : ResultAns<ViewSymbol>(code, msg, type, list)

    fun search(markets : IntArray?, blocks : IntArray?, key: String, derivative : Int = 0, option: Int = 0) {
        Objects.requireNonNull(markets, "markets is null")
        // An empty key returns at once without a network call, posting code 2018 and an empty list
        // under that key.
        if (TextUtils.isEmpty(key)) {
            searchResultLiveData.postValue(SearchResultAns(2018, "no key", key, emptyList<ViewSymbol>()))
            return
        }
        NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
                .requestSearch(markets, blocks, key, key, derivative, option, object : IUpdatable<ViewSymbol> {
                    override fun onUpdateDataList(list: List<ViewSymbol>?, code: Int, msg: String?) {
                        // Marks each returned symbol as selected when NewOptionalPresenter.helper
                        // reports that its marketId and code already exist, so the rows render
                        // their current add or remove state.
                        list?.forEach { viewSymbol ->
                            viewSymbol.isSelected = NewOptionalPresenter.helper.exist(viewSymbol.marketId, viewSymbol.code)
                        }
                        searchResultLiveData.postValue(SearchResultAns(code, msg, key, list))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        searchResultLiveData.postValue(SearchResultAns(2018, msg, key, emptyList<ViewSymbol>()))
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        searchResultLiveData.postValue(SearchResultAns(code, msg, key, emptyList<ViewSymbol>()))
                    }
                })
    }


    fun getViewQuotations(reqId: String?, list: List<SimpleStock>) {
        ThreadUtils.requestSync {
            NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
                    .requestSymbolDetailNew(reqId, list, Fields.A.BASE_SNAPSHOTS, object : IUpdatable<ViewQuotation> {
                        override fun onUpdateDataList(list: List<ViewQuotation>?, code: Int, msg: String?) {
                            // A null or empty list posts nothing here and leaves the previous
                            // value in place, whereas the empty and error callbacks below post an
                            // empty list.
                            if (list?.isNotEmpty()==true) {
                                viewQuotationDatas.postValue(list)
                            }
                        }

                        override fun onUpdateEmptyList(msg: String?) {
                            viewQuotationDatas.postValue(ArrayList())
                        }

                        override fun onUpdateError(code: Int, msg: String?) {
                            viewQuotationDatas.postValue(ArrayList())
                        }
                    })
        }

    }

    fun recommend(reqId : Int, stockCode : String?) {
        ThreadUtils.requestSync { NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
                .requestSearchRecommend(reqId, stockCode, 0, object : IUpdatable<ViewSymbol> {
                    override fun onUpdateDataList(list: List<ViewSymbol>?, code: Int, msg: String?) {
                        // The code is always posted as 0 here, whatever code the callback passed,
                        // and a null list becomes empty; the empty and error outcomes both post
                        // 2018.
                        recommendResultLiveData.postValue(
                                RecommendResultAns(0, msg, 0, list ?: emptyList<ViewSymbol>())
                        )
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        recommendResultLiveData.postValue(
                                RecommendResultAns(2018, msg, 0, emptyList<ViewSymbol>())
                        )
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        recommendResultLiveData.postValue(
                                RecommendResultAns(2018, msg, 0, emptyList<ViewSymbol>())
                        )
                    }
                }) }
    }

    companion object {
        const val TYPE_OF_HS = "2000"
        const val TYPE_OF_HK = "1999"
        const val TYPE_OF_US = "43000"
        const val TYPE_OF_HK_HS = "8400,8500"
        /**
         * TYPE_OF_ALL lists the values of the four constants above in one comma-separated string.
         */
        const val TYPE_OF_ALL = "1999,43000,8400,8500, 2000"
    }
}
