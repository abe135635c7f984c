/*
 * Declares the callbacks through which watchlist operations report their results to a view, one
 * for each group or stock action. Each callback carries a status code and an optional message.
 * Most also echo the ids, names or stocks of the request, so the receiver can match a result to
 * its call.
 */
package com.dz.app.main.optional.presenter

import com.dz.app.base.SimpleStock
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup

interface NewOptionalContract {

    fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?)

    fun onDeleteGroup(groupId: Int, code: Int, message: String?)

    fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?)

    fun onAddStock(list: List<NewOptionalBean>, code: Int, message: String?)

    /**
     * Echoes the request so the receiver knows the source group, the target ids and the stocks
     * that were moved.
     */
    fun onMoveStock(
        groupId: Int,
        newGroupIds: IntArray,
        stocks: List<AddOptionalParam>,
        code: Int,
        message: String?
    )

    /**
     * Reports the deleted stocks as SimpleStock, while the model takes AddOptionalParam.
     */
    fun onDeleteStock(groupId: Int, list: List<SimpleStock>, code: Int, message: String?)

    fun onSortGroup(code: Int, message: String?)

    fun onQueryGroup(list: List<NewOptionalGroup>, code: Int, message: String?)

    fun onSortStock(code: Int, message: String?)

    fun onTopStock(groupId: Int, stock: SimpleStock, code: Int, message: String?)

    fun onExistStock(stock: SimpleStock, result: Int, code: Int, message: String?)

    fun onGroupShow(groupId: Int, code: Int, message: String?)
}
