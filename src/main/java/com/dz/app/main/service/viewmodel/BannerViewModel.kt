/*
 * Fetches notices from the server, splits them into a queue of popup dialogs and one status-bar
 * marquee, and remembers per account which dialogs the user has closed. init loads the read record
 * for the current account and should run before requestBannerList, because read filtering uses
 * that record; checkChangeAccount runs both when the account has changed. showNextBanner hands
 * dialogs out one at a time through popupBanner. closeBanner records a closed dialog and moves the
 * queue on, or hides the marquee.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.base.APIConfig
import com.dz.app.entity.BannerItem
import com.dz.app.entity.BannerType
import com.dz.app.entity.Frequency
import com.dz.app.entity.NewStockItem
import com.dz.app.entity.ReadBannerItem
import com.dz.app.entity.ShowType
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.manager.AppManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import kotlinx.coroutines.launch

class BannerViewModel : ViewModel() {

    private val READ_DIALOG_BANNER = "_read_banner_dialog" //弹窗类型公告
    private val READ_STATUS_BANNER = "_read_banner_status" //状态栏类型公告

    /**
     * Read record for dialog banners of the current account, loaded by init; while null, no banner
     * counts as read.
     */
    private var readBannerImpl: ReadBannerItem? = null //保存已读的公告

    val popupBanner = MutableLiveData<BannerItem>() //弹窗类型公告

    val marqueeBanner = MutableLiveData<BannerItem>() //状态栏类型公告

    /**
     * Queue of dialog banners still to show, head first, filled by requestBannerList and drained
     * by showNextBanner.
     */
    private val bannerList = arrayListOf<BannerItem>()

    //点X关闭
    private val isMarqueeClose = MutableLiveData<Boolean>(false)
    /**
     * Account whose read record is loaded; it prefixes every storage key and is compared by
     * checkChangeAccount.
     */
    private var account = ""

    private val apiService = RetrofitBuilder.getApiService()

    /**
     * Only dialog-type banners can count as read: one is read if its id sits in any of the day,
     * launch or never lists, so status-bar banners always return false.
     */
    private fun isBannerRead(banner: BannerItem): Boolean {
        val bannerId = banner.id

        val type = banner.popupType
        var isRead = false
        if (type == ShowType.DIALOG.type) {
            readBannerImpl?.let { it ->
                if (it.dayList.contains(bannerId)
                    || it.launchList.contains(bannerId)
                    || it.neverList.contains(bannerId)

                ) isRead = true
            }
        }
        return isRead
    }

    private fun saveReadBanner(context: Context, bannerKey: String, readBannerItem: ReadBannerItem) {
        // The key is the account followed by the suffix, so account "u1" with the dialog suffix
        // stores under "u1_read_banner_dialog".
        AccountUtil.putReadBanner(context, account + bannerKey, readBannerItem)
    }

    fun checkChangeAccount() {
        val newAccount = AccountUtil.getAccount(BUtils.getApp()) ?: APIConfig.getGuestAccount()
        if (newAccount != account) {
            init()
            requestBannerList()
        }
    }

    fun closeBanner(context: Context, banner: BannerItem) {
        val id = banner.id
        val type = banner.popupType

        var saveKey = ""
        var readImpl: ReadBannerItem? = null
        //公告存储：只有弹窗类型的公告记录已读id并存本地
        if (type == ShowType.DIALOG.type) {
            saveKey = READ_DIALOG_BANNER
            readImpl = readBannerImpl
        } else {
            saveKey = READ_STATUS_BANNER
        }

        // For status-bar banners readImpl stays null, so nothing is recorded or stored. A
        // frequency matching none of the three cases still saves the record, but without the id.
        readImpl?.let {
            if (banner.popupFrequency == Frequency.ONCE_A_DAY.type) {
                it.dayList.add(id)
            } else if (banner.popupFrequency == Frequency.EVERY_LAUNCH.type) {
                it.launchList.add(id)
            } else if (banner.popupFrequency == Frequency.ONCE_EVER.type) {
                it.neverList.add(id)
            }
            saveReadBanner(context, saveKey, it)
        }

        // Closing a dialog shows the next queued one, while closing the marquee sets a flag that
        // keeps later requests from posting a marquee.
        if (banner.popupType == ShowType.DIALOG.type) {
            showNextBanner()
        } else if (banner.popupType == ShowType.STATUS_BAR.type) {
            isMarqueeClose.value = true
        }
    }

    fun init() {
        val app = BUtils.getApp()
        account = AccountUtil.getAccount(app) ?: APIConfig.getGuestAccount()
        readBannerImpl = AccountUtil.getReadBanner(app, account + READ_DIALOG_BANNER) ?:
        ReadBannerItem()

        readBannerImpl?.let {
            // The launch list lives only until the next init, so banners closed with every-launch
            // frequency show again after init.
            it.launchList.clear()

            //更新日期，然后删除每天弹一次的公告
            val sysDate = DateTimeUtils.getDateTime()
            // When the stored date differs from today, the date is updated and the day list
            // emptied, so once-a-day banners come back.
            if (sysDate != it.date) {
                it.date = sysDate
                it.dayList.clear()
            }
        }
    }

    fun showNextBanner() {
        // An empty queue posts null, which tells observers there is nothing more to show.
        if (bannerList.isNotEmpty()) {
            val item = bannerList.removeAt(0)
            popupBanner.postValue(item)
        } else {
            popupBanner.postValue(null)
        }
    }

    fun requestBannerList(){
        viewModelScope.launch {
            val result = apiService.queryNotice()
            if (result.isSuccessful()) {
                // An empty result returns early, leaving the existing queue and marquee untouched.
                if (result.data.isEmpty()) {
                    AppManager.isBannerReq = true
                    return@launch
                }

                val dialogList = arrayListOf<BannerItem>()
                val marqueeList = arrayListOf<BannerItem>()

                result.data.forEach { banner ->
                    if (banner.terminal == 0 || banner.terminal == 2) {
                        // A banner with a null showType is skipped. Each show type gets its own
                        // copy with popupType set, so one banner can land in both lists.
                        banner.showType?.forEach { type ->
                            if (type == ShowType.STATUS_BAR.type) {
                                val item = banner.copy()
                                item.popupType = type
                                if (!isBannerRead(item)) {
                                    marqueeList.add(item)
                                }
                            } else if (type == ShowType.DIALOG.type) {
                                val item = banner.copy()
                                // A subscription-hint whose obj is a map is converted through JSON
                                // into a NewStockItem. If that item's type is 1, the banner
                                // becomes an image popup using its image.
                                if (item.type == BannerType.SUBSCRIPTION_HINT.type) {
                                    if (item.obj is Map<*, *>) {
                                        val obj =
                                            JsonUtil.jsonToBean(JsonUtil.beanToJson(item.obj),
                                                NewStockItem::class.java)
                                        if (obj != null && obj.type == 1) {
                                            item.picUrl = obj.image
                                            item.type = BannerType.IMAGE.type //替换为图片弹窗
                                        }
                                    }
                                }
                                item.popupType = type
                                if (!isBannerRead(item)) {
                                    dialogList.add(item)
                                }
                            }
                        }
                    }
                }

                // The queue is replaced, not appended, and dialogs are ordered by their type
                // value.
                bannerList.clear()
                bannerList.addAll(dialogList.sortedBy {
                    it.type
                })

                if (marqueeList.isNotEmpty() && isMarqueeClose.value == false) {
                    val item = if (AppManager.appSetting.isStatusBannerClickEnable) {
                        marqueeList[0]
                    } else {
                        marqueeList[0].copy().also {
                            // Unless clicking is enabled, all marquee texts are joined into a copy
                            // of the first with eight spaces between them: "A", "B", "C" become "A
                            // B        C".
                            val size = marqueeList.size - 1
                            var content = ""
                            marqueeList.forEachIndexed { index, banner ->
                                content += banner.content
                                if (index < size) {
                                    content += "        "
                                }
                            }

                            it.content = content
                        }
                    }

                    marqueeBanner.postValue(item)
                } else {
                    marqueeBanner.postValue(null)
                }

                if (AppManager.isBannerReq) {
                    showNextBanner()
                }
            }
            AppManager.isBannerReq = true
        }
    }
}
