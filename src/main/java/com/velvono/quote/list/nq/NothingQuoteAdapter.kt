/*
 * Adapter whose quote-cell hooks all return false, reporting every first cell, cell and row as not
 * handled by this class.
 */
package com.velvono.quote.list.nq

import android.content.Context

/**
 * 什么也不做
 */
open class NothingQuoteAdapter<T> : AbsQuoteAdapter<T> {
    constructor(context: Context, convert: NewConvert<T>) : super(context, convert)

    /**
     * Final, like the next hook, so subclasses cannot take over cell conversion here.
     */
    final override fun handleFirstConvertQuoteCell(cell: ViewCell?, t: T, title: String?, row: Int, targetDataCell: DataCell?, sortType: Int): Boolean {
        return false
    }

    final override fun handleConvertQuoteCell(cell: ViewCell?, t: T, position: Int, title: String?, row: Int, targetDataCell: DataCell?, sortType: Int): Boolean {
        return false
    }

    /**
     * Left open, unlike the two cell hooks, so a subclass may still handle whole rows.
     */
    override fun handleRowConvertQuoteCell(rowLayout: QuoteRow?, item: T, row: Int): Boolean {
        return false
    }
}
