/*
 * Keeps the signed-in account's watchlist groups and their stocks in memory and shows the dialogs
 * for adding stocks to groups or moving them between groups. The group list, an id-to-group map
 * and a de-duplicated union of all stocks sit in the companion object, so every helper instance
 * shares them. Most methods that change them are synchronized, and the ones shown here send a
 * local broadcast naming the group id under "arg" from a finally block, so listeners hear about
 * the change even if it threw. OptionalCache reads a Base64 JSON file per account and hands the
 * parsed groups to replace(). The dialogs send the user's choice to a NewOptionalPresenter, whose
 * callbacks reopen the dialog or report the outcome.
 */
package com.dz.app.main.optional.presenter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.main.optional.widget.AllGroupLinearLayout
import com.dz.app.main.optional.widget.NameLengthFilter
import com.dz.app.manager.AppManager
import com.dz.app.widget.dialog.CommonDialog
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.dz.common.toastOptionalMessage
import com.velvono.app.MessageEvent
import com.velvono.common.BeanCache
import com.velvono.common.Callback
import com.velvono.common.IReactCallback
import com.velvono.common.TCallback
import com.velvono.util.CommonUtils
import com.velvono.util.EncryptUtil
import com.velvono.util.FileUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LanguageTransfer
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * Log tag for every error that OptionalCache and VirtualGroupOptionalCache write.
 */
private const val TAG = "NewOptionalHelper\$OptionalCache"

class NewOptionalHelper {

    /**
     * -1 means not seeded yet. The first newGroupId call seeds it from ALL_GROUP, and later calls
     * only count up from it.
     */
    private var groupId = -1

    /**
     * On the first call it takes the highest id in ALL_GROUP and returns that id plus one when it
     * is at least GID_START, otherwise GID_START. For example, ids {3, 1005, -5} give 1006 and
     * then 1007 on the next call, while ids {1, 2} give 1000. Later calls ignore groups added in
     * the meantime.
     */
    @Synchronized
    fun newGroupId(): Int {
        if (groupId == -1) {
            // Sorts a copy so that finding the highest id does not reorder ALL_GROUP itself.
            val tmpGroupList: MutableList<NewOptionalGroup> = mutableListOf()
            tmpGroupList.addAll(ALL_GROUP)
			groupId = if (tmpGroupList.isNotEmpty()) {
				if (tmpGroupList.size > 1){
					tmpGroupList.sortByDescending { it.id }
				}
				val lastId = tmpGroupList[0].id
				if (lastId >= GID_START) lastId + 1 else GID_START
			} else GID_START
        } else {
            groupId++
        }
        return groupId
    }

    /**
     * Builds new market filter groups on every read, with negative ids: -1 (HK), -2 (US), -3 (HS)
     * and -5 (holdings). Each one gets its own empty stock list, so callers can fill or change one
     * without touching another read's result.
     */
    val filterGroup: List<NewOptionalGroup>
        get() {
            val context = BUtils.getApp()
            val optHoldName = UIUtils.getString(context, R.string.stock_hk)
            val optUsName = UIUtils.getString(context, R.string.stock_us)
            val optHoldHold = UIUtils.getString(context, R.string.stock_hold)
            val filterGroupList: MutableList<NewOptionalGroup> = ArrayList()
			val beans = ArrayList<NewOptionalBean>()
            filterGroupList.add(
                NewOptionalGroup(
                    -1,
                    optHoldName,
                    0,
                    1,
                    1 ,
                    -1,
                    optHoldName, 1, 0, stocks =  beans
                )
            )
			val usBeans = ArrayList<NewOptionalBean>()
            filterGroupList.add(
                NewOptionalGroup(
                    -2,
                    optUsName,
                    0,
                    3,
                    1,
                    -2,
                    optUsName, 1, 0, stocks =  usBeans
                )
            )
            // The HS group is included only when the app setting hasHSHK is on, so the list has
            // three or four entries.
            if (AppManager.getAppSetting().hasHSHK) {
                val optHSHoldName = UIUtils.getString(context, R.string.stock_hs)
				val hsBeans = ArrayList<NewOptionalBean>()
                filterGroupList.add(
                    NewOptionalGroup(
                        -3,
                        optHSHoldName,
                        0,
                        2,
                        1,
                        -3,
                        optHSHoldName, 1, 0, stocks =  hsBeans
                    )
                )
            }
			val grBeans = ArrayList<NewOptionalBean>()
            filterGroupList.add(
                NewOptionalGroup(
                    -5,
                    optHoldHold,
                    0,
                    4,
                    1,
                    -5,
                    optHoldHold, 1, 0, stocks =  grBeans
                )
            )
            return filterGroupList
        }

    /**
     * Maps a list position to a group id. It returns -1 when the cache is empty or the position is
     * at or past the end.
     */
    @Synchronized
    fun getGroupId(position: Int): Int {
        // This only broadcasts a reload request when the cache is empty and does not wait for it,
        // so this call can still return -1.
        checkOptionalGroupCache()
        return if (ALL_GROUP.isNotEmpty() && ALL_GROUP.size > position) {
            ALL_GROUP[position].id
        } else -1
    }

    /**
     * Appends the group at the end of the list, registers it by id and merges its stocks into
     * ALL_STOCKS.
     */
    @Synchronized
    fun add(data: NewOptionalGroup) {
        try {
            checkOptionalGroupCache()
            ALL_GROUP.add(data)
            ALL_GROUP_MAP[data.id] = data
            addStocks(data)
        } finally {
            // Sent from finally, so the UI learns of the new group id even if one of the cache
            // steps threw.
            val intent =
                Intent("action.ADD_OPTIONAL_GROUP")
            intent.putExtra("arg", data.id)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
    }

    /**
     * Builds the group from the server's add result without caching it; callers must pass it to
     * add(). The name comes from the result if present, else from the typed name, else "". For
     * example, a blank result name and the name "Tech" give "Tech".
     */
    fun createNewOptionalGroup(name: String?, result: AddGroupResult): NewOptionalGroup {
        val groupName = if (result.groupName.isNullOrEmpty()) name else result.groupName
        return NewOptionalGroup(
            result.groupId,
            groupName ?: "",
            result.customerId,
            result.orderNo,
            result.isDefault,
            0,
            null, 1, 1, true, ArrayList<NewOptionalBean>()
        )
    }

    /**
     * New stocks go to the top of the group in the order given, and stocks not yet in the union
     * are appended to ALL_STOCKS. Membership uses NewOptionalBean equality. For example, group [A,
     * B] plus [C, A] gives [C, A, B]. For an unknown group id it changes nothing but still
     * broadcasts.
     */
    private fun addStocksImpl(groupId: Int, stocks: List<NewOptionalBean>) {
        try {
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            val addStocks: MutableList<NewOptionalBean> = java.util.ArrayList()
            val addAll: MutableList<NewOptionalBean> = java.util.ArrayList()
            if (group != null) {
                for (newOptionalBean in stocks) {
                    if (!group.stocks.contains(newOptionalBean)) {
                        addStocks.add(newOptionalBean)
                    }
                    if (!ALL_STOCKS.contains(newOptionalBean)) {
                        addAll.add(newOptionalBean)
                    }
                }
                if (addStocks.isNotEmpty()) {
                    // Inserted as one block at index 0, so the newest stocks are listed first
                    // while keeping their relative order.
                    group.stocks.addAll(0, addStocks)
                }
                if (addAll.isNotEmpty()) {
                    ALL_STOCKS.addAll(addAll)
                }
            }
        } finally {
            val stocksIntent =
                Intent("action.ADD_OPTIONAL_STOCKS")
            stocksIntent.putExtra("arg", groupId)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), stocksIntent)
        }
    }

    /**
     * Merges a group's stocks into ALL_STOCKS and skips any already there, so the union holds no
     * duplicates.
     */
    private fun addStocks(group: NewOptionalGroup) {
        if (group.stocks.isNotEmpty()) {
            for (bean in group.stocks) {
                if (!ALL_STOCKS.contains(bean)) ALL_STOCKS.add(bean)
            }
        }
    }

    /**
     * Renames the cached group in place and broadcasts the new name under "object". The broadcast
     * is sent even when the id is unknown.
     */
    @Synchronized
    fun modifyGroup(groupId: Int, newGroupName: String) {
        try{
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            group?.name = newGroupName
        } finally {
            //将修改分组的名称改变同步给界面
            val intent = Intent("action.RENAME_OPTIONAL_GROUP")
            intent.putExtra("arg", groupId)
            intent.putExtra("object", newGroupName)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
    }

    /**
     * Removes the group from both the list and the map, then drops from ALL_STOCKS the stocks that
     * no other group holds. An unknown id does nothing and sends no broadcast.
     */
    @Synchronized
    fun deleteGroupById(groupId: Int) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            try{
                ALL_GROUP.remove(group)
                ALL_GROUP_MAP.remove(groupId)
                deleteStocks(group)
                // The group must leave ALL_GROUP before this loop runs, or its shared stocks would
                // be re-added along with its own. deleteStocks removes all of its stocks, and this
                // loop restores the ones another group still holds.
                for (oneGroup in ALL_GROUP) {
                    addStocks(oneGroup)
                }
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_GROUP")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    /** 新增一支自选股时，创建一个分组中的关联自选股  */
    private fun createNewOptionalBean(groupId: Int, market: Int, stockCode: String): NewOptionalBean {
        // The market is stored as its decimal string, and every lookup in this class compares it
        // in that form.
        return NewOptionalBean(1, market.toString(), stockCode, 1, groupId)
    }

    /**
     * Wraps a single stock so that adding one stock follows the same top-insert and broadcast path
     * as adding many.
     */
    @Synchronized
    fun addStock(groupId: Int, market: Int, stockCode: String) {
        addStocksImpl(groupId, ArrayList(listOf(createNewOptionalBean(groupId, market, stockCode))))
    }

    @Synchronized
    fun addStocks(groupId: Int, stocks: List<NewOptionalBean>) {
        addStocksImpl(groupId, stocks)
    }

    /**
     * Removes from the union every bean equal to one in the group, even if another group also
     * holds it. Callers rebuild the union afterwards.
     */
    private fun deleteStocks(group: NewOptionalGroup) {
        if (group.stocks.isNotEmpty()) ALL_STOCKS.removeAll(group.stocks)
    }

    /**
     * When the target is id 1 or the first default group, the stocks are removed from every group.
     * Otherwise they are removed from the target group only. ALL_STOCKS is then rebuilt from the
     * remaining groups in both cases. An unknown id other than 1 changes nothing and sends no
     * broadcast.
     */
    @Synchronized
    fun deleteStocks(groupId: Int, stocks: List<SimpleStock>) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (groupId == 1 || (group != null && group.isFirstDefaultGroup)) {
            try {
                for (oneGroup in ALL_GROUP) {
                    doDeleteStocks(oneGroup, stocks)
                }
            } finally {
                // Rebuilt from scratch instead of subtracting, because a stock removed from one
                // group may still sit in another.
                ALL_STOCKS.clear()
                for (oneGroup in ALL_GROUP) {
                    addStocks(oneGroup)
                }
                val intent =
                    Intent("action.DELETE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        } else {
            if (group?.stocks != null) {
                try {
                    doDeleteStocks(group, stocks)
                } finally {
                    ALL_STOCKS.clear()
                    for (oneGroup in ALL_GROUP) {
                        addStocks(oneGroup)
                    }
                    val intent =
                        Intent("action.DELETE_OPTIONAL_STOCKS")
                    intent.putExtra("arg", groupId)
                    AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
                }
            }
        }
    }

    /**
     * Looks up each bean under the key Stocks.getKey(market as int, code) in a map built from the
     * given stocks. Matches are collected first and removed afterwards, so the list is not changed
     * while it is being iterated.
     */
    private fun doDeleteStocks(group: NewOptionalGroup, stocks: List<SimpleStock>) {
        val existStocks: MutableList<NewOptionalBean> = group.stocks
        if (existStocks.isNotEmpty()) {
            val toRemoves: MutableList<NewOptionalBean> = java.util.ArrayList()
            val stockMap = TransferUtils.transferListToMap(stocks)
            for (bean in existStocks) {
                val s = stockMap[Stocks.getKey(NumberUtils.toInt(bean.marketCode), bean.stockCode)]
                if (s != null) {
                    toRemoves.add(bean)
                }
            }
            existStocks.removeAll(toRemoves)
        }
    }

    /**
     * Moves the first stock that matches by market string and code to index 0 and leaves the rest
     * in order. If nothing matches, the list is unchanged but the broadcast still goes out. An
     * unknown group sends nothing.
     */
    @Synchronized
    fun topStocks(groupId: Int, stock: SimpleStock) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group?.stocks != null) {
            try {
                var tmp = 0
                for (bean in group.stocks) {
                    if (TextUtils.equals(bean.marketCode, stock.marketId.toString()) && TextUtils.equals(bean.stockCode, stock.code)) {
                        val init = group.stocks[tmp]
                        // The loop breaks right after this move, so it never continues over the
                        // list it just changed.
                        group.stocks.remove(init)
                        group.stocks.add(0, init)
                        break
                    } else {
                        tmp++
                    }
                }
            } finally {
                val intent =
                    Intent("action.TOP_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    /**
     * Removes the item at fromPos, then inserts it at toPos in the shortened list. For example,
     * [A, B, C, D] with from 0 and to 2 gives [B, C, A, D]. For guest accounts the list is left
     * alone, but the broadcast with from and to is still sent.
     */
    @Synchronized
    fun moveStocks(groupId: Int, fromPos: Int, toPos: Int) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group?.stocks != null) {
            try {
                if (!AccountUtil.isGuest(BUtils.getApp())) {
                    val fromBean = group.stocks[fromPos]
                    group.stocks.remove(fromBean)
                    group.stocks.add(toPos, fromBean)
                }
            } finally {
                val intent = Intent("action.MOVE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                intent.putExtra("from", fromPos)
                intent.putExtra("to", toPos)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    @Synchronized
    fun getGroupById(groupId: Int): NewOptionalGroup? {
        checkOptionalGroupCache()
        return getGroupByIdImpl(groupId)
    }

    @Synchronized
    fun getGroup(position: Int): NewOptionalGroup? {
        checkOptionalGroupCache()
        return if (ALL_GROUP.isNotEmpty() && ALL_GROUP.size > position) {
            ALL_GROUP[position]
        } else null
    }

    /**
     * A positive id checks only that group and returns false if the group is unknown. Zero or a
     * negative id searches every group and the union. This method is not synchronized.
     */
    fun exist(groupId: Int, market: Int, stockCode: String): Boolean {
        checkOptionalGroupCache()
        if (groupId > 0) {
            val group = getGroupByIdImpl(groupId)
            if (group != null) {
                return exist(group.stocks, market, stockCode)
            }
        } else {
            return exist(market, stockCode)
        }
        return false
    }

    /**
     * Searches every group in the map first, then ALL_STOCKS as a last resort.
     */
    fun exist(market: Int, stockCode: String): Boolean {
        for (id in ALL_GROUP_MAP.keys) {
            val group = ALL_GROUP_MAP[id]
            if (exist(group?.stocks, market, stockCode)) {
                return true
            }
        }
        return exist(ALL_STOCKS, market, stockCode)
    }

    /**
     * Returns the groupId field stored on the first matching bean in ALL_STOCKS, or -1. It reads
     * the union as it stands and does not ask for a reload.
     */
    @Synchronized
    fun findGroupId(market: Int, stockCode: String): Int {
        if (ALL_STOCKS.isNotEmpty()) {
            for (bean in ALL_STOCKS) {
                if (TextUtils.equals(market.toString(), bean.marketCode)
                        && TextUtils.equals(stockCode, bean.stockCode)) {
                    return bean.groupId
                }
            }
        }
        return -1
    }

    /**
     * Keeps the group's stocks that also appear in existStocks, in the group's order, and tags
     * each one with groupId. A null market or code becomes "". An unknown group gives an empty
     * list.
     */
    @Synchronized
    fun getStocks(groupId: Int, existStocks: List<OptionalBean>): List<AddOptionalParam> {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId) ?: return emptyList()
        val stocks: MutableList<AddOptionalParam> = ArrayList()
        val stockMap = TransferUtils.transferListToMap(existStocks)
        for (bean in group.stocks) {
            val tmp = stockMap[Stocks.getKey(NumberUtils.toInt(bean.marketCode),
                    bean.stockCode)]
            if (tmp != null) {
                val marketCode = bean.marketCode ?: ""
                val stockCode = bean.stockCode ?: ""
                stocks.add(AddOptionalParam(groupId, marketCode, stockCode))
            }
        }
        return stocks
    }

    /**
     * Only groups that are neither virtual nor marked editEnabled == 0 count, and names must match
     * exactly. An empty name always gives false.
     */
    fun isGroupExist(name: String): Boolean {
        if (TextUtils.isEmpty(name)) {
            return false
        }
        for (group in allGroup) {
            val editEnabled = group.editEnabled
            if ((editEnabled == null || editEnabled != 0) && !group.isVirtual() && group.name == name) {
                return true
            }
        }
        return false
    }

    /**
     * Returns a copy, so callers can iterate while the cache changes.
     */
    @get:Synchronized
    val allGroup: List<NewOptionalGroup>
        get() {
            checkOptionalGroupCache()
            return if (ALL_GROUP.isNotEmpty()) ArrayList(ALL_GROUP) else emptyList()
        }

    /**
     * Builds new SimpleStock objects from the union, converting each market string back to an int.
     */
    @get:Synchronized
    val allStocks: List<SimpleStock>
        get() {
            checkOptionalGroupCache()
            val stocks: MutableList<SimpleStock> = ArrayList()
            for (bean in ALL_STOCKS) {
                stocks.add(SimpleStock(NumberUtils.toInt(bean.marketCode), bean.stockCode))
            }
            return stocks
        }

    /**
     * Prefers the first stock of the default group. Otherwise it takes the first stock of the
     * first non-empty group in list order, and returns null if every group is empty.
     */
    @Synchronized
    fun findFirstStock(): SimpleStock? {
        var stock = findFirstStockBy(getGroupByIdImpl(findDefaultGroupId()))
        if (stock != null) {
            return stock
        } else if (ALL_GROUP.isNotEmpty()) {
            for (group in ALL_GROUP) {
                stock = findFirstStockBy(group)
                if (stock != null) {
                    return stock
                }
            }
        }
        return stock
    }

    @Synchronized
    fun findDefaultGroupId(): Int {
        checkOptionalGroupCache()
        for (group in ALL_GROUP) {
            if (group != null && group.isDefault == 1) {
                return group.id
            }
        }
        return -1
    }

    @Synchronized
    fun findDefaultAllGroupId(): Int {
        checkOptionalGroupCache()
        for (group in ALL_GROUP) {
            if (group != null && (group.isFirstDefaultGroup || group.id == 1)) {
                return group.id
            }
        }
        return -1
    }

    @Synchronized
    fun moveGroup(fromPos: Int, toPos: Int) {
        checkOptionalGroupCache()
        val group = ALL_GROUP[fromPos]
        ALL_GROUP.remove(group)
        ALL_GROUP.add(toPos, group)
    }

    /**
     * Copies the source-group stocks whose key appears in moveParams into each known target,
     * appending ones the target lacks and broadcasting once per target. The copied stocks are then
     * dropped from the source unless it is id 1 or the first default group. For example, source
     * [A, B, C], params [A, C] and targets 10 and 11 (11 already holding C): 10 gains A and C, 11
     * gains A, and the source becomes [B]. Exceptions are printed and swallowed.
     */
    @Synchronized
    fun modifyGroupStocks(groupId: Int, newGroupIds: IntArray, moveParams: List<AddOptionalParam>) {
        try {
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            if (group != null) {
                var newGroup: NewOptionalGroup?
                val movedStocks: MutableList<NewOptionalBean> = ArrayList()
                for (newGroupId in newGroupIds) {
                    newGroup = getGroupByIdImpl(newGroupId)
                    if (newGroup != null) {
                        val moveStocks: MutableList<NewOptionalBean> = ArrayList()
                        val newStocks: MutableList<NewOptionalBean> = ArrayList()
                        // Built from moveParams and matched against each bean's key field. It
                        // holds the same entries for every target.
                        val moveMap = TransferUtils.transferListToMap(moveParams)
                        for (bean in group.stocks) {
                            val code = moveMap[bean.key]
                            if (code != null) {
                                moveStocks.add(bean)
                                if (!newGroup.stocks.contains(bean)) {
                                    newStocks.add(bean)
                                }
                            }
                        }
                        movedStocks.addAll(moveStocks)
                        if (newStocks.isNotEmpty()) {
                            // Appended at the end, unlike addStocksImpl, which puts new stocks at
                            // the top.
                            newGroup.stocks.addAll(newStocks)
                        }
                        val intent = Intent("action.MOVE_GROUP_OPTIONAL_STOCKS")
                        intent.putExtra("arg", groupId)
                        intent.putExtra("arg1", newGroupId)
                        AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
                    }
                }
                // The source loses the stocks only after every target has copied them.
                if (movedStocks.isNotEmpty() && groupId != 1 && !group.isFirstDefaultGroup) {
                    group.stocks.removeAll(movedStocks)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Has no lock of its own, so callers must already be inside a synchronized member.
     */
    private fun getGroupByIdImpl(groupId: Int): NewOptionalGroup? {
        return if (ALL_GROUP_MAP.isNotEmpty()) {
            ALL_GROUP_MAP[groupId]
        } else null
    }

    /**
     * Asks listeners to reload through a broadcast and returns at once, so the caller carries on
     * with whatever the cache holds.
     */
    private fun checkOptionalGroupCache() {
        if (ALL_GROUP.isEmpty()) {
            AppUtil.sendLocalBroadcast(BUtils.getApp(), "action.NO_OPTIONAL_GROUP_CACHE")
        }
    }

    private fun isChinese(c: Char): Boolean {
        val block = Character.UnicodeBlock.of(c)
        return block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
    }

    /**
     * Compares the market as its decimal string and the code with TextUtils.equals. For example,
     * market 5 matches marketCode "5" but not "05", and two null codes match each other.
     */
    private fun exist(stocks: List<NewOptionalBean>?, market: Int, stockCode: String?): Boolean {
        if (stocks != null && stocks.isNotEmpty()) {
            for (bean in stocks) {
                if (TextUtils.equals(market.toString(), bean.marketCode)
                    && TextUtils.equals(stockCode, bean.stockCode)
                ) {
                    return true
                }
            }
        }
        return false
    }

    private fun findFirstStockBy(group: NewOptionalGroup?): SimpleStock? {
        // Returns the group's first stock as a SimpleStock, or null for a null or empty group.
        if (group?.stocks != null && group.stocks.isNotEmpty() && group.stocks.iterator().hasNext()) {
            val bean = group.stocks.iterator().next()
            return SimpleStock(NumberUtils.toInt(bean.marketCode), bean.stockCode)
        }
        return null
    }

    @Synchronized
    fun existGroup(): Boolean {
        return ALL_GROUP.isNotEmpty()
    }

    /**
     * Replaces the whole cache with the given groups. The objects are kept as they are and changed
     * in place, not copied. Each group's isShow is taken from the virtual-group file when that
     * file has its id, then the group is mapped and its stocks are merged. Groups -5 and -3 are
     * renamed to localized strings, converted to traditional script under the TW theme and
     * simplified otherwise. No broadcast is sent.
     */
    @Synchronized
    fun replace(allGroup: List<NewOptionalGroup>) {
        ALL_GROUP.clear()
        ALL_GROUP.addAll(allGroup)
        ALL_STOCKS.clear()
        ALL_GROUP_MAP.clear()
        val app = BUtils.getApp()
        val account = AccountUtil.getAccount(app) ?: APIConfig.getGuestAccount()
		val virtualMap =
			NewOptionalPresenter.cache2.readVirtualGroupFileCacheMap(app, account)
        for (group in allGroup) {
			val virtualGroup = virtualMap[group.id.toString()]
			if (virtualGroup != null) {
				group.isShow = virtualGroup.isShow
			}
            ALL_GROUP_MAP[group.id] = group
            addStocks(group)
			var showName: String? = null
            when (group.id) {
                -5 -> showName = UIUtils.getString(app, R.string.stock_hold)
                -3 -> showName = UIUtils.getString(app, R.string.stock_hs)
            }
			// Other ids keep their stored name. The map and union entries were already added
			// above, so skipping here loses nothing.
			if (showName == null) {
				continue
			}
			if (ThemeUtil.isTW(app)) {
				showName =
					LanguageTransfer.TRANSFER_TOTW.formatValue(showName)
			} else {
				showName =
					LanguageTransfer.TRANSFER_TOCN.formatValue(showName)
			}
			group.name = showName
        }
    }

    @Synchronized
    fun renameVirtualGroupName(context: Context) {
        for (group in ALL_GROUP) {
			var showName = group.name
            when (group.id) {
				-5 -> showName = UIUtils.getString(context, R.string.stock_hold)
				-3 -> showName = UIUtils.getString(context, R.string.stock_hs)
            }
			group.name = showName
        }
    }

	/**
	 * Replaces the input filters with a NameLengthFilter(10), so any filters set inside
	 * DialogManager are dropped. It returns the EditText and dialog pair so callers can reach
	 * both.
	 */
	fun showCreateGroupDialog(context: Context, title: String? = "", content: String? = "", callback: IReactCallback<String>?): Pair<EditText, AlertDialog> {
		val hint = UIUtils.getString(context, R.string.optional_group_input_name)
		val sure = UIUtils.getString(context, R.string.btn_confirm)
		val result = DialogManager.showInputDialog(context, title, hint, content, UIUtils.getString(context, R.string.btn_cancel), sure, true,5, callback)
		result.first.filters = arrayOf<InputFilter>(NameLengthFilter(10))
		return result
	}

    fun addOptionalDialog(context: Context, market: Int, stockCode: String, groupId: Int = 0, hideGroupId: Int = -1, callback: Callback? = null) {
        // Wraps the single stock, its preselected group and its hidden group into one-element
        // arrays for the list form.
        addOptionalDialog(context, listOf(SimpleStock(market, stockCode)), intArrayOf(groupId), intArrayOf(hideGroupId), callback)
    }

    /**
     * Shows the group picker for adding stocks. Confirm with groups selected sends every selected
     * id to presenter.addStocks. Confirm with none reports code 1 and "MSG_SELECT_GROUP". The
     * create action opens a name dialog whose success reopens this picker with the new group
     * checked, and any other code is passed to the callback.
     */
    internal fun addOptionalDialog(context: Context, ssList: List<SimpleStock>, checkGroups: IntArray?, hideGroups: IntArray? = null, callback: Callback? = null) {
       val title = UIUtils.getString(context, R.string.optional_stocks_adding)
        showAllGroupDialog(context, title, checkGroups, hideGroups, true
            ) { dialog, result, dcode, dmessage ->
                var hasException = false
				// One slot more than the selection, so the last slot can hold a newly created
				// group id. For example, selected [10, 12] gives [10, 12, 0], which becomes [10,
				// 12, 15] once group 15 is created.
				val enableGroups = IntArray((result?.groupList?.size ?: 0) + 1)
                result?.groupList?.forEachIndexed { index, oldGroup ->
                    enableGroups[index] = oldGroup.id
                }
				val selfSessionCode = AppManager.getSelfSessionCode(context)
				val loadItemCallback = object : SimpleNewOptionalContract(){
					override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                        context.toastOptionalMessage(message)
                        if (result != null && code == 0) {
                            // Posts MessageEvent(21) before reopening the picker, then dismisses
                            // the old picker only after the new one is shown.
                            EventBus.getDefault().post(MessageEvent(21))
                            val newGroups =
                                if (enableGroups.isEmpty()) {
                                    val grahs = IntArray((checkGroups?.size ?: 0) + 1)
									if (checkGroups != null) {
										for (i in checkGroups.indices) {
											grahs[i] = checkGroups[i]
										}
									}
									grahs[grahs.size - 1] = result.groupId
                                    grahs
                                } else {
									enableGroups[enableGroups.size - 1] = result.groupId
									enableGroups
                                }
                            addOptionalDialog(context, ssList, newGroups, hideGroups, callback)
							dialog?.dismiss()
                        } else {
                            // A failed group creation is reported to the caller with code 1 and
                            // the server message.
                            callback?.nextStep(1, message)
                        }
					}

					override fun onAddStock(stocks: List<NewOptionalBean>, code: Int, message: String?) {
						callback?.nextStep(code, message)
					}
				}
				val presenter =
					NewOptionalPresenter(selfSessionCode, loadItemCallback)
				//确定按钮
				if (dcode == -1 && result != null) {
                    if (result.groupList.isNullOrEmpty()) {
                        callback?.nextStep(1, "MSG_SELECT_GROUP")
                        return@showAllGroupDialog false
                    }
                    presenter.addStocks(result.groupList!!.map { it.id }.toIntArray(), ssList)
                } else if(dcode == -2) {
					// Set only on the create-group path, so that path returns false from the
					// lambda.
					hasException = true
                    // Takes a snapshot of the names of editable, non-virtual groups when the
                    // create dialog opens. It uses the same filter as isGroupExist.
                    val tempGroupNames = ArrayList<String>()
                    NewOptionalPresenter.helper.allGroup.forEach { group ->
                        if ((group.editEnabled == null || group.editEnabled != 0) && !group.isVirtual()) {
                            tempGroupNames.add(group.name ?: "")
                        }
                    }
					val hint = UIUtils.getString(context, R.string.optional_group_create)
					showCreateGroupDialog(context, hint, "", object: IReactCallback<String>{
						override fun onAction(newGroupName: String?, dcode: Int, dmessage: String): Boolean {
							if (dcode == -1) {
								// Returns false after a toast when the name is empty or already
								// taken. Otherwise it asks the presenter to create the group, and
								// the result arrives in onAddGroup.
								if (TextUtils.isEmpty(newGroupName)) {
                                    CommonUtils.toast(context, context.getString(R.string.optional_group_new_input_empty))
                                    return false
                                } else if (tempGroupNames.contains(newGroupName)) {
                                    CommonUtils.toast(context, context.getString(R.string.optional_group_name_exist))
                                    return false
                                }
                                presenter.addGroup(newGroupName ?: "")
							}else {
								callback?.nextStep(dcode, dmessage)
							}
							return true
						}
					})
                } else {
					callback?.nextStep(dcode, dmessage)
				}
				return@showAllGroupDialog !hasException
			}
        }

    /**
     * Shows the picker for moving stocks out of sourceGroupId, hiding both defaultGroupId and the
     * source. Confirm sends the selected groups other than the source to presenter.moveStocks. The
     * create action opens the name dialog and, once the group exists, reopens this picker with it
     * checked. A failed group creation only shows a toast.
     */
    fun modifyOptionalDialog(context: Context, defaultGroupId: Int = -1, sourceGroupId: Int = 0, checkedGroupIds: IntArray?, list: List<AddOptionalParam>, otherListener: SimpleNewOptionalContract?) {
        val title = UIUtils.getString(context, R.string.optional_stocks_adding)
        showAllGroupDialog(context, title, checkedGroupIds, intArrayOf(defaultGroupId, sourceGroupId), true
            ) { dialog, result, dcode, _ ->
                val enableGroups = IntArray((result?.groupList?.size ?: 0) + 1)
                result?.groupList?.forEachIndexed { index, oldGroup ->
                    enableGroups[index] = oldGroup.id
                }
                val selfSessionCode = AppManager.getSelfSessionCode(context)
                val moveCallback = object : SimpleNewOptionalContract() {
                    override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                        context.toastOptionalMessage(message ?: "")
                        if (result != null && code == 0) {
                            EventBus.getDefault().post(MessageEvent(21))
                            val newGroups =
                                if (enableGroups.isEmpty()) {
                                    val grahs = IntArray((checkedGroupIds?.size ?: 0) + 1)
                                    if (checkedGroupIds != null) {
                                        for (i in checkedGroupIds.indices) {
                                            grahs[i] = checkedGroupIds[i]
                                        }
                                    }
                                    grahs[grahs.size - 1] = result.groupId
                                    grahs
                                } else {
                                    enableGroups[enableGroups.size - 1] = result.groupId
                                    enableGroups
                                }
                            modifyOptionalDialog(context, defaultGroupId, sourceGroupId, newGroups, list, otherListener)
                            dialog?.dismiss()
                        }
                    }

                    // Shows the message, forwards the outcome to otherListener and closes the
                    // picker, whatever the code.
                    override fun onMoveStock(groupId: Int, newGroupIds: IntArray, stocks: List<AddOptionalParam>, code: Int, message: String?) {
                        context.toastOptionalMessage(message ?: "")
                        otherListener?.onMoveStock(groupId, newGroupIds, stocks, code, message)
                        dialog?.dismiss()
                    }
                }
                val presenter =
                    NewOptionalPresenter(selfSessionCode, moveCallback)
                if (dcode == -2) {
                    val hint = UIUtils.getString(context, R.string.optional_group_create)
                    showCreateGroupDialog(context, hint, "", object : IReactCallback<String> {
                        override fun onAction(newGroupName: String?, dcode: Int, dmessage: String): Boolean {
                            if (dcode == -1) {
                                if (TextUtils.isEmpty(newGroupName)) {
                                    CommonUtils.toast(context, context.getString(R.string.optional_group_new_input_empty))
                                    return false
                                } else if (isGroupExist(newGroupName ?: "")) {
                                    CommonUtils.toast(context, context.getString(R.string.optional_group_name_exist))
                                    return false
                                }
                                presenter.addGroup(newGroupName ?: "")
                            }
                            return true
                        }
                    })
                    return@showAllGroupDialog false
                } else if (dcode == -1 && result != null) {
                    val selectedGroups = result.groupList ?: ArrayList()
                    // An empty selection shows a toast and returns false, with no move attempted.
                    if (selectedGroups.isEmpty()) {
                        CommonUtils.toast(context, context.getString(R.string.optional_no_groups))
                        return@showAllGroupDialog false
                    }
                    // the source group itself is not a move target
                    val groupIds = ArrayList<Int>()
                    for (group in selectedGroups) {
                        if (sourceGroupId != group.id) {
                            groupIds.add(group.id)
                        }
                    }
                    presenter.moveStocks(sourceGroupId, NumberUtils.toIntArray(groupIds), list)
                }
                return@showAllGroupDialog true
            }
    }

    interface NewCallback: TCallback<Result>

    /**
     * Builds a bottom sheet that lists groups in a scroll view. The 50dp bottom margin keeps the
     * list clear of the button bar. A confirm reports dcode -1 with the checked groups. Any other
     * button reports -2 with "createGroup". A dismiss reports -3 with a null dialog and null
     * result, so callbacks must allow both nulls.
     */
    private fun showAllGroupDialog(
        context: Context,
        title: String,
        addedGroups: IntArray?,
        hideGroups: IntArray?,
        multiselect: Boolean,
		callback: (dialog: DialogInterface?, newOptional: Result?, dcode: Int, dmessage: String) -> Boolean) {
        val rootView = AllGroupLinearLayout(context, addedGroups, hideGroups)
        val root = ScrollView(context)
        rootView.isSupportMultipleCheck = multiselect
        val rootLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootLp.bottomMargin = UIUtils.dp2px(context, 50f)
        root.layoutParams = rootLp
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        root.addView(rootView)
        val dialog = CommonDialog.Builder(context)
                .setTitle(title)
                .setRightButton(R.string.btn_confirm)
                .setCancelDrawableAttrId(R.attr.optional_edit_group_create_iv, Gravity.START)
                .setLeftButton(R.string.optional_group_create)
                .setCommonView(root)
                .setCancelButtonColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group))
                .setOnDismissListener {
                    callback.invoke(null, null, -3, "")
                }
                .setDialogListener { dialog, dcode ->
                    if (dcode == -1) {
                        callback.invoke(dialog, Result(rootView.checkedOptionalGroups), dcode, "")
                    } else {
                        callback.invoke(dialog, Result(rootView.checkedOptionalGroups), -2, "createGroup")
                    }
                }.create()
        /**
         * The window is set to full width and 70% of the screen height and anchored to the bottom.
         * For example, a 2000px-tall screen gives a 1400px sheet.
         */
        dialog.window?.attributes?.width =
            UIUtils.getScreenRect(context).width()
        dialog.window?.attributes?.height = (UIUtils.getScreenRect(context).height() * 0.7f).toInt()
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.show()
        /**
         * These layout changes run after show(), once the dialog's views exist. The button bar is
         * pinned to the bottom and the divider placed above it, so the list scrolls between them.
         */
        val view = dialog.findViewById<View>(R.id.dialog_common_main_id)
        view?.setBackgroundResource(R.drawable.bg_popup_top_round)
        view?.layoutParams?.height = (UIUtils.getScreenRect(context).height() * 0.7f).toInt()
        val innerView: View? = view?.findViewById(R.id.dialog_bottom_layout_id)
        val innerLp = innerView?.layoutParams as RelativeLayout.LayoutParams
        innerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        innerLp.removeRule(RelativeLayout.ALIGN_TOP)
        val devideLp = view!!.findViewById<View>(R.id.divide_id).layoutParams as RelativeLayout.LayoutParams
        devideLp.addRule(RelativeLayout.ABOVE, R.id.dialog_bottom_layout_id)
        devideLp.removeRule(RelativeLayout.BELOW)
        val close = view.findViewById<ImageView>(R.id.title_close)
        close?.visibility = View.VISIBLE
        close?.setOnClickListener { dialog.dismiss() }
        /**
         * Posted so that the group list is filled only after the scroll view is attached and laid
         * out.
         */
        root.post {
            rootView.create()
        }
    }

    /**
     * Carries the groups that were checked when a button was pressed; it may be null on dismiss.
     */
    data class Result(var groupList: List<NewOptionalGroup>?)
	companion object {
		/**
		 * Lowest id that newGroupId hands out when no cached id is at or above it.
		 */
		private const val GID_START = 1000
		/**
		 * Iterators work on a snapshot, so loops over the groups do not fail when the list changes
		 * during them.
		 */
		private val ALL_GROUP: CopyOnWriteArrayList<NewOptionalGroup> = CopyOnWriteArrayList()
		/**
		 * A plain list with no duplicates, guarded only by the helper's locks. Delete paths
		 * rebuild it from ALL_GROUP.
		 */
		private val ALL_STOCKS: MutableList<NewOptionalBean> = ArrayList()
		/**
		 * Keyed by group id. add, deleteGroupById and replace keep it in step with ALL_GROUP, but
		 * moveGroup reorders only the list.
		 */
		private val ALL_GROUP_MAP: MutableMap<Int,NewOptionalGroup> = LinkedHashMap()
        const val ADD_TO_TOP = true
	}
    /**
     * Stores groups per account in the file "<tag>_<user>_optionals.txt", or
     * "<user>_optionals.txt" when the tag is empty, as Base64 of the JSON array text written with
     * the GBK file helpers.
     */
    open class OptionalCache(var array: JSONArray, var tag: String = "") : BeanCache<NewOptionalGroup>() {

		fun write(context: Context, newArray: JSONArray) {
            // Falls back to the guest account when no one is signed in.
            val account = AccountUtil.getAccount(context) ?: APIConfig.getGuestAccount()
            write(context, newArray, account)
        }

		/**
		 * Puts the array on NewOptionalPresenter.cache and has that cache write it. Failures are
		 * logged, not thrown.
		 */
		fun write(context: Context, newArray: JSONArray, userName: String) {
            val fileNameOnly = if (tag.isEmpty()) userName else "${tag}_${userName}"
            try {
                NewOptionalPresenter.cache.array = newArray
                NewOptionalPresenter.cache.writeFileCache(context, fileNameOnly)
            } catch (e: NullPointerException) {
                LogUtils.ERROR.e(TAG, "缓存分组数据空异常>>$e")
            } catch (e: Exception) {
                LogUtils.ERROR.e(TAG, "缓存分组数据其他异常>>$e")
            }
        }

        @Synchronized
        fun getFileCache(context: Context, userName: String): JSONArray {
            // Adds the tag prefix, then reads through getFileCacheImpl.
            return getFileCacheImpl(context, if (tag.isEmpty()) userName else "${tag}_${userName}")
        }

        /**
         * Takes an already prefixed name. For example, tag "vg" and user "u1" read
         * "vg_u1_optionals.txt". A missing file or any read, Base64 or JSON error gives an empty
         * array.
         */
        protected fun getFileCacheImpl(context: Context, userName: String): JSONArray {
            val str: String
            try {
                var filePath = FileUtils.getFileDir(context, userName + "_optionals.txt")
                val builder = FileUtils.readFileGBK(filePath.absolutePath)
                if (builder != null) {
                    str = EncryptUtil.base64ToString(builder.toString())
                    return JSONArray(str)
                }
            } catch (e: Exception) {
                LogUtils.ERROR.e(TAG, "读取自选分组失败，原因" + e.message + ", " + userName, e)
            }
            return JSONArray()
        }

		@Synchronized
		override fun readFileCache(context: Context, userName: String) {
			// Loads the account's groups into the helper through replace(). An empty or missing
			// file replaces the cache with no groups. beanList is cleared in both branches and not
			// refilled here.
			val fileNameOnly = (if (tag.isEmpty()) userName else "${tag}_${userName}")
			try {
				val cacheList =  JsonUtil.jsonToBeanList(getFileCacheImpl(context, fileNameOnly), NewOptionalGroup::class.java)
				if (cacheList != null && cacheList.isNotEmpty()){
					beanList.clear()
					NewOptionalPresenter.helper.replace(cacheList)
				} else {
					beanList.clear()
					NewOptionalPresenter.helper.replace(emptyList())
				}
			}
			catch (e: Exception) {
				LogUtils.ERROR.e(TAG, "读取自选分组失败，原因" + e.message + ", " + fileNameOnly, e)
			}
		}

        @Synchronized
        override fun writeFileCache(context: Context, userName: String) {
            val fileNameOnly = if (tag.isEmpty()) userName else "${tag}_${userName}"
            try {
                var filePath = FileUtils.getFileDir(context, fileNameOnly + "_optionals.txt")
                val s = EncryptUtil.stringToBase64(array.toString())
                FileUtils.writeFileGBK(filePath.absolutePath, s, false)
            } catch (e: Exception) {
                LogUtils.ERROR.e(TAG, "用户${fileNameOnly}写入自选分组失败，原因>>$e")
            }
        }
    }

    /**
     * Holds the virtual groups, which replace() reads through NewOptionalPresenter.cache2 to
     * restore each group's isShow flag.
     */
    class VirtualGroupOptionalCache(array: JSONArray,
                                    tag: String = "") : OptionalCache(array, tag) {

        /**不支持将虚拟分组写入到缓存中**/
        @Synchronized
        override fun readFileCache(context: Context, userName: String) {
            // Every call throws, so this file's groups reach the helper only through
            // readVirtualGroupFileCacheMap.
            throw UnsupportedOperationException("虚拟分组缓存不支持写入到自选分组中。")
        }

        /**
         * Parses the prefixed file into groups, and any failure gives an empty list.
         */
        private fun readVirtualGroupFileCache(context: Context, userName: String): List<NewOptionalGroup> {
            val fileNameOnly = if (tag.isEmpty()) userName else "${tag}_${userName}"
            return try {
                JsonUtil.jsonToBeanList(getFileCacheImpl(context, fileNameOnly), NewOptionalGroup::class.java)
            } catch (e: Exception) {
                LogUtils.ERROR.e(TAG, "读取自选分组失败，原因" + e.message + ", " + fileNameOnly, e)
                emptyList()
            }
        }

        /**
         * Keys the groups by their id as a string, the form replace() looks them up with. If ids
         * repeat, the last one wins.
         */
        fun readVirtualGroupFileCacheMap(context: Context, userName: String): Map<String, NewOptionalGroup> {
            val list = readVirtualGroupFileCache(context, userName)
            return if (list.isNotEmpty()) {
                val map = HashMap<String, NewOptionalGroup>()
                for (g in list) {
                    map[g.id.toString()] = g
                }
                map
            } else {
                HashMap(0)
            }
        }
    }
}
