/*
 * Fetches the fund-in agreement signing status as a suspend call through the shared Retrofit API
 * service.
 */
package com.dz.app.main.service.viewmodel

import com.dz.app.entity.FundInSignStatusItem
import com.dz.app.main.service.remote.RetrofitBuilder

//检查资金流入协议签署状态
internal suspend fun checkFundInSignStatusDeferred(): Result<FundInSignStatusItem> {
    return RetrofitBuilder.apiService.checkFundInSignStatus()
}
