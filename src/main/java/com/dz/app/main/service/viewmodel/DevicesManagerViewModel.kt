/*
 * Lists the devices logged in to the account and posts them through devicesList, holding on to the
 * first loaded result.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.DevicesManagerItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.google.gson.reflect.TypeToken
import com.velvono.util.JsonUtil
import kotlinx.coroutines.launch

class DevicesManagerViewModel : ViewModel() {

    val devicesList = MutableLiveData<List<DevicesManagerItem>>()

    /**
     * Filled once from the server's device list; later queries post a copy of this list instead
     * of asking again.
     */
    val cacheList = mutableListOf<DevicesManagerItem>()
    private val apiService = RetrofitBuilder.apiService

    fun queryDevicesList () = viewModelScope.launch {
        val list = mutableListOf<DevicesManagerItem>()
        // A failed request or an empty server list leaves the cache empty, so the next call asks
        // the server again.
        if (cacheList.isEmpty()) {
            val result = apiService.getLoginDeviceList()
            if (result.isSuccessful) {
                list.addAll(JsonUtil.jsonToBeanList(result.data, object : TypeToken<List<DevicesManagerItem>>() {}.type))
            }

            cacheList.addAll(list)
        } else {
            list.addAll(cacheList)
        }

        // Posts a fresh list rather than cacheList itself, so observers do not hold the mutable
        // cache.
        devicesList.postValue(list)
    }

}
