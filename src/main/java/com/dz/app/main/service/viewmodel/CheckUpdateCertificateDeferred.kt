/*
 * Suspend wrapper that returns the shared Retrofit API service's checkUpdateCertificate result
 * unchanged.
 */
package com.dz.app.main.service.viewmodel

import com.dz.app.entity.UserCertificateItem
import com.dz.app.main.service.remote.RetrofitBuilder

internal suspend fun checkUpdateCertificateDeferred(): Result<UserCertificateItem> {
    return RetrofitBuilder.apiService.checkUpdateCertificate()
}
