/*
 * Captures every block-ranking argument, including sort field, order, level and paging window, so
 * the ranking request can be repeated with one fewer retry.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewBlock

internal class RetryBlockRanking(
    private val presenter: NewQuotationPresenter,
    private val reqId: Int, private val blockId: Int, private val sortField: Int,
    private val desc: Int, private val level: Int, private val begin: Int,
    private val count: Int,
    private val listener: IUpdatable<ViewBlock>?,
    private val retryCount:Int
) : () -> Unit {
    /**
     * The reqId is forwarded unchanged, and e.g. a retryCount of 4 is passed on as 3.
     */
    override fun invoke() {
        presenter.requestBlockRanking(
            reqId,
            blockId,
            sortField,
            desc,
            level,
            begin,
            count,
            listener,retryCount - 1
        )
    }
}
