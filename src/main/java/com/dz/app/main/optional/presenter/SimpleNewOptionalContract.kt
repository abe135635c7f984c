/*
 * Gives an open implementation of NewOptionalContract in which every callback has an empty body. A
 * caller can subclass it and override only the results it handles, instead of implementing every
 * group and stock callback. Each callback receives the request's inputs along with the reply's
 * code and message.
 */
package com.dz.app.main.optional.presenter

import com.dz.app.base.SimpleStock
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalBean
import com.dz.app.main.optional.entity.NewOptionalGroup

/**
 * The class is open but not abstract, so it can also be used directly as a listener that ignores
 * every result.
 */
open class SimpleNewOptionalContract : NewOptionalContract {

    override fun onGroupShow(groupId: Int, code: Int, message: String?) {

    }

    override fun onQueryGroup(list: List<NewOptionalGroup>, code: Int, message: String?) {

    }

    override fun onAddStock(
        list: List<NewOptionalBean>,
        code: Int,
        message: String?
    ) {

    }

    override fun onDeleteGroup(groupId: Int, code: Int, message: String?) {

    }

    override fun onExistStock(stock: SimpleStock, result: Int, code: Int, message: String?) {

    }

    override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {

    }

    override fun onTopStock(groupId: Int, stock: SimpleStock, code: Int, message: String?) {

    }

    override fun onSortStock(code: Int, message: String?) {

    }

    override fun onSortGroup(code: Int, message: String?) {

    }

    override fun onMoveStock(groupId: Int, newGroupIds: IntArray, stocks: List<AddOptionalParam>, code: Int, message: String?) {

    }

    override fun onDeleteStock(groupId: Int, list: List<SimpleStock>, code: Int, message: String?) {

    }

    override fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?) {

    }

}
