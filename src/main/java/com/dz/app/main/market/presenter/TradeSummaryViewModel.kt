/*
 * Loads the signed-in user's holdings, orders and deal history for one stock from the trade API
 * and posts them to LiveData. It also sends order withdrawals and active-order queries. Each call
 * returns at once when TradeManager reports no trade login. Otherwise the request runs on the IO
 * dispatcher inside viewModelScope, so clearing the ViewModel cancels it. Results reach observers
 * through postValue because the work runs off the main thread.
 */
package com.dz.app.main.market.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.TradeDealHistoryItem
import com.dz.app.entity.TradeEntrustActive
import com.dz.app.entity.TradeEntrustItem
import com.dz.app.entity.TradeHoldItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.TradeManager
import com.dz.common.marketId2TradeMarket
import com.velvono.util.DateTimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TradeSummaryViewModel : ViewModel() {
    /**
     * Service taken once from RetrofitBuilder when the ViewModel is created.
     */
    private val apiService: UniformUserService = RetrofitBuilder.apiService
    val holdList = MutableLiveData<List<TradeHoldItem>>()
    val entrustList = MutableLiveData<List<TradeEntrustItem>>()
    val historyList = MutableLiveData<List<TradeDealHistoryItem>>()
    val entrustActive = MutableLiveData<TradeEntrustActive>()
    val withdrawResult = MutableLiveData<TradeEntrustActive>()

    fun queryStockHold(marketId: Int, stockCode: String) {
        // Without a trade login nothing is posted, so holdList keeps its previous value, or null
        // if it was never set.
        if (!TradeManager.isTradeLogin()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The market id is converted to the trade-side market code and sent as a one-element
            // array.
            val result = apiService.queryHold(
                stockCode, arrayOf(
                    marketId.marketId2TradeMarket()
                )
            )
            if (result.isSuccessful()) {
                holdList.postValue(result.data)
            } else {
                // A failed request posts an empty list instead of leaving earlier rows, so
                // observers always get a non-null list after a request.
                holdList.postValue(ArrayList())
            }
        }
    }

    fun queryStockEntrust(marketId: Int, stockCode: String) {
        if (!TradeManager.isTradeLogin()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val result = apiService.queryEntrust(
                stockCode, arrayOf(
                    marketId.marketId2TradeMarket()
                )
            )
            if (result.isSuccessful()) {
                entrustList.postValue(result.data)
            } else {
                entrustList.postValue(ArrayList())
            }
        }
    }

    fun queryStockDealHistory(marketId: Int, stockCode: String) {
        if (!TradeManager.isTradeLogin()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The range runs from a fixed early start date to the current date-time, covering past
            // deals for this stock since that date.
            val result = apiService.queryDealHistory(
                "1990-01-01",
                DateTimeUtils.getDateTime(),
                stockCode, arrayOf(
                    marketId.marketId2TradeMarket()
                )
            )
            if (result.isSuccessful()) {
                historyList.postValue(result.data)
            } else {
                historyList.postValue(ArrayList())
            }
        }
    }

    fun entrustWithdraw(data: TradeEntrustItem) {
        if (!TradeManager.isTradeLogin()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Sends the order number, the stored trade password, and the order's price and
            // quantity, with 0 as the last argument.
            val result = apiService.entrustWithdraw(
                data.orderNo,
                TradeManager.tradePwd,
                data.orderPrice,
                data.qty,
                0
            )
            // On success the returned order number, which may be null, is wrapped with the
            // response code and message. On failure the order number is empty, so observers must
            // check the code or message.
            withdrawResult.postValue(TradeEntrustActive(if (result.isSuccessful()) result.data?.orderNo else "",result.code,result.message))
        }
    }

    fun queryEntrustActive(orderList: Array<String>) {
        if (!TradeManager.isTradeLogin()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val result = apiService.queryEntrustActive(orderList)
            // Same result shape as a withdrawal: an order number only on success, always with the
            // response code and message.
            entrustActive.postValue(TradeEntrustActive(if (result.isSuccessful()) result.data?.orderNo else "",result.code,result.message))
        }
    }
}
