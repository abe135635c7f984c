/*
 * Loads pages of login history and posts them for display grouped by day. queryHistoryList fetches
 * each page in viewModelScope. handleLogList formats every record and leaves loginTime only on the
 * first record of each day, adding each record to cacheList. A first page goes to historyList and
 * later pages go to moreHistoryList.
 */
package com.dz.app.main.service.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.LoginHistoryItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.velvono.util.DateTimeUtils
import kotlinx.coroutines.launch

class LoginHistoryViewModel : ViewModel() {

    val historyList = MutableLiveData<List<LoginHistoryItem>>()

    val moreHistoryList = MutableLiveData<List<LoginHistoryItem>>()

    /**
     * Holds every record handled since the last first-page load. Its last date lets day grouping
     * carry over from one page to the next.
     */
    val cacheList = mutableListOf<LoginHistoryItem>()
    private val apiService = RetrofitBuilder.apiService


    private fun handleLogList(originList: List<LoginHistoryItem>):List<LoginHistoryItem>{
        // If a new page starts on the same day as the last cached record, its first record also
        // has loginTime blanked.
        var tempDate = if (cacheList.isNotEmpty()) cacheList.last().date else ""
        val list = mutableListOf<LoginHistoryItem>()
        originList.forEach { serverItem ->
            val item = serverItem.apply {
                time = DateTimeUtils.formatDate(this.loginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
                date = DateTimeUtils.formatDate(this.loginTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd")
                // 同一天的记录只在第一条保留登录时间
                if(date.isNotEmpty()){
                    if(tempDate != date){
                        tempDate = date
                    }else{
                        // For example, with two records in a row on the same day, the first keeps
                        // loginTime and the second gets an empty string. A record whose formatted
                        // date is empty is left alone.
                        this.loginTime = ""
                    }
                }
            }
            list.add(item)
            cacheList.add(item)
        }
        return list
    }


    //查询登录日志，lastId 为 -1 时重新加载第一页
    fun queryHistoryList(
        lastId: Int = -1,
        pageSize: Int = 20,
        accountType: Int = 0
    ) {
        if (lastId == -1) {
            // This clear runs before the launch, so the new first page starts grouping with no
            // earlier date.
            cacheList.clear()
        }
        viewModelScope.launch {
            val handleList = apiService.getLoginHistoryList(lastId,pageSize,accountType).let {list->
                if(list.isSuccessful()) list.data else listOf()
            }.let { originList->
                handleLogList(originList)
            }
            // A failed response still posts an empty list here.
            if (lastId == -1)
                historyList.postValue(handleList)
            else
                moreHistoryList.postValue(handleList)
        }
    }
}
