/*
 * Wraps a DZBrokerInfo bean as a read-only ViewBrokerInfo that exposes a broker's id, seat
 * numbers, and full and short names in simplified, English and traditional forms. The returned
 * object keeps only the bean reference. Each property therefore reads the bean's field at the
 * moment it is accessed, and later changes to the bean show through.
 */
package com.velvono.quote.entity

import com.velvono.util.JsonUtil
import dz.app.quote.bean.DZBrokerInfo

/**
 * 券商信息 entity
 */
interface ViewBrokerInfo {

    companion object {

        /**
         * Nothing is copied or checked here; every getter below delegates straight to the matching
         * bean field.
         */
        fun create(brokerInfo: DZBrokerInfo): ViewBrokerInfo {
            return object : ViewBrokerInfo {
                override val id: Int
                    get() = brokerInfo.broker_id

                override val name: String
                    get() = brokerInfo.name_si

                override val nameEn: String
                    get() = brokerInfo.name_en

                override val nameTw: String
                    get() = brokerInfo.name_tr

                override val seatList: List<Int>
                    get() = brokerInfo.broker_seat

                override val shortName: String
                    get() = brokerInfo.sname_si

                override val shortNameEn: String
                    get() = brokerInfo.sname_en

                override val shortNameTw: String
                    get() = brokerInfo.sname_tr

                /**
                 * The text is built by passing the wrapped bean to JsonUtil, not from this view's
                 * own property names.
                 */
                override fun toString(): String {
                    return JsonUtil.beanToJson(brokerInfo)
                }
            }
        }
    }

    /**
     * 券商id
     */
    val id: Int

    /**
     * 券商名称
     */
    val name: String

    /**
     * 券商名称(英)
     */
    val nameEn: String

    /**
     * 券商名称(台)
     */
    val nameTw: String

    /**
     * 席位列表
     */
    val seatList: List<Int>

    /**
     * 券商简称
     */
    val shortName: String

    /**
     * 券商名简称(英)
     */
    val shortNameEn: String

    /**
     * 券商简称(台)
     */
    val shortNameTw: String

}
