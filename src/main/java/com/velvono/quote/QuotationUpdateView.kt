/*
 * Specializes IUpdateView to ViewQuotation, declaring nothing further.
 */
package com.velvono.quote

import com.velvono.common.IUpdateView
import com.velvono.quote.entity.ViewQuotation

interface QuotationUpdateView : IUpdateView<ViewQuotation> {
}
