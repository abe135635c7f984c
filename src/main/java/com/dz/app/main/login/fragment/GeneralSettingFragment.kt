/*
 * Runs the general settings screen, where the user picks simplified or traditional Chinese, a
 * light or dark theme and a font size, and can clear the app cache. initLayout shows the choices
 * stored in ThemeUtil and wires up the controls. initData loads the saved setting JSON, takes a
 * snapshot of it in oldSetting and, for non-guests, fetches the remote copy. Each change edits
 * generalSetting and goes through saveSetting, which persists the setting only when it differs
 * from oldSetting and then schedules restartTask to post a restart event on EventBus.
 * onSwitchTheme and restartPageBundle carry currentSwitchType into the relaunched page.
 */
package com.dz.app.main.login.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.GeneralSettingItem
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.SettingViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.LanguageSet
import com.dz.app.manager.Setting
import com.dz.app.manager.ThemeSet
import com.dz.app.widget.dialog.CommonDialog
import com.dz.common.AccountUtil
import com.dz.common.ThemeUtil
import com.dz.common.clearAppCache
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.velvono.app.MessageEvent
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import org.greenrobot.eventbus.EventBus

/*
  我的-设置-通用设置页面
*/
class GeneralSettingFragment : BaseFragment() {
    /*当前切换操作:1代表主题变化,2代表语言变化,3字体变化*/
    private var currentSwitchType = 0

    /*当前切换语言类型*/
    private var languageType = 0

    /*当前切换主题类型*/
    private var themeType = 0

    /**
     * Working copy of the language, theme and font choices; the select methods and the font bar
     * change it in place, and saveSetting compares it with oldSetting.
     */
    internal var generalSetting = GeneralSettingItem()

    /*保留上一次的设置,在切换主题语言字体的操作时有用*/
    private var oldSetting = GeneralSettingItem()

    /**
     * Scoped to this fragment, so its LiveData and requests belong to this page only.
     */
    private val settingViewModel: SettingViewModel by lazy {
        ViewModelProvider(this)[SettingViewModel::class.java]
    }

    //保存完数据延迟重启页面
    private val restartTask = Runnable {
        // Runs on the handler after saveSetting's delay; the update observer and onDestroy remove
        // it before re-posting or leaving, so at most one copy is pending.
        restartPage()
    }

    /**
     * Any value other than 6 is shown as simplified, so an unset config of 0 still checks the
     * simplified box.
     */
    private fun initLanguageTypeView() {
        //6代表繁体
        if (languageType == 6) {
            findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).isChecked = false
            findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).isChecked = false
        }
    }

    /**
     * Themes 1 and 2 check the dark box; 0 or any other value checks light.
     */
    private fun initThemeTypeView() {
        //1和2代表深色主题
        if (themeType == 1 ||
            themeType == 2
        ) {
            findViewById<CheckBox>(R.id.gs_light_cb_id).isChecked = false
            findViewById<CheckBox>(R.id.gs_deep_cb_id).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.gs_light_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_deep_cb_id).isChecked = false
        }
    }

    override fun getLayoutResource(): Int = R.layout.dz_fragment_general_setting

    override fun getPageTitleResId(): Int = R.string.set_general

    /**
     * Reads the stored theme and language before drawing the boxes, so the page opens on the
     * persisted choice. The listeners pass fixed booleans, so tapping an already checked box
     * reruns the select path, which saveSetting skips while generalSetting still equals
     * oldSetting.
     */
    override fun initLayout(view: View?) {
        themeType = ThemeUtil.getThemeConfig(context)
        initThemeTypeView()
        languageType = ThemeUtil.getLanguageConfig(context)
        initLanguageTypeView()

        findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).setOnClickListener { selectLanguage(false) }
        findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).setOnClickListener { selectLanguage(true) }
        findViewById<CheckBox>(R.id.gs_light_cb_id).setOnClickListener { selectTheme(true) }
        findViewById<CheckBox>(R.id.gs_deep_cb_id).setOnClickListener { selectTheme(false) }
        findViewById<TextView>(R.id.gs_cc_hint_tv_id).setOnClickListener {
            // Cache is cleared only on the positive button; the cancel button and dismiss do
            // nothing.
            val alert = CommonDialog.Builder(context)
                .setTitle(getString(R.string.tips))
                .setRightButton(getString(R.string.btn_ok))
                .setCancelButtonEnable(true).setLeftButton(getString(R.string.dialog_cancel_to_login))
                .setMessage(getString(R.string.gs_are_you_sure_clear_cache_txt))
                .setCancelable(false)
                .setListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        //此处清除本地缓存
                        context.clearAppCache()
                        toast(R.string.gs_clear_cache_success_hint)
                    }
                }
                .setOnDismissListener { }
                .show()
            // After show, the message view is centered; the ?. call skips this if the dialog has
            // no such view.
            val titleV = alert.findViewById<TextView>(R.id.content)
            titleV?.gravity = Gravity.CENTER
        }
        findViewById<SeekBar>(R.id.gs_font_size).progress = ThemeUtil.getGlobalFontInt(context)
        // Captured once at layout time, and onStopTrackingTouch compares against it rather than
        // against the last drag: with an initial 2, dragging to 3 saves, but a later drag back to
        // 2 returns early without saving.
        val progress = findViewById<SeekBar>(R.id.gs_font_size).progress
        findViewById<SeekBar>(R.id.gs_font_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener { //监听SeekBar事件
            override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekbar: SeekBar?) {
            }

            // Only a finished user drag saves; setting progress in code, as synchronizeSettingView
            // does, does not reach this callback.
            override fun onStopTrackingTouch(seekbar: SeekBar?) {
                if (progress == seekbar?.progress) {
                    return
                }
                // A null seek bar writes font 1 to the config and leaves generalSetting.font
                // unchanged.
                ThemeUtil.putGlobalFontIntConfig(context, seekbar?.progress ?: 1)
                seekbar?.let {
                    generalSetting.font = seekbar.progress
                }
                saveSetting(TYPE_CHANGE_FONT)
            }
        })
    }

    /**
     * Picks the event from the currentSwitchType set in saveSetting: language changes send
     * MessageEvent(1, 4), while theme and font changes send MessageEvent(1).
     */
    private fun restartPage() {
        if (currentSwitchType == TYPE_CHANGE_LANGUAGE) {
            EventBus.getDefault().post(MessageEvent(1, 4))
        } else {
            EventBus.getDefault().post(MessageEvent(1))
        }
    }

    /** 修改语言类型 */
    private fun selectLanguage(isTraditional: Boolean) {
        // Sets both boxes by hand so that exactly one stays checked. It then records 6 or 5 in
        // languageType for ThemeUtil, and the enum type in generalSetting for storage and upload.
        if (isTraditional) {
            findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).isChecked = false
            languageType = 6
            generalSetting.language = LanguageSet.TRADITIONAL.type
        } else {
            findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).isChecked = false
            languageType = 5
            generalSetting.language = LanguageSet.SIMPLIFIED.type
        }
        saveSetting(TYPE_CHANGE_LANGUAGE)
    }

    /** 保存通用设置*/
    internal fun saveSetting(switchType: Int) {
        // Equality with the snapshot gates everything: there is no upload, local write or restart
        // while the choice is unchanged.
        if (generalSetting != oldSetting) {
            LogUtils.DEBUG.e("setting_change", "设置不一样再执行提交云端，保存设置和重启页面的操作")
            AppManager.setBannerReq(false)
            if (!AccountUtil.isGuest(context)) {
                /* 游客不上传云端*/
                settingViewModel.updateSetting(Setting.GENERAL, generalSetting)
            }
            //保存本地
            context.saveItem("APP", "general_setting", generalSetting)
            //系统设置本地持久化
            ThemeUtil.putLanguageConfig(context, languageType)
            // Both configs are written on every save, so a font change also rewrites the current
            // language and theme.
            ThemeUtil.putThemeConfig(context, themeType)
            // Recorded before the restart is posted, so that restartPage, the update observer and
            // the restart bundle all see which kind of change caused it.
            currentSwitchType = switchType
            if (switchType == TYPE_CHANGE_LANGUAGE) {
                /* 更新推送服务国际化资源*/
                settingViewModel.updatePushWithLanguageChanged(context)
                /* 清空语言注册的缓存地区信息*/
                AppManager.clearRegionCache()
            }
            // Guests restart at once because nothing is uploaded; others wait 1000 ms for the
            // upload. For a theme change, the restart is posted at 1000 ms. A successful update
            // result replaces it with a 50 ms post, while a failure toasts and leaves the 1000 ms
            // restart pending.
            val restartDelay = if (AccountUtil.isGuest(context)) 0L else 1000L
            post(restartTask, restartDelay)
        }
    }

    override fun onDestroy() {
        // Drops a pending restart so it cannot post its event after the fragment is destroyed.
        handler.removeCallbacks(restartTask)
        super.onDestroy()
    }

    /** 修改主题类型*/
    private fun selectTheme(isLightTheme: Boolean) {
        // ThemeUtil.switchType gets 0 for light or 1 for dark, together with the current
        // themeType; its result is the value saveSetting persists.
        if (isLightTheme) {
            findViewById<CheckBox>(R.id.gs_light_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_deep_cb_id).isChecked = false
            themeType = ThemeUtil.switchType(0, themeType)
            generalSetting.theme = ThemeSet.LIGHT.type
        } else {
            findViewById<CheckBox>(R.id.gs_deep_cb_id).isChecked = true
            findViewById<CheckBox>(R.id.gs_light_cb_id).isChecked = false
            themeType = ThemeUtil.switchType(1, themeType)
            generalSetting.theme = ThemeSet.DARK.type
        }
        saveSetting(TYPE_CHANGE_THEME)
    }

    /** 同步远程设置和对应设置项 */
    private fun synchronizeSettingView(setting: GeneralSettingItem) {
        //同步语言
        if (setting.language == LanguageSet.SIMPLIFIED.type) {
            // Each branch calls the select method only when its box disagrees with the remote
            // value, so a remote change takes the same save-and-restart path as a tap; values
            // matching neither enum type are ignored.
            if (!findViewById<CheckBox>(R.id.gs_cn_lan_cb_id).isChecked) {
                selectLanguage(false)
            }
        } else if (setting.language == LanguageSet.TRADITIONAL.type) {
            if (!findViewById<CheckBox>(R.id.gs_tw_lan_cb_id).isChecked) {
                selectLanguage(true)
            }
        }
        //同步主题
        if (setting.theme == ThemeSet.LIGHT.type) {
            if (!findViewById<CheckBox>(R.id.gs_light_cb_id).isChecked) {
                selectTheme(true)
            }
        } else if (setting.theme == ThemeSet.DARK.type) {
            if (!findViewById<CheckBox>(R.id.gs_deep_cb_id).isChecked) {
                selectTheme(false)
            }
        }
        //同步字体
        val progressR = findViewById<SeekBar>(R.id.gs_font_size).progress
        // Font is applied only to the bar here; the observer copies the remote font into
        // generalSetting right after.
        if (progressR != setting.font) {
            findViewById<SeekBar>(R.id.gs_font_size).progress = setting.font
        }
    }

    override fun initData() {
        // A missing or empty JSON keeps the default GeneralSettingItem and writes it out, so later
        // reads find a stored value.
        val settingVal: String? = context.getSaveItemJson("APP", "general_setting")
        if (!TextUtils.isEmpty(settingVal)) {
            val setting = JsonUtil.jsonToBean(settingVal, GeneralSettingItem::class.java)
            generalSetting.language = setting.language
            generalSetting.theme = setting.theme
            generalSetting.font = setting.font
        } else {
            context.saveItem(
                "APP",
                "general_setting",
                generalSetting
            )  //本地数据为空默认保存设置到本地
        }
        // The snapshot is taken after loading, so the first saveSetting compares against what was
        // stored; copy keeps later edits to generalSetting out of it.
        oldSetting = generalSetting.copy()

        settingViewModel.commonSetting.observe(this) { event ->
            if (event.isSuccessful) {
                // A successful fetch with no data uploads the local setting instead of syncing the
                // views.
                val setting = event.data ?: run {
                    settingViewModel.updateSetting(Setting.GENERAL, generalSetting)
                    return@observe
                }
                // Syncing runs before generalSetting is overwritten, so a remote language or theme
                // that differs from the local one counts as a change and is saved through
                // saveSetting.
                synchronizeSettingView(setting)

                event.data?.let {
                    generalSetting.theme = it.theme
                    generalSetting.language = it.language
                    generalSetting.font = it.font
                }
                // The remote data becomes the new baseline for later comparisons.
                oldSetting = event.data!!.copy()
            }
        }
        // currentSwitchType stays 0 until saveSetting runs, so the result of the upload from the
        // empty-fetch branch does not restart the page.
        settingViewModel.updateResult.observe(this) { result ->
            if (currentSwitchType == 0) {
                //因为获取远程初始化也要公用更新的回调，当远程配置设置和上一次提交不同而发生重启的问题
            } else if (result.isSuccessful) {
                // Success cuts the remaining wait short by replacing the pending restart with one
                // in 50 ms.
                handler.removeCallbacks(restartTask)
                post(restartTask, 50L)
            } else {
                toast(result.message)
            }
        }

        // Guests skip the fetch and rely only on the local copy and the ThemeUtil configs.
        if (!AccountUtil.isGuest(context)) {
            settingViewModel.fetchCommonSetting()  //从云端获取所有设置信息
        }
    }

    /**
     * Relaunches this page in BaseContainerActivity with the current action, then finishes the old
     * activity so the new one replaces it.
     */
    override fun onSwitchTheme(event: MessageEvent) {
        val args = Bundle()
        args.putInt("action", currentSwitchType)
        BaseContainerActivity.start(
            context,
            "general_setting",
            args
        )
        requireActivity().finish()
    }

    /**
     * Carries the target page key and currentSwitchType; 0 means no switch happened on this page.
     */
    override fun restartPageBundle(): Bundle {
        val args = Bundle()
        args.putString("to", "general_setting")
        //记录当前操作
        args.putInt("action", currentSwitchType)
        return args
    }

    /**
     * Values stored in currentSwitchType; its initial 0 means no switch yet.
     */
    companion object {
        /** 当前切换操作:1代表主题变化*/
        private const val TYPE_CHANGE_THEME: Int = 1

        /** 当前切换操作:2代表语言变化*/
        private const val TYPE_CHANGE_LANGUAGE: Int = 2

        /** 当前切换操作:3字体变化*/
        private const val TYPE_CHANGE_FONT: Int = 3
    }
}
