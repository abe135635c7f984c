package com.velvono.quote

import com.velvono.common.IUpdatable
import dz.app.quote.DZResponse

/**
 * Maps each received item with [create] and hands the result to [listener].
 */
internal class DoReceiveCallback(
    private val listener: IUpdatable<Any?>?,
    private val create: (Any?) -> Any?
) : (List<Any?>, DZResponse) -> Unit {
    override fun invoke(list: List<Any?>, newResponse: DZResponse) {
        // Each item is mapped in order, so list2 has the same size and order as list; an empty
        // list still reaches the listener.
        val list2 = list.map { create(it) }
        // With a null listener the mapped list is built but dropped.
        listener?.onUpdateDataList(
            list2,
            newResponse.code,
            newResponse.message
        )
    }


}
