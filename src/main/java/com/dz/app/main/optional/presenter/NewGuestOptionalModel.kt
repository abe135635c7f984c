/*
 * Keeps a guest user's watchlist groups and stocks on the device, implementing ViewOptionalModel
 * without any network calls. Every method works on the group state shared through
 * NewOptionalPresenter's companion helper and cache, and reports back through a callback whose
 * code 0 means success. queryGroup must run first, because it loads the guest file cache into that
 * shared state. Each method that changes groups or stocks then calls savingOptional, which writes
 * all groups back to the cache as a JSON array.
 */
package com.dz.app.main.optional.presenter

import android.content.Context

import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.cache
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.helper
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.ListUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

import org.json.JSONArray

/**
 * The default guestAccount is read from APIConfig once, when the model is built, and is used only
 * for loading the cache.
 */
class NewGuestOptionalModel(
    private val guestAccount: String = APIConfig.getGuestAccount(),
    val context: Context
) : ViewOptionalModel {

    /**
     * Returns the cached groups if the helper has any. Otherwise it returns a freshly built
     * default list and then saves, so that list is persisted for the next call.
     */
    override fun queryGroup(callback: (List<NewOptionalGroup>, Int, String?) -> Unit) {
        cache.readFileCache(context, guestAccount)
        if (helper.existGroup()) {
            callback(helper.allGroup, 0, "")
        } else {
            callback(createGroupList(), 0, "success")
        }
        savingOptional()
    }

    /**
     * bigMarkets is checked only for emptiness. An empty array gives code 2018; otherwise the
     * filter follows groupId alone.
     */
    override fun queryListByBigMarket(
        groupId: Int,
        bigMarkets: Array<String>,
        callback: (List<SimpleStock>, Int, String?) -> Unit
    ) {
        if (bigMarkets.isEmpty()) {
            callback(emptyList(), 2018, "empty data")
            return
        }
        val stocks = mutableListOf<SimpleStock>()
        // Stocks always come from the default all group, whatever groupId is passed. The id picks
        // a market filter: -1 Hong Kong, -2 US, -3 HS, -4 Hong Kong funds and -6 every stock. Any
        // other id gives an empty list with code 0.
        val allGroupId = helper.findDefaultAllGroupId()
        helper.getGroupById(allGroupId)?.apply {
            for (bean in this.stocks) {
                val marketId = NumberUtils.toInt(bean.marketCode)
                // negative group ids pick the default group's stocks by market
                when (groupId) {
                    -1 -> {
                        if (Stocks.isHKMarket(marketId)) {
                            val stock = SimpleStock(marketId, bean.stockCode)
                            stocks.add(stock)
                        }
                    }
                    -3 -> {
                        if (Stocks.isHSMarket(marketId)) {
                            val stock = SimpleStock(marketId, bean.stockCode)
                            stocks.add(stock)
                        }
                    }
                    -2 -> {
                        if (Stocks.isUSMarket(marketId)) {
                            val stock = SimpleStock(marketId, bean.stockCode)
                            stocks.add(stock)
                        }
                    }
                    -4 -> {
                        if (Stocks.isHKFund(marketId)) {
                            val stock = SimpleStock(marketId, bean.stockCode)
                            stocks.add(stock)
                        }
                    }
                    -6 -> {
                        val stock = SimpleStock(marketId, bean.stockCode)
                        stocks.add(stock)
                    }
                    else -> continue
                }
            }
        }
        callback(stocks, 0, "success")
    }

    /**
     * Only builds a result, with newGroupId used both as the group id and in the fourth field. The
     * group is neither added to the helper nor saved here.
     */
    override fun addGroup(groupName: String, callback: (AddGroupResult?, Int, String?) -> Unit) {
        val newGroupId = helper.newGroupId()
        val dateTime = DateTimeUtils.getDateTime()
        val result =
            AddGroupResult(newGroupId, 0, groupName, newGroupId, dateTime, 0)
        callback(result, 0, "MSG_ADD_GROUP_SUCCESS")
    }

    /**
     * The group is removed through the helper and the change is saved before the caller hears of
     * success.
     */
    override fun deleteGroup(groupId: Int, callback: (Int, String?) -> Unit) {
        helper.deleteGroupById(groupId)
        savingOptional()
        callback(0, "MSG_DELETE_GROUP_SUCCESS")
    }

    override fun groupShow(groupId: Int, isShow: Int, callback: (Int, String?) -> Unit) {
        val group = helper.getGroupById(groupId)
        if (group != null) {
            // Only an isShow value of 1 makes the group visible; 0, 2 or any other value hides it.
            group.isShow = isShow == 1
            savingOptional()
            callback(0, "success")
        } else {
            callback(-1, "group not found")
        }
    }

    override fun modifyGroup(groupId: Int, newGroupName: String, callback: (Int, String?) -> Unit) {
        val group = helper.getGroupById(groupId)
        if (group != null) {
            group.name = newGroupName
            savingOptional()
            callback(0, "MSG_RENAME_GROUP_SUCCESS")
        } else {
            callback(-1, "group not found")
        }
    }

    /**
     * The callback fires once for each group id that exists. Ids with no matching group are
     * skipped silently. Code -1 is sent only when groupIds itself is null, because the elvis
     * operator applies to the null array and not to a missing group.
     */
    override fun addStock(
        list: List<AddOptionalParam>,
        groupIds: IntArray?,
        callback: (List<NewOptionalBean>, Int, String?) -> Unit
    ) {
        groupIds?.forEach { groupId ->
            val group = helper.getGroupById(groupId)
            if (group != null) {
                val allStocks = group.stocks
                if (allStocks.isEmpty()) {
                    // In an empty group, every param is added without a duplicate check. The
                    // callback then receives the whole stock list.
                    for (param in list) {
                        allStocks += NewOptionalBean(
                            0,
                            param.marketCode,
                            param.stockCode,
                            groupId = param.groupId
                        )
                    }
                    savingOptional()
                    callback(allStocks, 0, "MSG_ADD_STOCK_SUCCESS")
                } else {
                    val stocks = mutableListOf<NewOptionalBean>()
                    // Params whose key is already in the group are dropped, and new stocks are put
                    // at the front. For example, existing [A] plus params [A, B] gives [B, A], and
                    // only [B] is reported.
                    val allMaps = TransferUtils.transferListToMap(allStocks)
                    for (param in list) {
                        val key = param.key
                        val compareBean = allMaps[key]
                        if (compareBean == null) {
                            //包含股票和id
                            val bean = NewOptionalBean(
                                0,
                                param.marketCode,
                                param.stockCode,
                                groupId = param.groupId
                            )
                            stocks += bean
                        }
                    }
                    allStocks.addAll(0, stocks)
                    savingOptional()
                    callback(stocks, 0, "MSG_ADD_STOCK_SUCCESS")
                }
            }
        } ?: callback(emptyList(), -1, "group not found")
    }

    override fun moveStock(
        groupId: Int,
        newGroupIds: IntArray,
        stocks: List<AddOptionalParam>,
        callback: (Int, String?) -> Unit
    ) {
        // Reports success whenever the source group exists and newGroupIds is non-empty. It saves
        // the current state without moving any stocks.
        val group = helper.getGroupById(groupId)
        if (group != null && newGroupIds.isNotEmpty()) {
            savingOptional()
            callback(0, "MSG_ADD_STOCK_SUCCESS")
        } else {
            callback(-1, "group not found")
        }
    }

    override fun deleteStocks(
        groupId: Int,
        list: List<AddOptionalParam>,
        callback: (Int, String?) -> Unit
    ) {
        // A groupId of 0 or less removes the stocks from every group and saves once. A positive id
        // saves only when doDeleteStocks reports code 0.
        if (groupId <= 0) {
            deleteStocksAll(list, callback)
        } else {
            doDeleteStocks(helper.getGroupById(groupId), list) { i, s ->
                if (i == 0) {
                    savingOptional()
                }
                callback(i, s)
            }
        }
    }

    private fun deleteStocksAll(
        params: List<AddOptionalParam>,
        callback: (Int, String) -> Unit
    ) {
        // The results for individual groups are ignored, so empty groups do not stop the overall
        // success callback.
        helper.allGroup.forEach { group ->
            doDeleteStocks(group, params) { _, _ ->
            }
        }
        savingOptional()
        callback(0, "MSG_DELETE_STOCK_SUCCESS")
    }

    private fun doDeleteStocks(
        group: NewOptionalGroup?,
        params: List<AddOptionalParam>,
        callback: (Int, String) -> Unit
    ) {
        // A null group triggers neither the callback nor a save. An empty group reports -1.
        group?.let {
            val allStocks = it.stocks
            if (allStocks.isEmpty()) {
                callback(-1, "no stocks")
            } else {
                // Each param's key is looked up in a map built from the group's stocks, and the
                // matched bean is removed. Params with no match are ignored.
                val allMap = TransferUtils.transferListToMap(allStocks)
                for (param in params) {
                    val key = param.key
                    val compareBean = allMap[key]
                    if (compareBean != null) {
                        allStocks.remove(compareBean)
                    }
                }
                callback(0, "MSG_DELETE_STOCK_SUCCESS")
            }
        }
    }

    override fun sortGroup(groupIds: String, callback: (Int, String?) -> Unit) {
        // Expects comma-separated ids. Ids with no group are dropped, so "3, 1,9" with no group 9
        // leaves [group3, group1] as the helper's new order.
        val idArr = groupIds.split(",")
        val idList = arrayListOf<NewOptionalGroup>()
        for (id in idArr) {
            val groupId = id.trim().toInt()
            val group = helper.getGroupById(groupId)
            if (group == null) {
                continue
            } else {
                idList.add(group)
            }
        }
        helper.replace(idList)
        savingOptional()
        callback(0, "success")
    }

    override fun sortStocks(
        groupId: Int,
        list: List<AddOptionalParam>,
        callback: (Int, String?) -> Unit
    ) {
        val group = helper.getGroupById(groupId)
        if (group != null) {
            val allStocks = group.stocks
            // The list is rebuilt from the params in their given order. Each bean gets its
            // position as its first value, so [X, Y] produces beans numbered 0 and 1.
            allStocks.clear()
            for ((index, stock) in list.withIndex()) {
                val bean = NewOptionalBean(
                    index,
                    stock.marketCode,
                    stock.stockCode,
                    groupId = stock.groupId
                )
                allStocks.add(index, bean)
            }
            savingOptional()
            callback(0, "success")
        } else {
            callback(-1, "group not found")
        }
    }

    override fun topStock(groupId: Int, stock: SimpleStock, callback: (Int, String?) -> Unit) {
        val group = helper.getGroupById(groupId)
        if (group != null) {
            // Moves the found stock to the front. For example, [A, B, C] with C topped becomes [C,
            // A, B]. A stock that is not in the group gives -1 and no save.
            val index = ListUtils.indexOf(group.stocks, stock)
            if (index != -1) {
                val allStocks = group.stocks
                val temp = allStocks.removeAt(index)
                allStocks.add(0, temp)
                savingOptional()
                callback(0, "success")
            } else {
                callback(-1, "failed")
            }
        } else {
            callback(-1, "group not found")
        }
    }

    override fun exist(stock: SimpleStock, callback: (Int, Int, String?) -> Unit) {
        // Searches by market id and code across the helper's groups. Both result and code are 0
        // when the stock is found and -1 when it is not.
        val exist = helper.exist(stock.marketId, stock.code)
        if (exist) {
            callback(0, 0, "success")
        } else {
            callback(-1, -1, "not exist")
        }
    }

    /**
     * Accepts the array and reports success without reading or storing it.
     */
    override fun uploadLocalOptionals(groups: JSONArray, callback: (Int, String?) -> Unit) {
        callback(0, "success")
    }

    /**
     * Synchronized on this model, so concurrent saves write one at a time. A failure is only
     * logged; callers still report success. The write uses the current guest account from
     * APIConfig, not the guestAccount field.
     */
    @Synchronized
    override fun savingOptional() {
        try {
            val json = JsonUtil.bean2JsonArray(helper.allGroup)
            val array = JSONArray(json)
            cache.write(context, array, APIConfig.getGuestAccount())
        } catch (e: Exception) {
            LogUtils.DEBUG.d("自选", "保存自选至本地失败，原因：$e", e)
        }
    }

    /**
     * Builds a default group with id 1 that is visible and has no stocks, named by the app string
     * for both of its name fields. The helper's filterGroup list follows it.
     */
    private fun createGroupList(): List<NewOptionalGroup> {
        val groupName = UIUtils.getString(context, R.string.optional_default_group_name)
        return mutableListOf<NewOptionalGroup>().apply {
            this += NewOptionalGroup(
                1,
                groupName,
                0,
                0,
                1,
                2,
                groupName,
                0,
                1,
                true,
                mutableListOf<NewOptionalBean>()
            )
            addAll(helper.filterGroup)
        }
    }
}
