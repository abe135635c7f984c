/*
 * Holds one IPO subscription entry read from JSON by Gson, where each property takes its value
 * from the key named in its SerializedName annotation. Cutoff times and the listing date stay as
 * unparsed strings, while fees, ratios, amounts and prices are doubles.
 */
package com.dz.app.entity

import com.google.gson.annotations.SerializedName

/**
 * Several properties differ from their JSON keys, such as cashCutofftime becoming cashEndTime and
 * lotsize becoming lotSize, so Kotlin code must use the property names.
 */
data class IpoStockItem(
    @SerializedName("cashCutofftime")
    val cashEndTime: String = "",

    @SerializedName("cash_fee")
    val cashFee: Double = 0.0,

    @SerializedName("currency")
    val currency: String = "",

    @SerializedName("currencyDescription")
    val currencyDescription: String = "",

    @SerializedName("drawableBal")
    val drawableBal: Double = 0.0,

    @SerializedName("entitlementID")
    val entitlementID: String = "",

    @SerializedName("financingCutofftime")
    val financingEndTime: String = "",

    @SerializedName("financing_fee")
    val financingFee: Double = 0.0,

    @SerializedName("listingDate")
    val listingDate: String = "",

    @SerializedName("lotsize")
    val lotSize: Int = 0,

    @SerializedName("max_financing_ratio")
    val maxFinancingRatio: Double = 0.0,

    @SerializedName("min_apply_amount")
    val minApplyAmount: Double = 0.0,

    @SerializedName("offerPrice")
    val offerPrice: Double = 0.0,

    @SerializedName("stockCode")
    val stockCode: String = "",

    @SerializedName("stockName")
    val stockName: String = "",

    @SerializedName("subType")
    val subType: String = ""//申购类型
)
