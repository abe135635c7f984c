/*
 * Delegates to the given service to fetch the customer info, wrapped in a Result.
 */
package com.dz.common

import com.dz.app.entity.UserResItem
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.service.viewmodel.Result

internal suspend fun userInfoDeferred(service: UniformUserService): Result<UserResItem> = service.getCustomerInfo()
