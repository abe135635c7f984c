/*
 * Delegates to the given service to fetch all customer setting items, wrapped in a Result.
 */
package com.dz.common

import com.dz.app.entity.SettingItem
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.service.viewmodel.Result

internal suspend fun allSettingDeferred(service: UniformUserService): Result<List<SettingItem>> = service.getCustomerAllSetting()
