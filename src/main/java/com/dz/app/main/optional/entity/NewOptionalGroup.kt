/*
 * Holds one watchlist group and its stocks and builds JSON request bodies from it. Groups with id
 * above 0 are real and serialize through toJson. Groups with id 0 or below are virtual and
 * serialize through toJson2. Each builder returns null for the other kind.
 */
package com.dz.app.main.optional.entity

import com.velvono.common.KeyMark
import com.velvono.quote.Const

import dz.app.quote.DZJSONParamsWrapper

import org.json.JSONArray
import org.json.JSONObject

data class NewOptionalGroup(
    var id: Int = 0,
    var name: String? = "",
    var customerId: Int = 0,
    var orderNo: Int = 0,
    var isDefault: Int = 0, //是否默认
    var type: Int? = 0, //分组类型 0 虚拟分组 1 预警 2 自选 3 持仓
    var typeName: String? = "",
    var editEnabled: Int? = 0, //是否允许编辑自选分组 1-是，0-否
    var editDataEnabled: Int? = 0, //是否允许编辑自选分组标的 1-是，0-否
    var isShow : Boolean = true,
    var stocks : MutableList<NewOptionalBean> = arrayListOf()

) : KeyMark {

    /**
     * Returns null when id is 0 or below; otherwise builds type, name, groupId and a stocks array
     * of stockCode/marketCode objects in list order, so two stocks give a two-element array.
     */
    fun toJson(): JSONObject? {
        if (id <= 0) {
            return null
        }
        val paramsJsonObject = Const.JSONParamsWrapper().apply {
            put("type", type)
            put("name", name)
            put("groupId", id)
            val jsonArray = JSONArray()
            for (item in this@NewOptionalGroup.stocks) {
                val jo = Const.JSONParamsWrapper().apply {
                    put("stockCode", item.stockCode)
                    put("marketCode", item.marketCode)
                }.get()
                jsonArray.put(jo)
            }
            put("stocks", jsonArray)
        }.get()

        return paramsJsonObject
    }

    /**
     * Returns null when id is above 0, so only virtual groups get this small id/isShow/type
     * object.
     */
    fun toJson2(): JSONObject? {
        if (id > 0) {
            return null
        }
        val paramsJsonObject = Const.JSONParamsWrapper().apply {
            put("id", id)
            put("isShow", isShow)
            put("type", type)
        }.get()

        return paramsJsonObject
    }

    /**
     * Joins id and name with "|", so id 5 and name "Tech" give "5|Tech", and a null name gives
     * "5|null".
     */
    override fun getKey(): String {
        return "$id|$name"
    }


    /**
     * True only when isDefault is 1 and type is 2 or 1; a type of null, 0 or 3 gives false.
     */
    val isFirstDefaultGroup: Boolean get() {
        if(isDefault == 1){
            if (type == 2) {
                //自选
                return true
            }else if (type == 1){
                //预警
                return true
            }

        }
        return false
    }

    fun isVirtual(): Boolean {
        return id <= 0//小于等于0的为虚拟自选组，大于0的为实际自选组
    }

}
