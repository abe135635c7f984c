/*
 * Builds the fixed app settings from string resources and hard-coded flags. Each read of
 * appSetting takes the application context, initializes AppConfig, reads the main and alternate
 * server URLs and the trade route from resources, and returns a new AppSetting.
 */
package com.dz

import android.content.Context
import com.galrera.R
import com.dz.app.manager.AppConfig
import com.dz.app.manager.AppFlavor
import com.dz.app.manager.AppSetting
import com.dz.common.BUtils

object SimpleConfig {

    /**
     * 获取多服务器配置
     */
    private fun getUrlPair(c: Context): Pair<String, String> {
        // The first element is the main server and the second is the alternate; appSetting unpacks
        // them in that order.
        val mainUrl = c.getString(R.string.release_base_server)
        val altUrl = c.getString(R.string.release_alt_server)
        return Pair(mainUrl, altUrl)
    }

    /**
     * This is a computed property with no backing field, so every read calls AppConfig.initConfig
     * again and creates a new AppSetting instead of returning a cached one.
     */
    val appSetting: AppSetting
        get() {
            val context = BUtils.getApp()
            AppConfig.initConfig(context)
            val urlPair = getUrlPair(context)
            val releaseUrl = urlPair.first
            val altUrl = urlPair.second
            val urlRegister = context.getString(R.string.trade_route)
            // The mutable list holds one entry and is passed on as requiredFields.
            val fields = mutableListOf("FUND")
            // Passwords must be 6 to 8 characters and contain a number, with no upper- or
            // lower-case rule. hasFundTab = true is the flag MainMenuSource checks to choose its
            // five-tab layout.
            return AppSetting(
                AppFlavor.BASELINE,
                releaseUrl,
                altUrl,
                urlRegister,
                hasFundTab = true,
                loginByPwd = false,
                hasChangeLang = false,
                hasMultiLang = false,
                hasAutoLogin = false,
                pwdMinLength = 6,
                pwdMaxLength = 8,
                pwdUpperCasePolicy = false,
                pwdLowerCasePolicy = false,
                pwdNumberPolicy = true,
                allowGuest = false,
                tradeUserEnable = false,
                h5Root = true,
                forbidRootPhone = false,
                noScreenShot = true,
                requireLanguageSelection = false,
                multiServerV2 = true,
                startupActiveThirdLogin = false,
                canQuoteLogin = true,
                requiredFields = fields,
                allReadNews = true,
                supportDarkMode = true,
                isDarkMode = false,
                useNewLogin = true,
                lockDuration = 5,
                activeThirdLogin = false,
            )
        }
}
