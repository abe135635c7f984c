/*
 * Runs app startup: it chooses a server, fetches the static app configuration, the splash images
 * and the version check, and reports each result through LiveData. getAppConfig starts two paths
 * at once: checkIpLocate probes a main and a backup address in the background, while a coroutine
 * asks the current apiService for the config. The two paths share connectStatus, isGettingLocate
 * and backupIpList, and the locate path waits until the direct request has left CONNECTING. If the
 * direct request failed, the locate path switches to the located address or walks a list of backup
 * servers, and the outcome of that switch is what posts isConfigFetched.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.entity.AppConfigItem
import com.dz.app.entity.Area
import com.dz.app.entity.LocateConfig
import com.dz.app.entity.VersionItem
import com.dz.app.main.launcher.LauncherHandler
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserApi
import com.dz.app.manager.AppManager
import com.dz.app.manager.ServerManager
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.dz.common.DzEvent
import com.dz.common.checkUrl
import com.dz.common.dpi2Magnification
import com.dz.common.saveItem
import com.velvono.util.FileUtils
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LauncherViewModel: ViewModel() {
    /**
     * Holds only the last coroutine started by getAppConfig, getStartupPicture or requestVersion,
     * because each of them overwrites it. cancelUnFinishJob can therefore cancel only that last
     * one.
     */
    private var job: Job? = null
    val startupPicture = MutableLiveData<Result<LauncherHandler.SplashIcon>>()
    val versionResult = MutableLiveData<Result<VersionItem>>()
    /**
     * Posts true once a config with a non-empty h5 has been applied, and false when every route
     * has failed. Several paths can post it, each at most once per attempt.
     */
    val isConfigFetched = MutableLiveData<Boolean>()
    /**
     * One-shot event posted by changeServer after apiService has been rebuilt against a new base
     * address.
     */
    val isServerChanged = MutableLiveData<DzEvent<Boolean>>()
    private var apiService = RetrofitBuilder.getApiService()
    /**
     * Goes up by one each time both direct config requests fail. It is reset to 0 on success and
     * when getAppConfig is called with isRetry.
     */
    var failedCount = 0 //请求失败次数

    /**
     * Written by the direct request (SUCCESS/FAILED) and read by the locate coroutine, which polls
     * it to decide what to do after locating.
     */
    private var connectStatus = ConnectStatus.IDLE //连接服务器结果

    enum class ConnectStatus {
        IDLE,//默认
        CONNECTING, //连接中
        FAILED, //连接失败
        SUCCESS //连接成功
    }

    /**
     * 获取静态资源配置
     */
    fun getAppConfig(areaType: String? = AppManager.getUserAreaType(), isRetry: Boolean = false) {
        // A retry forgets the previous outcome, so the locate path below runs again.
        if (isRetry) {
            failedCount = 0
            connectStatus = ConnectStatus.IDLE
        }
        // Locating starts only from IDLE. A second call made while CONNECTING or after a result
        // skips it and only repeats the direct request.
        if (connectStatus == ConnectStatus.IDLE) {
            connectStatus = ConnectStatus.CONNECTING
            // The callback is used only when the direct request failed and the located server is
            // not the CN-from-backup case. It moves the app to that address.
            checkIpLocate() { areaType, ip ->
                switchServer(areaType, ip)
            }
        }

        job = viewModelScope.launch {
            // Falls back to the uniform user address when no alternate server has been set yet.
            if (AppManager.alternateServerUrl == "") {
                AppManager.alternateServerUrl = AppManager.uniformUserUrl
            }
            fun success(configItem: AppConfigItem) {
                connectStatus = ConnectStatus.SUCCESS
                failedCount = 0
                LogUtils.DEBUG.e(
                    "net_locate",
                    "服务器连接成功=>>connectStatus=${connectStatus}[${UniformUserApi.BASE_URL}]"
                )
                LogUtils.DEBUG.e(
                    "net_locate",
                    "getAppConfig=>>获取配置成功=[h5=${configItem.h5}]"
                )
                updateAppConfig(configItem)
                isConfigFetched.postValue(true)
            }

            // When locating is still running or backups are queued, this only records the failure.
            // In that case the locate or backup path posts the final isConfigFetched value.
            fun errorWork(areaType: String?) {
                failedCount++
                connectStatus = ConnectStatus.FAILED
                LogUtils.DEBUG.e(
                    "net_locate",
                    "服务器连接失败=>>[${UniformUserApi.BASE_URL}, failedCount=$failedCount, areaType=$areaType, connectStatus=${connectStatus}]"
                )
                if (isGettingLocate || backupIpList.isNotEmpty()) return
                LogUtils.DEBUG.e("net_locate", "4==>>isConfigFetched.postValue(false)")
                isConfigFetched.postValue(false)
            }

            // With no area type cached there is nothing to request. After 500 ms the status
            // becomes FAILED, so checkIpLocate, once it has an area, takes its FAILED branch and
            // switches server itself.
            if (areaType == null) {
                delay(500L)
                connectStatus = ConnectStatus.FAILED
                LogUtils.DEBUG.e(
                    "net_locate",
                    "没有缓存，需要等待定位结果返回=>>connectStatus=${connectStatus}"
                )
                return@launch
            }

            // 第一次请求
            var response = apiService.getAppConfig(areaType = areaType)
            // A response counts as usable only if it succeeded, has data and carries a non-empty
            // h5 URL. The retry and connectBackupServer use the same test.
            if (response.isSuccessful && response.data != null && !TextUtils.isEmpty(response.data?.h5)) {
               success(response.data!!)
                return@launch
            }
            // One retry after 200 ms. Two failures in a row mark the connection as failed.
            delay(200L)

            // 第二次重试
            response = apiService.getAppConfig(areaType = areaType)
            if (response.isSuccessful && response.data != null && !TextUtils.isEmpty(response.data?.h5)) {
                success(response.data!!)
                return@launch
            }

            errorWork(areaType)
        }
    }

    /**
     * 保存下载的安装包版本号
     */
    fun saveDownloadApkVersion(context: Context) {
        // Does nothing until a version response with data has arrived.
        versionResult.value?.data?.let {
            PreferencesUtils.putString(
                context,
                "sp_config",
                "download_version",
                it.versionNumber
            )
        }
    }

    /**
     * 获取开屏图片配合
     */
    fun getStartupPicture() {
        job = viewModelScope.launch {

            val response = apiService.queryStartupPictures()
            // A status of 1 means the splash configuration is valid. Anything else, or a failed
            // call, posts code 100.
            if (response.isSuccessful && response.data.status == 1) {//启动页图标返回成功
                val iconList = arrayListOf<LauncherHandler.SplashIconItem>()
                // Keeps only images whose equipment is android (any case) and whose magnification
                // equals the device's dpi2Magnification value. Each kept image is paired with its
                // module's link.
                response.data.modules?.forEach {
                    it.images?.forEach { image ->
                        if ("android".equals(image.equipment, true) && dpi2Magnification() == image.magnification) {
                            iconList.add(
                                LauncherHandler.SplashIconItem(
                                    image.id,
                                    image.imageUrl,
                                    it.addressLink))
                        }
                    }
                }
                if (iconList.isNotEmpty()) {
                    val iconSize = iconList.size
                    val residenceTime = response.data.residenceTime
                    // Shares the residence time evenly across the icons. For example, a residence
                    // time of 3 with 2 icons gives 3 * 1000 / 2 = 1500 ms per icon.
                    val interval = (residenceTime * 1000 / iconSize).toLong()

                    val splashIcon = LauncherHandler.SplashIcon().apply {
                        // The type is taken from the first icon's file suffix with every dot
                        // removed. All icons are assumed to share it.
                        iconType = FileUtils.getFileNameSuffix(iconList[0].imageUrl).replace(".", "")
                        this.interval = interval
                        switchType = response.data.switchMode
                        icons = iconList
                    }
                    startupPicture.postValue(Result<LauncherHandler.SplashIcon>().apply {
                        code = 0
                        data = splashIcon
                    })
                } else {
                    // Code 100 also covers a valid response that has no matching image for this
                    // device.
                    startupPicture.postValue(Result<LauncherHandler.SplashIcon>().apply { code = 100 })
                }
            } else {
                startupPicture.postValue(Result<LauncherHandler.SplashIcon>().apply { code = 100 })
            }
        }
        // Runs alongside the splash request, not after it.
        if (AppManager.isReqEncrypt) getEncryptToken()
    }

    fun requestVersion(currentVersion: String = "") {
        job = viewModelScope.launch {

            val response = apiService.queryVersion(currentVersion)
            // isNewVersion is set by comparing the caller's version with the server's
            // versionNumber. The response is posted either way, so observers see failures too.
            if (response.isSuccessful) {
                response.data?.let { it.isNewVersion = AppUtil.bVerGoUp(currentVersion, it.versionNumber) }
            }
            versionResult.postValue(response)
        }
    }

    /**
     * True from the start of checkIpLocate until it finishes, and errorWork reads it to stay
     * silent meanwhile. It is written from a GlobalScope coroutine.
     */
    private var isGettingLocate = false //正在定位，默认不是

    /**
     * 定位获取主备ip
     */
    private fun checkIpLocate(updateUrlEvent: ((areaType: String, ip: String)->Unit)? = null) {
        // Runs in GlobalScope, so it keeps going even after the ViewModel is cleared.
        GlobalScope.launch {
            val ip = ServerManager.serverPath
            val backupIp = ServerManager.alternateServerPath
            // Each locate service is built with a 3000 ms value.
            val localeApi = RetrofitBuilder.createService(ip, 3000L)
            val localeBackupApi = RetrofitBuilder.createService(backupIp, 3000L)
            val locatePath = "platform/api/ipArea/queryIpArea"
            var main: LocateConfig? = null
            var backup: LocateConfig? = null
            var mainTime = 0L
            var backupTime = 0L
            // Starting at 3000 makes the first loop test pass. After each round it holds the
            // faster probe time, capped at 3000.
            var startTime = 3000L
            var rounds = 0
            isGettingLocate = true
            //超时或者成功中断
            while (startTime == 3000L && connectStatus != ConnectStatus.SUCCESS && rounds++ < MAX_ERROR_COUNT) {
                //超时3秒
                //请求主地址
                mainTime = System.currentTimeMillis()
                // The async block is awaited at once, so the main probe finishes before the backup
                // probe starts. Each probe's time therefore measures that request alone.
                var mainDeferred = async {
                    return@async localeApi.getIpLocate(ip + locatePath)
                }

                var body = mainDeferred.await()
                if (body.isSuccessful && body.data != null) {
                    main = body.data
                    LogUtils.DEBUG.e("net_locate", "cnLocateConfig=[${main?.areaType}]")
                }
                // The elapsed time is stored on the result. If this round failed, main still holds
                // an earlier round's result, and that result gets this round's time.
                mainTime = System.currentTimeMillis() - mainTime
                main?.reqTime = mainTime
                LogUtils.DEBUG.e("net_locate", "cnTime=$mainTime")
                //请求备用地址
                backupTime = System.currentTimeMillis()
                var backupDeferred = async {
                    return@async localeBackupApi.getIpLocate(backupIp + locatePath)
                }
                body = backupDeferred.await()
                if (body.isSuccessful && body.data != null) {
                    backup = body.data
                    LogUtils.DEBUG.e("net_locate", "hkLocateConfig=[${backup?.areaType}]")
                }
                backupTime = System.currentTimeMillis() - backupTime
                backup?.reqTime = backupTime
                LogUtils.DEBUG.e("net_locate", "hkTime=$backupTime")
                //取最低
                startTime = minOf(3000L, minOf(mainTime, backupTime))
                if (startTime == 3000L)
                    LogUtils.DEBUG.e("net_locate", "<<==获取定位超时，继续轮询==>>")
            }
            //最终判断依据
            var isCNServer = false //是否CN主挂了
            var newUrl = "" //存放新地址
            var areaType: String? = null //存放新地址的区域
            // The cases below are checked in order: neither probe answered; only the backup
            // answered; only the main answered; the main reported CN; otherwise the backup is
            // used.
            var isUpdateUrl = backup != null || main != null
            if (!isUpdateUrl) {//都失败了
                newUrl = ""
            } else if (main == null) {
                // isCNServer is set only in this branch: the main probe failed, but the backup
                // still reported the CN area.
                areaType = backup?.areaType?.takeIf { it != "" } ?: Area.HK.name
                isCNServer = areaType == Area.CN.name
                newUrl = backupIp
                LogUtils.DEBUG.e("net_locate", "(cnLocateConfig == null)==>>[areaType=$areaType]")
            } else if (backup == null) {
                areaType = Area.CN.name
                newUrl = ip
                LogUtils.DEBUG.e("net_locate", "(hkLocateConfig == null)==>>[areaType=$areaType]")
            } else if (main?.areaType == Area.CN.name) { //优先选CN
                areaType = main?.areaType?.takeIf { it != "" } ?: Area.CN.name
                newUrl = ip
                main!!.ip = ip
                LogUtils.DEBUG.e("net_locate", "else=>>cnLocateConfig==>>[areaType=$areaType]")
            } else { //其次选HK
                areaType = backup?.areaType?.takeIf { it != "" } ?: Area.HK.name
                newUrl = backupIp
                backup.ip = backupIp
                LogUtils.DEBUG.e("net_locate", "else=>>hkLocateConfig==>>[areaType=$areaType]")
            }
            // The located area is saved even when the direct request succeeds.
            areaType?.let {
                AppManager.updateAreaType(it)
            }

            //等待连接结果
            while (connectStatus == ConnectStatus.CONNECTING) {
                // Polls every 500 ms until the direct request in getAppConfig records SUCCESS or
                // FAILED.
                delay(500L)
                LogUtils.DEBUG.e("net_locate", "<<<<=服务器连接中，等待连接结果=>>>>")
            }

            LogUtils.DEBUG.e("net_locate", "=服务器连接结果=$connectStatus")
            LogUtils.DEBUG.e("net_locate", "=checkIpLocate结果=($areaType, $newUrl, $isCNServer)")
            // IDLE, which a concurrent retry can restore, takes the empty branch and changes
            // nothing.
            when (connectStatus) {
                ConnectStatus.FAILED -> {// 连接失败，挂备份地址
                    if (newUrl == "") {
                        LogUtils.DEBUG.e("net_locate", "2==>>isConfigFetched.postValue(false)")
                        isConfigFetched.postValue(false)
                    } else {
                        if (isCNServer) {
                            val mainIp = newUrl
                            getStaticConfig(areaType ?: Area.CN.name, newUrl, {
                                backupIpList.clear()
                                backupIpList.addAll(toIpList(it))
                                // The address just located is queued last under the HK label,
                                // after the backups read from the config's serverBakIp.
                                backupIpList.add(Area.HK.name to mainIp)
                                connectBackupServer()
                            },{
                                LogUtils.DEBUG.e("net_locate", "1==>>isConfigFetched.postValue(false)")
                                isConfigFetched.postValue(false)
                            })
                        } else {
                            // Handled by switchServer when getAppConfig provided the callback. The
                            // area type becomes empty if none was found.
                            updateUrlEvent?.invoke(areaType.orEmpty(), newUrl)
                        }
                    }
                }
                ConnectStatus.SUCCESS -> {// 连接成功，看是否需要缓存地址
                    if (newUrl != "") {
                        // The connection works, so only the cache changes: the first backup pair
                        // from serverBakIp is stored, or the located address when it was not the
                        // CN-from-backup case.
                        if (isCNServer) {//CN主挂了，需要把备份地址存入缓存
                            getStaticConfig(areaType.orEmpty(), newUrl, {
                                toIpList(it).firstOrNull()?.let { ip ->
                                    LogUtils.DEBUG.e("net_locate", "=CN主挂了，需要把备份地址存入缓存=[${ip.first}, ${ip.second}]")
                                    saveLocateConfig(BUtils.getApp(), ip.second, ip.first)
                                }
                            }, {})
                        } else { //CN或者HK主地址是好的
                            LogUtils.DEBUG.e("net_locate", "=CN/HK主地址是好的=>>覆盖缓存[${areaType}, ${newUrl}]")
                            saveLocateConfig(BUtils.getApp(), common = newUrl, areaType = areaType.orEmpty())
                        }
                    }
                }
                else -> {}
            }
            // Cleared even when the last step was only launched, so errorWork may post again from
            // here on.
            isGettingLocate = false//正在定位请求结束
        }
    }
    /**
     * Pairs of (area label, normalised URL), used front to back by connectBackupServer. It is
     * cleared by any successful switch.
     */
    private val backupIpList = mutableListOf<Pair<String,String>>()//备份列表

    /**
     * Fetches the config from newUrl through a service built with a 10000 ms value. Unlike
     * getAppConfig, it treats any non-null data as success without checking h5.
     */
    private suspend fun getStaticConfig(areaType: String, newUrl: String, function: (AppConfigItem)->Unit, onFailed: () -> Unit, isRetry: Boolean = false) {
        val service = RetrofitBuilder.createService(newUrl.checkUrl(true), 10000L)
        // 第一次请求
        var response = service.getAppConfig(areaType = areaType)
        if (response.isSuccessful && response.data != null) {
            function(response.data!!)//拿去更新地址和接口
            return //请求成功
        }
        // Without isRetry a single failure ends the attempt. switchServer passes true, and the
        // CN-backup path does not.
        if (!isRetry) {
            onFailed() //请求失败
            return //请求结束
        }
        delay(200L)
        // 第二次请求
        response = service.getAppConfig(areaType = areaType)
        if (response.isSuccessful && response.data != null) {
            function(response.data!!)//拿去更新地址和接口
        } else {
            onFailed()
        }
    }

    /**
     * 保存定位结果
     */
    private fun saveLocateConfig(context: Context, common: String, areaType: String) {
        // Stored under "service_path", where later launches can read the cached server.
        val locateConfig = LocateConfig().apply { ip = common; this.areaType = areaType }
        context.saveItem(key = "service_path", obj = locateConfig)
    }

    /**
     * 处理ip
     */
    private fun toIpList(configItem: AppConfigItem): List<Pair<String,String>> {
        val result = mutableListOf<Pair<String,String>>()
        // serverBakIp is a comma-separated list of "url|area" entries. For example, "A|HK,B"
        // yields only (HK, checkUrl(A)), because B has no "|" and is skipped. Parts after the
        // second are ignored.
        configItem.serverBakIp?.split(",")?.forEach {
            val pairs = it.split("|")
            if (pairs.size > 1)
                result.add(pairs[1] to pairs[0].let { itt-> itt.checkUrl(true) })
        }
        return result
    }

    /**
     * 保存静态地址
     */
    private fun updateAppConfig(configItem: AppConfigItem) {
        // Copies the config into AppManager, passing h5 through transferH5Url, and persists the
        // whole item under "app_config".
        AppManager.h5Url = AppManager.transferH5Url(configItem.h5)
        AppManager.openAccUrl = configItem.open
        AppManager.eddaUrl = configItem.edda
        AppManager.fundUrl = configItem.fundUrl
        AppManager.ipoUrl = configItem.ipo
        AppManager.netHallUrl = configItem.netHall
        AppManager.checkOpenUrl = configItem.checkOpen
        BUtils.getApp().saveItem(key = "app_config", obj = configItem)
    }


    /**
     * 更换服务器
     */
    private fun changeServer(ip: String) {
        // Ensures exactly one trailing slash when the address ends with at most one, so "x" and
        // "x/" both become "x/".
        AppManager.alternateServerUrl = ip.removeSuffix("/") + '/'
        LogUtils.DEBUG.e("net_locate", "修改服务器地址=>>>>${AppManager.alternateServerUrl}")
        // updateUrl comes first so that the apiService fetched next is built for the new address.
        // Later calls in this ViewModel use it.
        RetrofitBuilder.updateUrl()// 刷新接口
        apiService = RetrofitBuilder.getApiService() // 刷新接口
        isServerChanged.postValue(DzEvent(true)) //更换服务器事件
    }

    /**
     * Tries the queued backup servers in order and stops at the first one that returns a config
     * with a non-empty h5.
     */
    private fun connectBackupServer() {
        //读取主备列表
        viewModelScope.launch {
            // Each entry is removed before it is tried. The loop ends when the list empties,
            // either because every entry was used or because a success cleared it. The Boolean
            // from connect is not read.
            suspend fun ipListFor(function: suspend (areaType: String, ip: String) -> Boolean) {
                // 依次取出列表中的地址
                while (backupIpList.isNotEmpty()) {
                    val pair = backupIpList.removeAt(0)
                    function(pair.first, pair.second)
                    if (backupIpList.isEmpty()) { return }
                }
            }
            // Each address gets two attempts 200 ms apart. On success it clears the queue, caches
            // the address, switches to it, applies the config and posts true.
            suspend fun connect(areaType: String, ip: String) = run {
                // 主备ip赋值
                val serviceLocate = RetrofitBuilder.createService(ip.checkUrl(true), 10000L)
                // 获取配置
                val response = serviceLocate.getAppConfig(areaType = areaType)
                val body = response.data
                if (response.isSuccessful && body != null && !TextUtils.isEmpty(body.h5)) {
                    // 持久化更新IP
                    backupIpList.clear()
                    LogUtils.DEBUG.e(
                        "net_locate",
                        "connectBackupServer=>>覆盖缓存地址=[$areaType, $ip]"
                    )
                    saveLocateConfig(BUtils.getApp(), common = ip, areaType = areaType)
                    LogUtils.DEBUG.e("net_locate", "connectBackupServer=>>获取配置成功=[h5=${body.h5}]")
                    changeServer(ip)
                    updateAppConfig(body)
                    isConfigFetched.postValue(true)
                    return@run true
                } else { //第二次重试
                    delay(200L)
                    // 获取配置
                    val response2 = serviceLocate.getAppConfig(areaType = areaType)
                    val body2 = response2.data

                    if (response2.isSuccessful && body2 != null && !TextUtils.isEmpty(body2.h5)) {
                        // 持久化更新IP
                        backupIpList.clear()
                        LogUtils.DEBUG.e(
                            "net_locate",
                            "connectBackupServer=>>覆盖缓存地址=[$areaType, $ip]"
                        )
                        saveLocateConfig(BUtils.getApp(), common = ip, areaType = areaType)
                        LogUtils.DEBUG.e("net_locate", "connectBackupServer=>>获取配置成功=[h5=${body2.h5}]")
                        changeServer(ip)
                        updateAppConfig(body2)
                        isConfigFetched.postValue(true)
                        return@run true
                    } else if (backupIpList.isEmpty()) {
                        LogUtils.DEBUG.e("net_locate", "3==>>isConfigFetched.postValue(false)")
                        isConfigFetched.postValue(false)
                    }
                }
                // Reached on failure. The success paths return true earlier.
                return@run false
            }

            ipListFor { areaType, newUrl ->
                connect(areaType, newUrl)
            }

        }

    }

    /**
     * Moves the app to the located server, with one retry through getStaticConfig. Data with an
     * empty h5 counts as failure here.
     */
    private fun switchServer(areaType: String, newUrl: String) {
        viewModelScope.launch {
            getStaticConfig(areaType, newUrl, { configItem ->
                if (!TextUtils.isEmpty(configItem.h5)) {
                    LogUtils.DEBUG.e(
                        "net_locate",
                        "switchServer=>>覆盖缓存地址=[$areaType, $newUrl]"
                    )
                    saveLocateConfig(BUtils.getApp(), common = newUrl, areaType = areaType)
                    LogUtils.DEBUG.e(
                        "net_locate",
                        "switchServer=>>获取配置成功=[h5=${configItem.h5}]"
                    )
                    changeServer(newUrl)
                    backupIpList.clear()
                    updateAppConfig(configItem) // 更新静态配置
                    isConfigFetched.postValue(true)
                } else {
                    // A response with data but no h5 is reported as a failure, without trying
                    // again.
                    LogUtils.DEBUG.e("net_locate", "5==>>isConfigFetched.postValue(false)")
                    isConfigFetched.postValue(false)
                }
            }, { // 失败
                LogUtils.DEBUG.e("net_locate", "6==>>isConfigFetched.postValue(false)")
                isConfigFetched.postValue(false)
            }, true)
        }
    }

    /**
     * 请求加密Token
     */
    private fun getEncryptToken() {
        // The token response is not used here.
        viewModelScope.launch {
            apiService.getEncryptToken()
        }
    }

    /**
     * 取消正在执行的任务
     */
    fun cancelUnFinishJob() {
        // Only the latest job is cancelled. The locate coroutine and the other launches are left
        // running.
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

    companion object {
        /**
         * Caps the number of locate probing rounds in checkIpLocate.
         */
        private const val MAX_ERROR_COUNT = 3
        private const val LOCATE_TIMEOUT: Long = 3 * 1000
    }
}
