/*
 * Implements ViewOptionalModel by sending watchlist group and stock operations as POST requests to
 * the self-service host, each body carrying sessionCode and language and each request carrying the
 * same header map built at construction. Every operation reports back through a caller-supplied
 * callback with a result code and message, fed from the onSuccessCode or onErrorCode branch of
 * VolleyResponseListener. Group lists from the server or from the file cache are merged with the
 * groups in helper.filterGroup by handleGroupList before reaching the caller. Successful group
 * queries are broadcast on EventBus and written to cache, while local visibility changes for ids
 * at or below zero are persisted into cache2 through savingOptional.
 */
package com.dz.app.main.optional.presenter

import android.content.Context
import android.os.Build
import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.cache
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.cache2
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.helper
import com.dz.app.manager.AppManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.dz.common.ThemeUtil
import com.dz.common.event.OptionalEvent
import com.dz.common.getErrorMsgByCode
import com.velvono.http.HttpContentParams
import com.velvono.http.HttpUtils
import com.velvono.http.VolleyResponseListener
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * sessionCode and language are read again for every request body, so reassigning them changes
 * later requests, but the token header keeps the value captured in init.
 */
class NewOptionalModel(val context: Context,
                       var sessionCode: String,
                       var language: String) : ViewOptionalModel {

    /**
     * Relative endpoint paths; getUrl prefixes each with the self-service base URL before posting.
     */
    companion object {
        const val QUERY_GROUP = "/self/queryGroup" //查询分组列表
        const val QUERY_BIG_MARKET_STOCKS = "/self/listByBigMarket" //批量查询大市场股票
        const val SORT_GROUP = "/self/sortGroup" //自定义排序分组
        const val ADD_GROUP = "/self/addGroup" //添加用户分组
        const val DELETE_GROUP = "/self/delGroup" //删除用户分组
        const val MODIFY_GROUP = "/self/modifyGroup" //修改分组名称
        const val GROUP_SHOW = "/self/groupShow" //分组是否显示
        const val ADD_STOCK = "/self/addStock" // 添加自选 //移入股票
        const val DELETE_STOCK = "/self/delStock" //移除股票
        const val MOVE_STOCK = "/self/stockMoveGroup" //批量移动股票
        const val SORT_STOCK = "/self/sortStock" //自定义排序股票
        const val TOP_STOCK = "/self/topStock" //订阅股票到顶部
        const val STOCK_IS_EXISTED = "/self/queryStockIsExist" //股票是否已订阅
        const val UPLOAD_GUEST_OPTIONALS = "/self/visitorSelf" //游客模式自选数据上传云端
    }

    /**
     * Sent unchanged with every request in this class; filled once in init and never rebuilt.
     */
    private val headMap: MutableMap<String, String> = mutableMapOf()

    init {
        // Copied at construction, so a later change to sessionCode updates the body field but not
        // this header.
        headMap["token"] = sessionCode

        headMap["channelType"] = "ANDROID"
        headMap["deviceNo"] = AppManager.getDeviceId()
        headMap["deviceVersion"] = Build.BRAND + " " + Build.MODEL //设备型号
        headMap["systemVersion"] = "Android " + Build.VERSION.RELEASE //系统版本号
        headMap["appVersion"] = "App/" + APIConfig.getVersion() //APP版本号
        // The header language comes from ThemeUtil and the context, independent of the language
        // constructor value placed in request bodies.
        val languageForParams = ThemeUtil.getLanguageForParams(context)
        headMap["Accept-Language"] = languageForParams
    }

    //默认分组列表
    internal fun createGroupList(): List<NewOptionalGroup> {
        // Fallback list used by queryGroup when no cached groups exist: one locally built group
        // named by the default-group string resource, followed by every group in
        // helper.filterGroup.
        val defGroupName = UIUtils.getString(context, R.string.optional_default_group_name)
        val list = mutableListOf<NewOptionalGroup>()
        val defaultGroup = NewOptionalGroup(
                1, defGroupName, 0, 0, 1, 2,
                defGroupName, 0, 1, true, mutableListOf())

        list.add(defaultGroup)
        list.addAll(helper.filterGroup)

        return list
    }

    /**
     * 构建自选提交VM键值，用于批量操作自选股
     */
    private fun createStockParams(list: List<AddOptionalParam>,
                                  marketName: String = "market",
                                  codeName: String = "code"): JSONArray? {
        // Returns null for an empty list, so callers either check emptiness first or put a null
        // stocks field. The market value is converted with NumberUtils.toInt while the code stays
        // a string, e.g. marketCode "1" with the default names gives {"market":1,"code":...}.
        if (list.isNotEmpty()) {
            val array = JSONArray()
            for (item in list) {
                val params = HttpContentParams()
                params.put(marketName, NumberUtils.toInt(item.marketCode))
                params.put(codeName, item.stockCode)

                array.put(params.get())
            }

            return array
        }
        return null
    }

    /**
     * 设置虚拟分组
     */
    internal fun handleGroupList(groups: List<NewOptionalGroup>?): MutableList<NewOptionalGroup> {
        // A null or empty input yields an empty list, with no virtual groups added.
        val list = mutableListOf<NewOptionalGroup>()
        if (groups.isNullOrEmpty()) return list

        // Lookup by key so a group from helper.filterGroup that the input already contains is not
        // appended a second time.
        val groupsByKey = TransferUtils.transferListToMap(groups)

        for (g in groups) {
            // The flagged default group is moved to index 0 and the missing virtual groups are
            // appended after whatever has been collected so far. Example: input [A, D(default), B]
            // with one missing virtual group V gives [D, A, V, B]. If no group is flagged, no
            // virtual groups are added.
            if (g.isFirstDefaultGroup) {
                list.add(0, g)
                for (virtualGroup in helper.filterGroup) {
                    if (groupsByKey[virtualGroup.key] == null) {
                        list.add(virtualGroup)
                    }
                }
            } else list.add(g)
        }

        return list
    }

    /**
     * 添加分组
     */
    override fun addGroup(groupName: String, callback: (AddGroupResult?, Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("name", groupName)

        HttpUtils.post(getUrl(ADD_GROUP), params.get(), headMap, object : VolleyResponseListener() {

            override fun onSuccessCode(response: JSONObject?) {
                // The whole response object is parsed into AddGroupResult; code and message are
                // the listener's fields for this response.
                val result = JsonUtil.jsonToBean(response.toString(), AddGroupResult::class.java)
                callback(result, code, message)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback(null, code, msg)
            }
        })
    }

    /**
     * 添加自选
     */
    override fun addStock(list: List<AddOptionalParam>, groupIds: IntArray?, callback: (List<NewOptionalBean>, Int, String?) -> Unit) {
        // Missing stocks or group ids end the call at once with an empty list and code -102029,
        // without any request.
        if (list.isNullOrEmpty() || groupIds == null || groupIds.isEmpty()) {
            callback(mutableListOf(), -102029, "Param is empty")
            return
        }

        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)

        // One id goes out as a scalar groupId, several as a groupIds array: [3] sends groupId=3,
        // while [3,5] sends groupIds=[3,5].
        if (groupIds.size == 1) {
            params.put("groupId", groupIds[0])
        } else {
            val array = JSONArray()
            for (id in groupIds) {
                array.put(id)
            }
            params.put("groupIds", array)

        }
        // This endpoint takes the field names marketCode and stockCode, unlike move, delete and
        // sort, which use the defaults market and code.
        params.put("stocks", createStockParams(list, "marketCode", "stockCode"))

        HttpUtils.post(getUrl(ADD_STOCK), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                try {
                    val dataArray = response!!.optJSONArray("data")
                    // With no data returned, one bean is built per stock and group pair, so 2
                    // stocks into 3 groups give 6 beans, each with zeros and nulls in the other
                    // fields.
                    if (dataArray == null || dataArray.length() == 0) {
                        val result = mutableListOf<NewOptionalBean>()

                        for (s in list) {
                            for (g in groupIds) {
                                val opts = NewOptionalBean(0, s.marketCode, s.stockCode, 0,
                                        g, 0, null, null, 0)
                                result.add(opts)
                            }
                        }
                        callback(result, code, message)
                        return
                    }
                    val beans = JsonUtil.jsonToBeanList(dataArray, NewOptionalBean::class.java)
                    // An empty parse result is thrown on purpose so the catch below handles it
                    // like any other failure, including a null response, by returning an empty
                    // list with the listener's code and message.
                    if (beans.isNullOrEmpty()) {
                        throw RuntimeException()
                    } else {
                        callback(beans, code, message)
                    }
                } catch (e: Exception) {
                    callback(mutableListOf(), code, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                // A non-null server message is mapped through getErrorMsgByCode; a null message
                // stays null.
                callback(mutableListOf(), code, msg?.getErrorMsgByCode(code))
            }
        })

    }

    /**
     * 删除分组
     */
    override fun deleteGroup(groupId: Int, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("id", groupId)

        HttpUtils.post(getUrl(DELETE_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 股票是否存在自选
     */
    override fun exist(stock: SimpleStock, callback: (Int, code: Int, msg: String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("market", stock.marketId)
        params.put("code", stock.code)

        HttpUtils.post(getUrl(STOCK_IS_EXISTED), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                // The callback's first value is -1 when the stock is in no group or the request
                // fails; otherwise it is the first element of data converted to an int, so only
                // one group id is ever reported.
                val data = response?.optJSONArray("data")
                if (data == null || data.length() <= 0) {
                    callback(-1, code, message)
                } else {
                    val groupId = NumberUtils.toInt(data.optString(0))
                    callback(groupId, code, message)
                }
            }

            override fun onErrorCode(code: Int, msg: String?) {
                callback(-1, code, msg)
            }
        })
    }

    /**
     * 修改分组显示或隐藏
     */
    override fun groupShow(groupId: Int, isShow: Int, callback: (Int, String?) -> Unit) {
        // Ids at or below zero never reach the server: the matching helper group, if found, gets
        // its flag updated, all groups are persisted through savingOptional and the caller
        // receives 0 and "success" even when no group matched.
        if (groupId <= 0) {
            helper.getGroupById(groupId)?.apply {
                this.isShow = isShow == 1
            }
            //缓存静态分类
            savingOptional()
            callback(0, "success")
            return
        }
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("groupId", groupId)
        params.put("isShow", isShow)

        HttpUtils.post(getUrl(GROUP_SHOW), params.get(), headMap, object : VolleyResponseListener() {

            override fun onErrorCode(code: Int, msg: String?) {
                // Failure is reported with code -1 rather than the server code, unlike the other
                // group operations.
                callback(-1, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 修改分组名称
     */
    override fun modifyGroup(groupId: Int, newGroupName: String, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("id", groupId)
        params.put("name", newGroupName)

        HttpUtils.post(getUrl(MODIFY_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 批量移动股票
     */
    override fun moveStock(groupId: Int, newGroupIds: IntArray, stocks: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        // Same precondition rule as addStock: empty stocks or target ids return -102029 without a
        // request.
        if (stocks.isNullOrEmpty() || newGroupIds.isEmpty()) {
            callback(-102029, "Param is empty")
            return
        }
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("groupId", groupId)
        // Targets follow the addStock pattern: one id as newGroupId, several as a newGroupIds
        // array.
        if (newGroupIds.size == 1) {
            params.put("newGroupId", newGroupIds[0])
        } else {
            val array = JSONArray()
            for (id in newGroupIds) {
                array.put(id)
            }
            params.put("newGroupIds", array)
        }
        params.put("stocks", createStockParams(stocks))

        HttpUtils.post(getUrl(MOVE_STOCK), params.get(), headMap, object : VolleyResponseListener() {
            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 分组查询
     */
    override fun queryGroup(callback: (List<NewOptionalGroup>, Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)

        HttpUtils.post(getUrl(QUERY_GROUP), params.get(), headMap, object : VolleyResponseListener() {

            // On failure the file cache for the signed-in account, or the guest account when none
            // exists, is read first; helper.existGroup then decides between helper.allGroup and
            // createGroupList. The caller always receives code 0 and "success" on this path.
            override fun onErrorCode(code: Int, msg: String?) {
                var account = AccountUtil.getAccount(context)
                if (account == null) {
                    account = APIConfig.getGuestAccount()
                }
                cache.readFileCache(context, account)

                val groupList: List<NewOptionalGroup> = if (helper.existGroup()) {
                    LogUtils.DEBUG.d("自选", "使用缓存的自选分组数据")
                    helper.allGroup
                } else {
                    createGroupList()
                }
                callback(handleGroupList(groupList), 0, "success")
            }

            override fun onSuccessCode(response: JSONObject?) {
                val dataArray = response?.optJSONArray("data")
                LogUtils.DEBUG.d("自选分组", "arrayObj=$dataArray")
                //同步用户分组
                val eventModel = OptionalEvent(1, 0, dataArray)
                EventBus.getDefault().post(eventModel)
                //缓存原始静态分组信息
                cache.write(BUtils.getApp(), dataArray ?: JSONArray())

                val list = JsonUtil.jsonToBeanList(dataArray, NewOptionalGroup::class.java)
                // Code 0 is passed here regardless of the listener's code.
                callback(handleGroupList(list), 0, "success")
            }
        })
    }

    /**
     * 批量查询大市场股票
     */
    override fun queryListByBigMarket(groupId: Int, bigMarkets: Array<String>, callback: (List<SimpleStock>, code: Int, msg: String?) -> Unit) {
        val params = HttpContentParams()
        val array= JSONArray()
        for (key in bigMarkets){
            array.put(key)
        }
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("bigMarkets", array)

        HttpUtils.post(getUrl(QUERY_BIG_MARKET_STOCKS), params.get(), headMap, object : VolleyResponseListener() {
            override fun onSuccessCode(response: JSONObject?) {
                val data = response?.optJSONArray("data")
                if (data != null && data.length() > 0) {
                    val list = mutableListOf<SimpleStock>()
                    val size = data.length()
                    for (i in 0 until size) {
                        val opt = data.optJSONObject(i)
                        // An expireStatus of 1 sets symbolFlag to 327680; any other or absent
                        // value leaves it at 0.
                        val expireStatus = opt.optInt("expireStatus", 0)
                        val item = SimpleStock(opt.optInt("marketCode"), opt.optString("stockCode"))
                        item.symbolFlag = if (expireStatus == 1) 327680 else 0
                        list.add(item)
                    }
                    if (list.size == 0) {
                        val msg = message
                        // Code 2018 with an empty list is how this method reports that no stocks
                        // came back.
                        callback(mutableListOf(), 2018, msg)
                    } else {
                        val msg = message
                        callback(list, 0, msg)
                    }
                    return
                }
                val msg = message
                // A missing or empty data array is also reported as code 2018 with an empty list.
                callback(mutableListOf(), 2018, msg)
            }

            override fun onErrorCode(code: Int, msg: String?) {
                // A null error message is replaced with "error parse", so the caller always
                // receives a non-null message here.
                callback(mutableListOf(), code, msg ?: "error parse")
            }
        })
    }


    /**
     * 缓存静态分类
     */
    override fun savingOptional() {
        val groups = helper.allGroup
        val arrayList = JSONArray()
        for (newOptionalGroup in groups) {
            // Groups whose toJson2 returns null are skipped rather than stopping the save.
            val json1 = newOptionalGroup.toJson2() ?: continue
            arrayList.put(json1)
        }
        try {
            // Falls back to the guest account so a cache is written even when nobody is signed in;
            // any write failure is only logged and never reaches the caller.
            var account = AccountUtil.getAccount(context)
            if (account == null) {
                account = APIConfig.getGuestAccount()
            }
            cache2.write(context, arrayList, account)
        } catch (e: Exception) {
            LogUtils.DEBUG.d("自选", "缓存虚拟分组失败，原因：$e", e)
        }
    }

    /**
     * 自定义排序分组
     */
    override fun sortGroup(groupIds: String, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        // The ids are passed as one string exactly as the caller formatted it; no joining or
        // checking happens here.
        params.put("ids", groupIds)

        HttpUtils.post(getUrl(SORT_GROUP), params.get(), headMap, object : VolleyResponseListener() {
            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 订阅股票到顶部
     */
    override fun topStock(groupId: Int, stock: SimpleStock, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        params.put("groupId", groupId)
        params.put("market", stock.marketId)
        params.put("code", stock.code)

        HttpUtils.post(getUrl(TOP_STOCK), params.get(), headMap, object : VolleyResponseListener() {

            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * 删除或排序股票
     */
    private fun deleteOrSortStock(groupId: Int,
                                  list: List<AddOptionalParam>,
                                  api: String,
                                  callback: (Int, String?) -> Unit) {
        // An empty list ends the call with -102029 and no request, for both delete and sort.
        if (list.isNullOrEmpty()) {
            callback(-102029, "Param is empty")
            return
        }
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        // groupId is only sent when positive; for zero or negative ids the request goes out
        // without it.
        if (groupId > 0) {
            params.put("groupId", groupId)
        }
        params.put("stocks", createStockParams(list))

        HttpUtils.post(getUrl(api), params.get(), headMap, object : VolleyResponseListener() {
            override fun onErrorCode(code: Int, msg: String?) {
                // Non-null error messages are mapped through getErrorMsgByCode, as in addStock.
                callback(code, msg?.getErrorMsgByCode(code))
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * Delegates to deleteOrSortStock with the delete endpoint, inheriting its empty-list check and
     * groupId rule.
     */
    override fun deleteStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        deleteOrSortStock(groupId, list, DELETE_STOCK, callback)
    }


    /**
     * 自定义排序股票
     */
    override fun sortStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit) {
       // Same path as deleteStocks, differing only in the endpoint used.
       deleteOrSortStock(groupId, list, SORT_STOCK, callback)
    }

    /**
     * 游客模式自选数据上传云端
     */
    override fun uploadLocalOptionals(groups: JSONArray, callback: (Int, String?) -> Unit) {
        val params = HttpContentParams()
        params.put("sessionCode", sessionCode)
        params.put("language", language)
        // The groups array is sent as given, with no conversion or emptiness check.
        params.put("groups", groups)
        HttpUtils.post(getUrl(UPLOAD_GUEST_OPTIONALS), params.get(), headMap, object : VolleyResponseListener() {

            override fun onErrorCode(code: Int, msg: String?) {
                callback(code, msg)
            }

            override fun onSuccessCode(response: JSONObject?) {
                callback(code, message)
            }
        })
    }

    /**
     * The base URL is fetched from AppManager on each call rather than stored, so every request
     * uses its current value.
     */
    private fun getUrl(api: String): String {
        return AppManager.getSelfServiceUrl() + api
    }

}
