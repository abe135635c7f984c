/*
 * Sets up the application in a fixed order. It reads the server environment, sets the default
 * device token, and passes SimpleConfig.appSetting to AppManager. It then starts Bugly with an id
 * chosen from the server type, and only after that runs the parent init.
 */
package com.galrera.app

import com.dz.SimpleConfig
import com.dz.app.base.APIConfig
import com.dz.app.base.SimpleApplication
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.ServerManager
import com.tencent.bugly.Bugly
import java.util.Locale

private const val DEFAULT_BUGLY_ID = "YOUR_BUGLY_APP_ID"
private const val DEBUG_BUGLY_ID = "YOUR_DEBUG_BUGLY_APP_ID"

class CsciApplication : SimpleApplication() {
    override fun init() {
        // This runs first because ServerManager.SERVER, which the id choice below reads, comes
        // from this call.
        ServerManager.readServerEnv(this)
        GlobalConfig.setDefaultDeviceToken(this)
        AppManager.initApp(SimpleConfig.appSetting)

        // DEV and TEST use the debug id, and UAT uses the default id. RELEASE uses the debug id
        // only when APIConfig.isDebugType() is true.
        val buglyId = when (ServerManager.SERVER) {
            ServerManager.ServerType.DEV, ServerManager.ServerType.TEST -> DEBUG_BUGLY_ID
            ServerManager.ServerType.UAT -> DEFAULT_BUGLY_ID
            ServerManager.ServerType.RELEASE -> if (APIConfig.isDebugType()) {
                DEBUG_BUGLY_ID
            } else {
                DEFAULT_BUGLY_ID
            }
        }
        Bugly.init(this, buglyId, false)
        // The literal "csci" never equals "google", so the channel is always "official".
        Bugly.setAppChannel(
            this, if ("csci".lowercase(Locale.ROOT) == "google") {
                "google"
            } else {
                "official"
            }
        )
        super.init()
    }
}
