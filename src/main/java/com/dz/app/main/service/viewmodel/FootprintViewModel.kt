/*
 * Loads footprint entries from AppManager, clears each entry's isCheck flag and posts the list to
 * footprintList; submitEdit deletes through AppManager with the given Int list, then reloads so
 * observers see the result.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dz.app.entity.FootprintItem
import com.dz.app.manager.AppManager

class FootprintViewModel : ViewModel() {
    val footprintList = MutableLiveData<List<FootprintItem>>()
    val isEditMode = MutableLiveData(false)

    fun requestFootprintList() {
        val list = AppManager.getFootPrintList()
        list.forEach {
            it.isCheck = false
        }
        footprintList.postValue(list)
    }

    fun submitEdit(list: List<Int>) {
        AppManager.deleteFootprint(list)
        requestFootprintList()
    }

}
