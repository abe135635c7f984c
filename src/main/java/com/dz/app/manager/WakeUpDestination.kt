/*
 * Two destinations, each paired with the string held in code.
 */
package com.dz.app.manager

enum class WakeUpDestination(val code: String) {
    CurrencyExchange("exCurrency"),
    TradeLogin("tradeLogin")
}
