/*
 * Manages a user's watchlist groups and their stocks. Each public call first picks a model through
 * createModel: a local one for guests, a session-bound one otherwise. The request goes through
 * that model, and the callback mirrors accepted changes into the shared companion helper before
 * telling the listener. Group state lives in companion objects (helper, OPTIONAL_MAP, cache), so
 * every presenter instance reads and writes the same data. Listing calls get stock keys from the
 * helper or the model, fetch quote snapshots through NewQuotationPresenter, and hand merged
 * OptionalBean rows to an IViewContract.
 */
package com.dz.app.main.optional.presenter

import android.content.Context
import com.dz.app.base.APIConfig
import com.dz.app.base.SimpleStock
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.velvono.app.MessageEvent
import com.velvono.common.IUpdatable
import com.velvono.common.TCallback
import com.velvono.quote.Fields
import com.velvono.quote.NewQuotationPresenter
import com.velvono.quote.QuotationUpdatable
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.JsonUtil
import com.velvono.util.ListUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * sessionCode is read only when a NewOptionalModel is built, at construction and in
 * createModel(true), so changing it has no effect until such a rebuild; a null listener makes
 * every result go unreported.
 */
class NewOptionalPresenter(var sessionCode: String, var listener: NewOptionalContract?) {

    /**
     * Built once and reused for all guest calls, so guest state kept inside the model persists for
     * the presenter's lifetime.
     */
    private val guestOptionalModel = NewGuestOptionalModel(context = BUtils.getApp())

    /**
     * A var because createModel(true) swaps in a fresh instance built with the current sessionCode
     * and language.
     */
    private var userOptionalModel = NewOptionalModel(BUtils.getApp(), sessionCode, ThemeUtil.getLanguageForParams(BUtils.getApp()))

    private fun isGuest() = AccountUtil.isGuest(BUtils.getApp())

    /**
     * The guest check runs on every call, so a login or logout takes effect on the next request;
     * for a signed-in user the model is rebuilt only when isSwitchAccount is true, as
     * queryGroupOnLogin passes, and otherwise the earlier instance is kept.
     */
    private fun createModel(isSwitchAccount: Boolean = false): ViewOptionalModel {
        val viewModel = if (isGuest()) {
            guestOptionalModel
        } else {
            if (isSwitchAccount) userOptionalModel = NewOptionalModel(BUtils.getApp(), sessionCode, ThemeUtil.getLanguageForParams(BUtils.getApp()))
            userOptionalModel
        }
        LogUtils.DEBUG.d("自选", if (viewModel is NewGuestOptionalModel) "使用本地Model" else "使用云端Model")
        return viewModel
    }


    companion object {

        const val BM_ALL = "ALL"
        const val BM_US = "USA"
        const val BM_HK = "HKEX"
        const val BM_HS1 = "SZMK"
        const val BM_HS2 = "SHMK"
        /**
         * The GID_ ids are all negative; deleteStocks treats any groupId of zero or below as the
         * default all group, so these ids are mapped before the helper is touched.
         */
        const val GID_ALL = -6
        const val GID_HOLD = -5
        const val GID_FUND = -4
        const val GID_HS = -3
        const val GID_US = -2
        const val GID_HK = -1

        const val GID_DEF_ALL = 1

        const val BroadcastOptionalAdd = "optional.add"
        const val BroadcastOptionalDelete = "optional.delete"
        const val MSG_INPUT_GROUP_NAME = "MSG_INPUT_GROUP_NAME"
        const val MSG_GROUP_EXIST = "MSG_GROUP_EXIST"
        const val MSG_SELECT_GROUP = "MSG_SELECT_GROUP"
        const val MSG_ADD_GROUP_FAIL = "MSG_ADD_GROUP_FAIL"
        const val MSG_ADD_GROUP_SUCCESS = "MSG_ADD_GROUP_SUCCESS"
        const val MSG_DELETE_GROUP_FAIL = "MSG_DELETE_GROUP_FAIL"
        const val MSG_DELETE_GROUP_SUCCESS = "MSG_DELETE_GROUP_SUCCESS"
        const val MSG_RENAME_GROUP_FAIL = "MSG_RENAME_GROUP_FAIL"
        const val MSG_RENAME_GROUP_SUCCESS = "MSG_RENAME_GROUP_SUCCESS"

        const val MSG_ADD_STOCK_FAIL = "MSG_ADD_STOCK_FAIL"
        const val MSG_ADD_STOCK_SUCCESS = "MSG_ADD_STOCK_SUCCESS"
        const val MSG_DELETE_STOCK_FAIL = "MSG_DELETE_STOCK_FAIL"
        const val MSG_DELETE_STOCK_SUCCESS = "MSG_DELETE_STOCK_SUCCESS"

        /**
         * Single in-memory copy of the groups and their stocks, shared by all presenters; the
         * callbacks below update it only after the model replies.
         */
        val helper: NewOptionalHelper = NewOptionalHelper()


        fun dismissMoreGroupPopupWindow() {
            EventBus.getDefault().post(MessageEvent(9))
        }

        /**
         * Caps requestSymbolList by position in the group, and filtered-out entries still use up
         * an index: with 1,005 stocks, entries at index 1000 to 1004 are never requested.
         */
        private const val MAX_OPTIONAL_COUNT = 1000


        // 每个自选的行情
        val OPTIONAL_MAP: MutableMap<Int, List<OptionalBean>> = mutableMapOf()


        /**
         * uploadGuestOptionals reads the guest account's saved groups from file through this
         * object.
         */
        val cache: NewOptionalHelper.OptionalCache = NewOptionalHelper.OptionalCache(JSONArray())
        val cache2: NewOptionalHelper.VirtualGroupOptionalCache = NewOptionalHelper.VirtualGroupOptionalCache(JSONArray(), "vg")
    }

    /**
     * Returns the helper's list as it stands; it reflects only changes already applied by earlier
     * callbacks.
     */
    fun getAllGroup(): List<NewOptionalGroup> {
        return helper.allGroup
    }

    /* 网络请求 */
    // 创建一条组

    fun addGroup(groupName: String) {
        val viewModel = createModel()
        // The helper gains the group whenever the result converts to a group, whatever the code,
        // and savingOptional runs in every case; the listener gets the raw result, code and
        // message.
        viewModel.addGroup(groupName) { result, code, msg ->
            val newGroup = result?.toNewOptionalGroup(groupName)
            if (newGroup != null) {
                helper.add(newGroup)
            }

            viewModel.savingOptional()

            listener?.onAddGroup(groupName, result, code, msg)
        }
    }

    fun groupShow(groupId: Int, isShow: Boolean) {
        val viewModel = createModel()
        // The flag is sent as 1 or 0; no local state changes here, so the helper's groups are not
        // updated.
        viewModel.groupShow(groupId, if (isShow) 1 else 0) { code, msg ->
            listener?.onGroupShow(groupId, code, msg)
        }
    }

    fun sortStocks(groupId: Int, list: List<SimpleStock>, from: Int, to: Int) {

        val viewModel = createModel()
        // The server gets the whole list in the order given, while the helper is reordered by from
        // and to, so both must describe the same move or the two copies drift apart.
        viewModel.sortStocks(groupId, list.map { AddOptionalParam(groupId, it.marketId.toString(), it.code) }.toMutableList()) { code, msg ->
            if (code == 0) {
                helper.moveStocks(groupId, from, to)
            }
            listener?.onSortStock(code, msg)
        }
    }

    // 删除自选里的一条股票
    fun deleteStock(groupId: Int, stock: SimpleStock) {
        deleteStocks(groupId, mutableListOf(stock))
    }

    // 删除一组股票
    fun deleteStocks(groupId: Int, list: List<SimpleStock>) {
        val viewModel = createModel()
        viewModel.deleteStocks(groupId, list.map { AddOptionalParam(groupId, it.marketId.toString(), it.code) }.toMutableList()) { code, msg ->
            val gid = if (groupId <= 0) {
                helper.findDefaultAllGroupId()
            } else {
                groupId
            }
            if (code == 0) {
                helper.deleteStocks(gid, list)
            }
            listener?.onDeleteStock(gid, list, code, msg)
        }
    }

    fun addStocks(groupId: Int, list: List<SimpleStock>) {
        addStocks(intArrayOf(groupId), list)
    }

    fun addStocks(groupIds: IntArray, list: List<SimpleStock>) {
        val viewModel = createModel()
        // Each param carries -1 as its group because the target groups travel separately in
        // groupIds; on success each returned item is added to the helper under its own groupId.
        val paramList = list.map { AddOptionalParam(-1, it.marketId.toString(), it.code) }.toMutableList()
        viewModel.addStock(paramList, groupIds) { resultList, code, msg ->
            if (code == 0) {
                resultList.forEach {
                    helper.addStocks(it.groupId, mutableListOf(it))
                }
            }

            listener?.onAddStock(resultList, code, msg)
        }
    }

    fun addStock(groupId: Int, market: Int, stockCode: String) {
        // Wraps a single stock so all adds share the multi-group path and its helper update.
        addStocks(intArrayOf(groupId), listOf(SimpleStock(market, stockCode)))
    }

    // 查询所有的组
    fun queryGroup() {
        val viewModel = createModel()
        viewModel.queryGroup { list, code, msg ->
            if (code == 0 && list.isNotEmpty()) {
                helper.replace(list)
                listener?.onQueryGroup(list, 0, msg)
            } else {
                listener?.onQueryGroup(mutableListOf(), code, msg)
            }
        }
    }

    fun queryGroupOnLogin() {
        // Same handling as queryGroup, but first rebuilds the signed-in model so the query uses
        // the current sessionCode.
        val viewModel = createModel(true)
        viewModel.queryGroup { list, code, msg ->
            if (code == 0 && list.isNotEmpty()) {
                helper.replace(list)
                listener?.onQueryGroup(list, 0, msg)
            } else {
                listener?.onQueryGroup(mutableListOf(), code, msg)
            }
        }
    }

    // 删除一组
    fun deleteGroup(groupId: Int) {
        val viewModel = createModel()
        viewModel.deleteGroup(groupId) { code, msg ->
            if (code == 0) {
                // The group leaves the helper only on success; on failure the listener still gets
                // the code to report.
                helper.deleteGroupById(groupId)
            }
            listener?.onDeleteGroup(groupId, code, msg)
        }
    }

    // 修改一组
    fun renameGroup(groupId: Int, newGroupName: String) {
        val viewModel = createModel()
        viewModel.modifyGroup(groupId, newGroupName) { code, msg ->
            if (code == 0) {
                // Local rename happens only when the server accepts it, keeping helper names
                // matched to the server.
                helper.modifyGroup(groupId, newGroupName)
            }
            listener?.onModifyGroup(groupId, newGroupName, code, msg)
        }

    }

    fun moveStocks(groupId: Int, newGroupIds: IntArray, stocks: List<AddOptionalParam>) {
        val viewModel = createModel()
        viewModel.moveStock(groupId, newGroupIds, stocks) { code, msg ->
            if (code == 0) {
                // On success the helper moves the stocks from groupId into every id in
                // newGroupIds, then the model saves its copy.
                helper.modifyGroupStocks(groupId, newGroupIds, stocks)
                // 更新本地缓存
                viewModel.savingOptional()
            }
            listener?.onMoveStock(groupId, newGroupIds, stocks, code, msg)
        }
    }

    fun moveGroup(groupIds: String) {
        val viewModel = createModel()
        // groupIds is passed through as one string; the helper's group order is not changed here.
        viewModel.sortGroup(groupIds) { code, msg ->
            listener?.onSortGroup(code, msg)
        }
    }

    fun topStocks(groupId: Int, stock: SimpleStock) {
        val viewModel = createModel()
        viewModel.topStock(groupId, stock) { code, msg ->
            if (0 == code) {
                // Local top-pin follows only a successful reply, so a failed call leaves the
                // helper's order unchanged.
                helper.topStocks(groupId, stock)
            }
            listener?.onTopStock(groupId, stock, code, msg)
        }
    }

    /**
     * 上传游客组合
     */
    fun uploadGuestOptionals(context: Context, callback: TCallback<String>?) {
        // 游客不作处理
        if (isGuest()) {
            // Only signed-in users upload; while still a guest there is no account to upload to.
            return
        }
        // The guest data is read with the guest account key, not the current user's, since it was
        // saved before login.
        val optStr: JSONArray = cache.getFileCache(context, APIConfig.getGuestAccount())
        val optionals = JsonUtil.jsonToBeanList(optStr, NewOptionalGroup::class.java)

        // The helper is replaced only when guest groups exist, but the upload below still runs
        // with an empty array.
        if (!optionals.isNullOrEmpty()) {
            helper.replace(optionals)
        }

        uploadLocalOptionalsImpl(withoutVirtualGroup(optionals), callback)
    }

    /**
     * 将本地数据上传到服务器
     */
    private fun uploadLocalOptionalsImpl(array: JSONArray, callback: TCallback<String>?) {
        val viewModel = createModel()
        // The callback gets msg both as its data and as its message; the log line below runs once
        // the request is issued, before any reply.
        viewModel.uploadLocalOptionals(array) { code, msg ->
            callback?.nextStep(msg, code, msg)
        }
        LogUtils.DEBUG.e("自选", "上传自选数据：$array")
    }

    /**
     * 将分组转换为JSON数组
     */
    private fun withoutVirtualGroup(list: List<NewOptionalGroup>): JSONArray {
        // Groups are added in list order; any group whose toJson returns null is left out.
        val resultArray = JSONArray()

        list.forEach { group ->
            group.toJson()?.let {
                resultArray.put(it)
            }
        }

        return resultArray
    }


    fun requestSymbolListByBigMarkets(groupId: Int, bigMarkets: Array<String>, callback: IViewContract?) {
        val viewModel = createModel()
        // The model returns the stock keys for the chosen markets; code 0 leads to a quote
        // request, 2018 shows the empty state and any other code the error state.
        viewModel.queryListByBigMarket(groupId, bigMarkets) { list, code, msg ->
            when (code) {
                0 -> {
                    if (list.isEmpty()) {
                        callback?.showEmptyOptional(groupId)
                        return@queryListByBigMarket
                    }

                    val snapshots = Fields.HELPER.BASE_SNAPSHOTS
                    val presenter = NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
                    // Maps the original stocks by key so each quote row can take the stored flag
                    // bits, which the quote itself may lack.
                    val orgMap = ListUtils.toMap(list)
                    // An Array's hashCode is identity-based, so each call's array gives its own
                    // request id string.
                    presenter.requestSymbolDetailNew(bigMarkets.hashCode().toString(), list, snapshots, object : QuotationUpdatable {
                        override fun onUpdateDataList(vqList: MutableList<ViewQuotation>?, code: Int, msg: String?) {
                            if (vqList.isNullOrEmpty()) {
                                callback?.showEmptyOptional(groupId)
                                return
                            }

                            // Each row's index follows the order of the quote reply, not the order
                            // the model returned.
                            val opts = vqList.mapIndexed { i, vq ->
                                val optional = OptionalBean(SimpleStock(vq.marketId, vq.code), i)
                                optional.copy(vq)
                                // Flags are merged by OR: a quote flag of 1 and a stored flag of 4
                                // give 5; a key missing from orgMap adds 0.
                                optional.symbolFlag = optional.symbolFlag or ((orgMap[vq.key] as? SimpleStock)?.symbolFlag ?: 0)
                                optional
                            }

                            callback?.showOptionalList(groupId, opts)

                        }

                        override fun onUpdateEmptyList(msg: String?) {
                            callback?.showEmptyOptional(groupId)
                        }

                        override fun onUpdateError(code: Int, msg: String?) {
                            callback?.showErrorOptional(groupId)

                        }
                    })
                }

                2018 -> {
                    callback?.showEmptyOptional(groupId)
                }

                else -> {
                    callback?.showErrorOptional(groupId)
                }
            }

        }
    }

    /**
     * 获取自选组的自选列表
     */
    fun requestSymbolListByGroupId(context: Context, groupId: Int, callback: IViewContract?) {
        // 寻找自选组
        val group = helper.getGroupById(groupId) ?: return
        // If the id matches no group, this returns without any callback, so the view gets no empty
        // or error state.
        requestSymbolList(group.id, group.stocks, callback)
    }

    private fun requestSymbolList(groupId: Int, list: List<NewOptionalBean>?, callback: IViewContract?) {

        // A null or empty stock list shows the empty state without a quote request.
        if (list == null || list.isEmpty()) {
            callback?.showEmptyOptional(groupId)
            return
        }

        val paramList = mutableListOf<OptionalBean>()
        val optionalDataList = mutableListOf<SimpleStock>()
        list.forEachIndexed { index, simpleOptional ->
            if (index < MAX_OPTIONAL_COUNT && !AppManager.isFilterInOptional(simpleOptional.marketCode)) {
                // A marketCode that does not parse becomes -1, which then shows up in both the
                // request and the row.
                val stock = SimpleStock(NumberUtils.toInt(simpleOptional.marketCode, -1), simpleOptional.stockCode)
                optionalDataList.add(stock)
                // 根据排号 构造展示数据
                paramList.add(OptionalBean(stock, index, simpleOptional.expireStatus))
            }
        }

        val snapshots = Fields.HELPER.BASE_SNAPSHOTS
        val presenter = NewQuotationPresenter(GlobalConfig.quoteUrl.getUrl())
        // A new presenter each call, so its hashCode gives a fresh request id.
        presenter.requestSymbolDetailNew(presenter.hashCode().toString(), optionalDataList, snapshots, object : IUpdatable<ViewQuotation> {

            override fun onUpdateDataList(resList: MutableList<ViewQuotation>?, code: Int, msg: String?) {
                // A null or empty reply returns without a callback, leaving the view as it was.
                if (resList.isNullOrEmpty()) return

                // 匹配行情
                for (p in paramList) {
                    // Every row is checked against every quote by market and code; rows with no
                    // matching quote keep only their stock data and order index.
                    for (d in resList) {
                        if (d.marketId == p.marketId && d.code == p.code) {
                            p.copyOnly(d)
                            // 合并标记位
                            p.symbolFlag = p.symbolFlag or d.symbolFlag
                        }
                    }
                }

                LogUtils.DEBUG.d("自选", "自选请求分组返回结果：groupId=${groupId}, data size=${paramList.size}")
                // 缓存行情
                OPTIONAL_MAP[groupId] = paramList
                // The same list is both cached in OPTIONAL_MAP and shown, so later changes to one
                // show up in the other.
                callback?.showOptionalList(
                    groupId, paramList
                )
            }

            override fun onUpdateEmptyList(msg: String?) {
                // paramList is empty when every entry was filtered out, so the empty state is
                // cached and shown.
                if (paramList.isEmpty()) {
                    LogUtils.DEBUG.d("自选", "自选请求分组返回结果，无行情数据，使用空自选数据：groupId=${groupId}, data size=0")
                    // 设置缓存
                    OPTIONAL_MAP[groupId] = emptyList()
                    callback?.showEmptyOptional(groupId)
                } else {
                    LogUtils.DEBUG.d("自选", "自选请求分组返回结果，无行情数据，使用纯自选数据：groupId=${groupId}, data size=${paramList.size}")
                    // 设置缓存
                    OPTIONAL_MAP[groupId] = paramList
                    // With no quotes, rows carrying just stock keys, order and expiry status are
                    // still cached and shown.
                    callback?.showOptionalList(
                        groupId, paramList
                    )
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                // On error the last cached rows for this group are shown first, so a failed
                // refresh keeps earlier quotes visible.
                val opts = OPTIONAL_MAP[groupId]
                if (opts.isNullOrEmpty().not()) {
                    callback?.showOptionalList(
                        groupId, opts!!
                    )
                    return
                }

                // 出错时，展示自选即可
                if (list.isEmpty()) {
                    callback?.showErrorOptional(groupId)
                } else {
                    // Without a cache, rows are built from the whole group minus filtered markets,
                    // with no 1,000 cap, using the stored names and no quote or expiry data.
                    val newOptionals = list.filterNot { AppManager.isFilterInOptional(it.marketCode) }.mapIndexed { _, it ->
                        OptionalBean().apply {
                            this.marketId = NumberUtils.toInt(it.marketCode, -1)
                            this.code = it.stockCode ?: ""
                            this.name = it.name
                            this.twName = it.twName
                        }
                    }
                    callback?.showOptionalList(groupId, newOptionals)
                }
            }

        })
    }
}
