/*
 * Picks which backend environment the app talks to and derives the base URLs and a UUID suffix
 * from that choice. SERVER starts from the build type. In pre and debug builds, readServerEnv can
 * replace it with a saved choice, and that only affects reads made after the call.
 * bindSwitchServer opens a hidden picker on a view, and switchServerEnv stores the pick for the
 * next start while clearing the cached service_path. saveServerPath returns the cached located
 * address and also pushes its area type into AppManager.
 */
package com.dz.app.manager

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.dz.app.base.APIConfig
import com.dz.app.entity.Area
import com.dz.app.entity.LocateConfig
import com.dz.common.BUtils
import com.dz.common.bindDropDown
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils
import org.jetbrains.anko.toast

object ServerManager {
    enum class ServerType {
        DEV,
        TEST,
        UAT,
        RELEASE
    }

    /**
     * Build type "uat" maps to UAT, and "pre" or "debug" map to TEST. Any other value, unknown
     * ones included, maps to RELEASE. DEV can only be set through readServerEnv, since the setter
     * is private.
     */
    var SERVER =
        when (APIConfig.getBuildType()) {
            "uat" -> ServerType.UAT
            "pre", "debug" -> ServerType.TEST
            else -> ServerType.RELEASE
        }
        private set

    /**
     * 备用服务器路径
     */
    val alternateServerPath: String
        get() = when (SERVER) {
            // RELEASE reads the URL from app settings on every access, while the other
            // environments return fixed literals.
            ServerType.RELEASE -> AppManager.getAppSetting().alternateUrl
            ServerType.TEST -> "http://10.10.11.79:6002/"
            ServerType.UAT -> "http://203.0.113.2:6002/"
            ServerType.DEV -> "http://203.0.113.1:56002/"
        }


    /**
     * Returns null when nothing is cached. Every non-null read also calls
     * AppManager.updateAreaType, so reading this property has a side effect.
     */
    val saveServerPath: String?
        get() {
            val appLocateConfig = BUtils.getApp().getSaveItemJson(key = "service_path")
            if (!TextUtils.isEmpty(appLocateConfig)) {
                val config = JsonUtil.jsonToBean(appLocateConfig, LocateConfig::class.java)
                LogUtils.DEBUG.e(
                    "net_locate",
                    "origin==>>getSaveServerPath====[" + config.areaType + ", " + config.ip + "]"
                )
                var type = config.areaType
                // A cached ip equal to the UAT alternate path literal forces area HK, whatever
                // areaType was stored.
                if (config.ip == "http://203.0.113.2:6002/") {
                    type = Area.HK.name
                }
                LogUtils.DEBUG.e("net_locate", "getSaveServerPath====[$type, " + config.ip + "]")
                AppManager.updateAreaType(type, true)
                return config.ip
            } else {
                LogUtils.DEBUG.e("net_locate", "getSaveServerPath====null")
            }
            return null
        }


    fun View.bindSwitchServer() {
        val buildType = APIConfig.getBuildType()
        // Other build types never get a click listener from this method.
        if (buildType == "pre" || buildType == "debug") {
            // The listener captures count and never resets it. The picker opens only on exactly
            // the sixth tap, and a seventh or later tap does not reopen it.
            var count = 0

            //服务器切换
            val envList = mutableListOf(
                ServerType.DEV.name,
                ServerType.TEST.name,
                ServerType.UAT.name,
                ServerType.RELEASE.name
            )
            this.setOnClickListener {
                count++
                if (count == 6) {
                    bindDropDown(this,
                        envList, SERVER.name, Color.parseColor("#FF6C00"),
                        null, true,
                        {
                        }, {
                            if (switchServerEnv(this.context, it)) {
                                context.toast("切换成功，重启后生效")
                            } else {
                                context.toast("当前已是${it}环境")
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Returns false and writes nothing when env already equals SERVER. SERVER itself is not
     * changed here; the saved name takes effect when readServerEnv runs on the next start. env
     * must be an enum name or valueOf throws, and the picker only offers those names.
     */
    private fun switchServerEnv(context: Context, env: String): Boolean {
        val newEnv = ServerType.valueOf(env)
        if (SERVER != newEnv) {
            PreferencesUtils.putString(context, "sp_last_server", "key_last_server", env)

            //clear server path 本地缓存
            context.saveItem(key = "service_path", obj = "")
            return true
        }
        return false
    }

    /**
     * 服务器路径
     */
    val serverPath: String
        get() = when (SERVER) {
            ServerType.RELEASE -> AppManager.getAppSetting().uniformUrl
            ServerType.TEST -> "http://10.10.11.79:6002/"
            ServerType.DEV -> "http://10.10.11.47:6002/"
            ServerType.UAT -> "http://10.10.11.1:8888/"
        }

    /**
     * UUID后缀
     */
    val uUIDSuffix: String
        get() = when (SERVER) {
            ServerType.RELEASE -> "_release"
            ServerType.TEST -> "_pre"
            ServerType.DEV -> "_dev"
            ServerType.UAT -> "_uat"
        }

    /**
     * An empty saved value keeps the build-type default. A saved name is passed to valueOf, which
     * throws if it matches no enum constant.
     */
    fun readServerEnv(context: Context) {
        val buildType = APIConfig.getBuildType()
        if (buildType == "pre" || buildType == "debug") {
            //读取最后选择的服务器
            val lastServer =
                PreferencesUtils.getString(context, "sp_last_server", "key_last_server", "")
            if (lastServer != "") {
                SERVER = ServerType.valueOf(lastServer)
            }

            LogUtils.DEBUG.e("net_locate", "readServerEnv=$lastServer")
        }
    }
}
