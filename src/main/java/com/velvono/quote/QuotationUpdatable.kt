/*
 * Specializes IUpdatable to ViewQuotation, declaring nothing further.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewQuotation

interface QuotationUpdatable :IUpdatable<ViewQuotation> {
}
