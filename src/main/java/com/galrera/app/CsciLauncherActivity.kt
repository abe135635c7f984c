/*
 * Launcher activity that fixes the version string and the flavor name for this build, and records
 * the theme region and the version during view setup.
 */
package com.galrera.app

import com.dz.app.main.launcher.LauncherActivity
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.dz.common.saveItem

class CsciLauncherActivity : LauncherActivity() {

    override fun getVersion(): String {
        return "1.0.9"
    }

    override fun getAppFlavor(): String {
        return "csci"
    }


    /**
     * The parent initView runs first. Then GlobalConfig.isTW is set from the theme, and the value
     * of getVersion is stored under "APP_VERSION"/"app_version".
     */
    override fun initView() {
        super.initView()
        GlobalConfig.isTW = ThemeUtil.isTW(this)
        //应用版本
        saveItem("APP_VERSION", "app_version", getVersion())
    }
}
