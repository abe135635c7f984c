package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dz.app.entity.DevicesManagerItem

class DevicesManagerViewModel : ViewModel() {

    val devicesList = MutableLiveData<List<DevicesManagerItem>>()

    /**
     * Filled once with three fixed sample devices; later queries post a copy of this list instead
     * of rebuilding it.
     */
    val cacheList = mutableListOf<DevicesManagerItem>()

    fun queryDevicesList () {
        val list = mutableListOf<DevicesManagerItem>()
        if (cacheList.isEmpty()) {
            list.add(DevicesManagerItem("iphone xxx", "iphone12", 1639963744000))
            list.add(DevicesManagerItem("vivo xxx", "vivo", 1639965744000))
            list.add(DevicesManagerItem("xiaomi xxx", "xiaomi", 1639967744000))

            cacheList.addAll(list)
        } else {
            list.addAll(cacheList)
        }

        // A new list is posted each time, so observers never receive cacheList itself.
        devicesList.postValue(list)
    }

}
