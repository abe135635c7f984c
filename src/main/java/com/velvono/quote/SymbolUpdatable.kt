/*
 * Fixes IUpdatable to ViewSymbol, giving symbol-update listeners one named type.
 */
package com.velvono.quote

import com.velvono.common.IUpdatable
import com.velvono.quote.entity.ViewSymbol

interface SymbolUpdatable: IUpdatable<ViewSymbol>
