/*
 * Holds up, down and unchanged counts for a market and block. The companion builds them from plain
 * values, from a DZUpDown bean, or by summing a list.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZUpDown

interface ViewUpDownEven {

    val up: Int
    val down: Int
    val even: Int
    val marketId: Int
    val blockId: Int

    companion object {
        fun create(
            marketId: Int,
            blockId: Int = 0,
            up: Int = 0,
            down: Int = 0,
            even: Int = 0
        ): ViewUpDownEven {
            return object : ViewUpDownEven {
                override val up: Int
                    get() = up

                override val down: Int
                    get() = down

                override val even: Int
                    get() = even

                override val marketId: Int
                    get() = marketId

                override val blockId: Int
                    get() = blockId
            }
        }

        /**
         * Getters read the bean on every access, so later changes to it show through; no_change
         * maps to even.
         */
        fun create(upDownNum: DZUpDown): ViewUpDownEven {
            return object : ViewUpDownEven {
                override val up: Int
                    get() = upDownNum.up

                override val down: Int
                    get() = upDownNum.down

                override val even: Int
                    get() = upDownNum.no_change

                override val marketId: Int
                    get() = upDownNum.market_id

                override val blockId: Int
                    get() = upDownNum.block_id
            }
        }

        fun create(list: List<ViewUpDownEven>?): ViewUpDownEven {
            // A null or empty list gives marketId and blockId of -1 with all counts zero.
            if (list.isNullOrEmpty()) return create(-1, -1, 0, 0, 0)
            var up = 0
            var down = 0
            var even = 0
            for (item in list) {
                up += item.up
                down += item.down
                even += item.even
            }
            // Market and block are taken from the first item only; items (3,1,0) and (2,4,1) give
            // up 5, down 5, even 1.
            val item = list[0]
            return create(item.marketId, item.blockId, up, down, even)
        }
    }
}
