/*
 * Quote display settings mapped by Gson: the rise/fall colour scheme, default red, and price
 * flashing, default off.
 */
package com.dz.app.entity

import com.google.gson.annotations.SerializedName

data class QuoteSettingItem(
    //涨跌颜色，red-涨（默认）,green-跌
    @SerializedName("upDownColor")
    var upDownColor: String = "red",
    //是否允许报价单价格闪动，true-允许，false-不允许（默认）
    @SerializedName("priceTwinkle")
    var priceTwinkle: Boolean = false
)
