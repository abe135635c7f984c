/*
 * Gives ranking subclasses shared mutable defaults: begin 0, sortField 2, desc 1, count 6.
 */
package com.dz.app.main.market.fragment

import com.velvono.quote.entity.ViewStock

abstract class SimpleRankingFragment : BaseRankingFragment<ViewStock>() {

    protected var begin = 0
    protected var sortField = 2
    protected var desc = 1
    protected var count = 6

}
