/*
 * Collects the ETF category lists (asset class, investment area, investment direction, publisher
 * and product type) from a DZETFTypes bean. On every read, each property maps the matching bean
 * list through ViewETFItem.create into a new list.
 */
package com.velvono.quote.entity

import dz.app.quote.bean.DZETFTypes

/**
 * ETF分类
 */
interface ViewETFTypes {

    companion object {

        fun create(types: DZETFTypes): ViewETFTypes {
            return object : ViewETFTypes {
                /**
                 * Reads the bean's assetTypeList. As with the other lists, a null or empty source
                 * gives an empty list, so this implementation never returns null even though the
                 * types are nullable.
                 */
                override val assetClassList: List<ViewETFItem>
                    get() = if (types.assetTypeList.isNullOrEmpty()) emptyList() else newList(types.assetTypeList)

                override val investAreaList: List<ViewETFItem>
                    get() = if (types.investAreaList.isNullOrEmpty()) emptyList() else newList(types.investAreaList)

                override val investDirectionList: List<ViewETFItem>
                    get() = if (types.investDirectionList.isNullOrEmpty()) emptyList() else newList(types.investDirectionList)

                override val publisherList: List<ViewETFItem>
                    get() = if (types.publisherList.isNullOrEmpty()) emptyList() else newList(types.publisherList)

                override val typeList: List<ViewETFItem>
                    get() = if (types.typeList.isNullOrEmpty()) emptyList() else newList(types.typeList)

                /**
                 * Called only with a non-empty list; the output keeps the input order.
                 */
                private fun newList(list: List<DZETFTypes.DZETFItem>): List<ViewETFItem> {
                    val pubList = ArrayList<ViewETFItem>()
                    for (item in list) {
                        pubList.add(ViewETFItem.create(item))
                    }
                    return pubList
                }
            }
        }
    }

    /**
     * 资产类别
     */
    val assetClassList: List<ViewETFItem>?

    /**
     * 投资地区
     */
    val investAreaList: List<ViewETFItem>?

    /**
     * 投资方向
     */
    val investDirectionList: List<ViewETFItem>?

    /**
     * 发行人
     */
    val publisherList: List<ViewETFItem>?

    /**
     * 商品类型
     */
    val typeList: List<ViewETFItem>?
}
