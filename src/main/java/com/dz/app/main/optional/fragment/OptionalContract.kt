/*
 * Declares the callbacks between the optional fragments: one reports stock lists with their group
 * id, group lists and the empty state, and one exposes the current group id.
 */
package com.dz.app.main.optional.fragment

import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.entity.OptionalBean

interface OptionalContract {

    interface OnStateCallback {
        fun handlerOptionalStockList(newList: List<OptionalBean>, groupId: Int)

        fun handlerOptionalGroup(optionalDataList: List<NewOptionalGroup>)

        fun handlerEmptyOptional()
    }

    interface GetGroupIdCallback {
        fun getGroupId(): Int
    }
}
