/*
 * Loads option quotes for an underlying through a NewQuotationPresenter built from the stored
 * QuoteUrl, and posts each outcome to a LiveData for observers. setUrl must run before any
 * request, because every request reads mQuoteUrl first. A successful symbol-list request stores
 * the first returned ViewOptionSymbol in mOptionSymbol, and requestCallPutList can answer from it
 * without asking the server again. Errors and empty answers post a result carrying the callback's
 * code or 2018.
 */
package com.velvono.quote

import androidx.lifecycle.MutableLiveData
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.entity.ViewOptionDealVolume
import com.velvono.quote.entity.ViewOptionSymbol
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewStock
import com.velvono.util.UIUtils
import com.velvono.util.lifecycle.AbstractViewModel
import dz.app.quote.bean.DZOptionGroupSymbolQuery

class OptionViewModel : AbstractViewModel() {

    /**
     * The type field holds one of the companion values ALL, CALL or PUT. The symbol field is a
     * placeholder built from an empty DZOptionGroupSymbolQuery when a symbol request fails.
     */
    data class CallPutData(
            var market: Int,
            var code: String,
            var type: Int,
            var month: String,
            var symbol: ViewOptionSymbol?
    )

    class ExpiringDateResultAns(code: Int, msg: String?, dataList: List<ViewItem>)
        : AbstractViewModel.ResultAns<ViewItem>(code, msg, 0, dataList)

    class CallPutCountResultAns(code: Int, msg: String?, data: ViewOptionDealVolume?)
        : AbstractViewModel.ResultAns<ViewOptionDealVolume>(code, msg, 0, data)

    class OptionItemResultAns(code: Int, msg: String?, viewModelType: Int, indexItems: List<ViewStock>?)
        : AbstractViewModel.ResultAns<ViewStock>(code, msg, viewModelType, indexItems)

    class CallPutSymbolResultAns(code: Int, msg: String?, viewModelType: Int = 0, data: CallPutData?)
        : AbstractViewModel.ResultAns<CallPutData>(code, msg, viewModelType, data)

    /**
     * The default values 0, 0 and "0:0" are posted on error or an empty answer so that observers
     * show a neutral ratio.
     */
    data class CallPutRatio(
            val call: Int = 0,
            var put: Int = 0,
            var ratio: String = "0:0")

    val expiringDateLiveData: MutableLiveData<ExpiringDateResultAns> = getMutableLiveData(ExpiringDateResultAns::class.java)

    val callPutCountLiveData: MutableLiveData<CallPutCountResultAns> = getMutableLiveData(CallPutCountResultAns::class.java)

    val callPutSymbolLiveData: MutableLiveData<CallPutSymbolResultAns> = getMutableLiveData(CallPutSymbolResultAns::class.java)

    val optionPushData= MutableLiveData<Map<String,ViewQuotation>>()

    val optionRatioData = MutableLiveData<CallPutRatio>()

    /**
     * This LiveData is declared nullable, so every post to it goes through a safe call.
     */
    val optionItemsLiveData: MutableLiveData<OptionItemResultAns>? = getMutableLiveData(OptionItemResultAns::class.java)

    /**
     * Set only by setUrl. Any request made before setUrl throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mQuoteUrl: QuoteUrl<*>
    
    /**
     * Written only by a successful requestCallPutListImpl. It keeps the first symbol of the latest
     * answer, whatever the requested type was.
     */
    private var mOptionSymbol :ViewOptionSymbol? = null


    /**
     * The result is posted to optionRatioData, not to callPutCountLiveData. A non-zero code with
     * data, or a null list, posts nothing.
     */
    fun requestCallPutCount(market: Int, code: String){
        val url = mQuoteUrl.url
        val presenter = NewQuotationPresenter(url)
        presenter.requestOptionDealVolumeList(market, code, object :IUpdatable<ViewOptionDealVolume>{
            override fun onUpdateError(code: Int, msg: String?) {
                optionRatioData.postValue(CallPutRatio())
            }

            override fun onUpdateEmptyList(msg: String?) {
                optionRatioData.postValue(CallPutRatio())
            }

            override fun onUpdateDataList(data: List<ViewOptionDealVolume>?, code: Int, msg: String?) {
                if(code == 0 && !data.isNullOrEmpty()){
                    val d = data[0]
                    val call = d.callVolume
                    val put = d.putVolume
                    val total = call+put
                    // Each side is rounded half up by adding 0.5 before truncating. For example,
                    // call 30 and put 70 give a total of 100, then 30.5 and 70.5, which become
                    // "30:70". When the total is zero, both divisions give NaN and toInt turns
                    // them into "0:0".
                    val ratio = "${(call/total.toFloat()*100f+0.5f).toInt()}:${(put/total.toFloat()*100f+0.5f).toInt()}"
                    optionRatioData.postValue(CallPutRatio(call = call.toInt() ,put = put.toInt(),ratio = ratio))
                }
            }
        })
    }

    /**
     * Answers from the cache only when the cached symbol has the same key and expiry,
     * viewModelType is not 1, and the type is CALL or PUT. In that case no request is made.
     */
    fun requestCallPutList(market: Int, code: String,type: Int,month: String,viewModelType: Int = 0){
        var isCacheSymbol = false
        // Reuse the cached symbol when it matches the requested underlying and expiry
        if((mOptionSymbol!=null) && (viewModelType!=1) && (UIUtils.getKey(market,code) == mOptionSymbol!!.key) && (mOptionSymbol!!.expireDate == month) && (type == CALL || type == PUT) ){
            callPutSymbolLiveData.postValue(CallPutSymbolResultAns(0,"success",viewModelType,CallPutData(market,code,type,month,mOptionSymbol)))
            isCacheSymbol = true
        }
        if(!isCacheSymbol){
            // Reached for type ALL or viewModelType 1. A matching cache is posted at once and then
            // refreshed by the request, so observers can receive two results: the cached one
            // first, then the fresh one.
            if((mOptionSymbol!=null) && (UIUtils.getKey(market,code) == mOptionSymbol!!.key) && (mOptionSymbol!!.expireDate == month)){
                callPutSymbolLiveData.postValue(CallPutSymbolResultAns(0,"success",viewModelType,CallPutData(market,code,type,month,mOptionSymbol)))
            }
            requestCallPutListImpl(market,code,type,month,viewModelType)
        }
    }

    /**
     * Asks for the option list with the snapshot fields. On error or an empty answer it posts a
     * placeholder symbol with the callback code or 2018, and mOptionSymbol is left as it was.
     */
    fun requestCallPutListImpl(market: Int, code: String,type: Int,month: String,viewModelType: Int = 0) {
        val url = mQuoteUrl.url
        val presenter = NewQuotationPresenter(url)
        presenter.requestOptionSymbolListBy(market,code,month, Fields.HELPER.OPTION_LIST_SNAPSHOTS,object : IUpdatable<ViewOptionSymbol> {
            override fun onUpdateError(resultCode: Int, msg: String?) {
                callPutSymbolLiveData.postValue(CallPutSymbolResultAns(resultCode, msg,viewModelType,CallPutData(market,code,type,month,ViewOptionSymbol.create(DZOptionGroupSymbolQuery()))))
            }

            override fun onUpdateEmptyList(msg: String?) {
                callPutSymbolLiveData.postValue(CallPutSymbolResultAns(2018, msg,viewModelType,CallPutData(market,code,type,month,ViewOptionSymbol.create(DZOptionGroupSymbolQuery()))))
            }

            override fun onUpdateDataList(data: List<ViewOptionSymbol>?, resultCode: Int, msg: String?) {
                if (resultCode == 0 && !data.isNullOrEmpty()) {
                    mOptionSymbol = data[0]
                    val dataAns = CallPutSymbolResultAns(resultCode, msg, viewModelType, CallPutData(market,code,type,month,mOptionSymbol))
                    val callPutData = dataAns.data
                    // viewModelType 1 only refreshes the pushed quotations
                    if(viewModelType == 1){
                        if(callPutData!=null){
                            val optionSymbol  = callPutData.symbol
                            if(optionSymbol!=null && (market == callPutData.market) && (code == callPutData.code) && (month == callPutData.month)){
                                // Call quotations come first and put quotations after them in the
                                // single list passed through Transfers.newCopyPush. Nothing is
                                // posted to callPutSymbolLiveData on this path.
                                val viewSymbolList = mutableListOf<ViewQuotation>()
                                optionSymbol.callList?.let {
                                    viewSymbolList.addAll(it)
                                }
                                optionSymbol.putList?.let {
                                    viewSymbolList.addAll(it)
                                }
                                optionPushData.postValue(Transfers.newCopyPush(viewSymbolList))
                            }
                        }
                    }else{
                        callPutSymbolLiveData.postValue(dataAns)
                    }
                }
            }
        })
    }


    /**
     * Each expiry string becomes a ViewItem whose second argument is its index as text, and only
     * the first item gets true. For example, ["a","b"] becomes ("a","0",true) and ("b","1",false).
     */
    fun requestExpiringDateList(market: Int, code: String) {
        val url = mQuoteUrl.url
        val presenter = NewQuotationPresenter(url)
        presenter.requestOptionOutdatedList(market, code, object : IUpdatable<String> {
            override fun onUpdateError(code: Int, msg: String?) {
                expiringDateLiveData.postValue(ExpiringDateResultAns(code, msg, emptyList()))
            }

            override fun onUpdateEmptyList(msg: String?) {
                expiringDateLiveData.postValue(ExpiringDateResultAns(2018, msg, emptyList()))
            }

            override fun onUpdateDataList(data: List<String>?, code: Int, msg: String?) {
                if (code == 0 && !data.isNullOrEmpty()) {
                    val viewItem = mutableListOf<ViewItem>()
                    data.forEachIndexed { index, s -> viewItem.add(ViewItem.createItem(s, index.toString(), index == 0)) }
                    expiringDateLiveData.postValue(ExpiringDateResultAns(0, "success", viewItem))
                }
            }
        })
    }


    /**
     * viewModelType is sent to the presenter as text and echoed back in every result, so observers
     * can tell concurrent requests apart. Empty input posts a null list, while an empty server
     * answer posts emptyList().
     */
    fun requestIndexSymbolList(stocks: List<ViewSimpleStock>, viewModelType: Int) {
        if (stocks.isEmpty()) {
            optionItemsLiveData?.postValue(OptionItemResultAns(2018, "stocks is empty",viewModelType, null))
        } else {
            val url = mQuoteUrl.url
            val presenter = NewQuotationPresenter(url)
            presenter.requestSymbolDetailNew(viewModelType.toString(),stocks, Fields.HELPER.DEFAULT_SNAPSHOTS, object : UpdatableAdapter<ViewQuotation>() {
                override fun onUpdateEmptyList(msg: String?) {
                    optionItemsLiveData?.postValue(OptionItemResultAns(2018, msg, viewModelType,emptyList()))
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    optionItemsLiveData?.postValue(OptionItemResultAns(code, msg, viewModelType,emptyList()))
                }

                // A non-empty list is posted with whatever code the callback gave, unlike the
                // other callbacks, which need code 0 before they post data.
                override fun onUpdateDataList(data: List<ViewQuotation>?, code: Int, msg: String?) {
                    if (data.isNullOrEmpty()) {
                        optionItemsLiveData?.postValue(OptionItemResultAns(2018, msg, viewModelType,emptyList()))
                    } else {
                        val listStock = mutableListOf<ViewStock>()
                        data.forEach { listStock.add(ViewStock.create(it)) }
                        optionItemsLiveData?.postValue(OptionItemResultAns(code, msg, viewModelType,listStock))
                    }
                }
            })
        }
    }

    /**
     * Must be called before any request method, because they all read mQuoteUrl.
     */
    fun setUrl(quoteUrl: QuoteUrl<*>) {
        mQuoteUrl = quoteUrl
    }

    /**
     * These are the values for the type field in CallPutData. Only CALL and PUT allow
     * requestCallPutList to answer from the cache alone.
     */
    companion object{
        const val ALL = 0
        const val CALL = 1
        const val PUT = 2
    }

}
