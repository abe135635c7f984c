/*
 * WrapData carrying a method type, which defaults to 2, and the name of the calling page.
 */
package com.dz.app.base.wrap

import com.velvono.app.WrapData

class StockDetailWrapData(
    var methodType: Int = 2,
    var pageFrom: String = ""
) : WrapData()
