/*
 * Wraps a DZQueryAhAdr so that its HK, A-share and ADR parts each read as a ViewAhAdr, next to the
 * request type string.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZQueryAhAdr

interface ViewQueryAhAdr {

    val HK: ViewAhAdr

    val a: ViewAhAdr

    val ADR: ViewAhAdr

    val reqType: String

    companion object {
        /**
         * Three request type strings, one for each of the three views below.
         */
        const val REQ_TYPE_HK = "hk"
        const val REQ_TYPE_A = "a"
        const val REQ_TYPE_ADR = "adr"

        fun create(data: DZQueryAhAdr): ViewQueryAhAdr {
            return object : ViewQueryAhAdr {
                /**
                 * Each read builds a new ViewAhAdr from the bean's part, so repeated reads return
                 * distinct objects.
                 */
                override val HK: ViewAhAdr
                    get() = ViewAhAdr.create(data.hk)
                override val a: ViewAhAdr
                    get() = ViewAhAdr.create(data.a)
                override val ADR: ViewAhAdr
                    get() = ViewAhAdr.create(data.adr)
                override val reqType: String
                    get() = data.reqType

            }
        }
    }
}
