/*
 * Declares the group and stock operations for the optional list. Each operation reports
 * asynchronously through a callback lambda whose last two parameters are an Int code and a
 * nullable message, and some callbacks take a payload before them.
 */
package com.dz.app.main.optional.presenter

import com.dz.app.base.SimpleStock
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup

import org.json.JSONArray

interface ViewOptionalModel {

    fun uploadLocalOptionals(groups: JSONArray, callback: (Int, String?) -> Unit)

    /**
     * isShow is passed as an Int, not a Boolean.
     */
    fun groupShow(groupId: Int, isShow: Int, callback: (Int, String?) -> Unit)

    /**
     * All group ids travel in one String, not a list.
     */
    fun sortGroup(groupIds: String, callback: (Int, String?) -> Unit)

    fun addGroup(groupName: String, callback: (AddGroupResult?, Int, String?) -> Unit)

    fun queryGroup(callback: (List<NewOptionalGroup>, Int, String?) -> Unit)

    fun addStock(list: List<AddOptionalParam>, groupIds: IntArray?, callback: (List<NewOptionalBean>, Int, String?) -> Unit)

    fun topStock(groupId: Int, stock: SimpleStock, callback: (Int, String?) -> Unit)

    fun sortStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit)

    fun moveStock(groupId: Int, newGroupIds: IntArray, stocks: List<AddOptionalParam>, callback: (Int, String?) -> Unit)

    fun deleteStocks(groupId: Int, list: List<AddOptionalParam>, callback: (Int, String?) -> Unit)

    fun deleteGroup(groupId: Int, callback: (Int, String?) -> Unit)

    fun modifyGroup(groupId: Int, newGroupName: String, callback: (Int, String?) -> Unit)

    /**
     * The callback gets two Ints: first the result for the stock, then the code, matching
     * onExistStock.
     */
    fun exist(stock: SimpleStock, callback: (Int, Int, String?) -> Unit)


    fun queryListByBigMarket(groupId: Int, bigMarkets: Array<String>, callback: (List<SimpleStock>, Int, String?) -> Unit)

    /**
     * This is the only operation here without a callback.
     */
    fun savingOptional()
}
