/*
 * Lets the user choose between a red-up and a green-up quote colour scheme and turn price flicker
 * on or off. The choice is kept in three places: the theme number in ThemeUtil, a JSON item stored
 * locally, and, for non-guest accounts, the server through SettingViewModel. initData shows the
 * stored theme and local item first, then fetches the server copy, and synchronizeSetting moves
 * the screen to match it. Every change from the user or the server passes through switchType or
 * the flicker listener into saveSetting. isRestoringSetting keeps the local restore from writing
 * back what was just read.
 */
package com.dz.app.main.login.fragment

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.QuoteSettingItem
import com.dz.app.main.service.viewmodel.SettingViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.Setting
import com.dz.common.AccountUtil
import com.dz.common.ThemeUtil
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.velvono.app.MessageEvent
import com.velvono.quote.Settings
import com.velvono.util.JsonUtil
import com.velvono.util.UIUtils
import org.greenrobot.eventbus.EventBus

class QuotationSettingFragment : BaseFragment() {

    private val quoteSettingItem = QuoteSettingItem()
    /**
     * Theme number from ThemeUtil: odd values mean red-up and even values green-up, and switchType
     * pairs them as 1/2, 3/4 and 5/6.
     */
    private var type = 0
    private var redUpCheckBox: CheckBox? = null
    private var greenUpCheckBox: CheckBox? = null
    private var flickerCheckBox: CheckBox? = null
    /**
     * Set only by the flicker listener and never cleared here, so after the first flicker change
     * every later saveSetting call uploads and stores the item even when the theme is unchanged.
     */
    private var isSettingChange = false
    private var isRestoringSetting = false

    private val settingViewModel by lazy {
        ViewModelProvider(this).get(SettingViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_quotation_setting
    }

    override fun initLayout(root: View?) {
        redUpCheckBox = view!!.findViewById(R.id.qs_rg_cb_id)
        greenUpCheckBox = view!!.findViewById(R.id.qs_gr_cb_id)
        flickerCheckBox = view!!.findViewById(R.id.qs_flicker_cb_id)

        val redUpTxt = SpannableString(getString(R.string.qs_hongzhanglvdie_txt))
        // Colours the first two characters red and the next two green; the string must have at
        // least four characters or setSpan throws IndexOutOfBoundsException.
        redUpTxt.setSpan(ForegroundColorSpan(UIUtils.getColor(context, R.color.red)), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        redUpTxt.setSpan(
            ForegroundColorSpan(UIUtils.getColor(context, R.color.green)),
            2,
            4,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        redUpCheckBox?.text = redUpTxt
        // A CheckBox toggles itself before its click listener runs, so tapping the box that is
        // already checked would uncheck it; the listener re-checks the box that matches the new
        // type.
        redUpCheckBox?.setOnClickListener {
            redUpCheckBox?.isChecked = true
            greenUpCheckBox?.isChecked = false
            switchType(true)
            setTypeViewShow()
        }

        val greenUpTxt = SpannableString(getString(R.string.qs_lvzhanghongdie_txt))
        greenUpTxt.setSpan(ForegroundColorSpan(UIUtils.getColor(context, R.color.green)), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        greenUpTxt.setSpan(ForegroundColorSpan(UIUtils.getColor(context, R.color.red)), 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        greenUpCheckBox?.text = greenUpTxt
        greenUpCheckBox?.setOnClickListener {
            switchType(false)
            setTypeViewShow()
        }

        // Any check change, including one set from server data, marks the setting dirty and saves
        // it; restoring the stored item in initData does not.
        flickerCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isRestoringSetting) return@setOnCheckedChangeListener
            isSettingChange = true
            quoteSettingItem.priceTwinkle = isChecked
            saveSetting()
        }
    }

    private fun saveSetting() {
        // The stored theme is read before anything is written, so comparing it with type shows
        // whether the colour scheme changed in this call.
        val oldType = ThemeUtil.getThemeConfig(context)
        if (isSettingChange || type != oldType) {
            if (!AccountUtil.isGuest(context)) {
                settingViewModel.updateSetting(Setting.QUOTATION, quoteSettingItem)
            }
            context.saveItem("APP", "quote_setting_price_twinkle", quoteSettingItem)
            Settings.needFlashRow = quoteSettingItem.priceTwinkle
        }
        // Only a real theme change stores the new number, resets AppManager.bannerReq and posts
        // MessageEvent(1) to EventBus subscribers.
        if (type != oldType) {
            ThemeUtil.putThemeConfig(context, type)
            AppManager.bannerReq = false
            EventBus.getDefault().post(MessageEvent(1))
        }
    }

    /**
     * A type outside 1 to 6, such as a theme number that switchType never set, leaves both boxes
     * as they were.
     */
    private fun setTypeViewShow() {
        // Odd theme types are red-up, even ones green-up
        when (type) {
            1, 3, 5 -> {
                redUpCheckBox?.isChecked = true
                greenUpCheckBox?.isChecked = false
            }

            2, 4, 6 -> {
                greenUpCheckBox?.isChecked = true
                redUpCheckBox?.isChecked = false
            }

            else -> {}
        }
    }

    /**
     * Keeps the pair when flipping: red-up turns 2 into 1 and 6 into 5, and green-up turns 1 into
     * 2 and 5 into 6. Any other start falls to 3 or 4, so pressing red-up while on 1 also gives 3.
     * The result is saved at once.
     */
    private fun switchType(isRedUp: Boolean) {
        type = if (isRedUp) {
            quoteSettingItem.upDownColor = "red"
            when (type) {
                2 -> 1
                6 -> 5
                else -> 3
            }
        } else {
            quoteSettingItem.upDownColor = "green"
            when (type) {
                1 -> 2
                5 -> 6
                else -> 4
            }
        }
        saveSetting()
    }

    override fun getPageTitle(): String {
        return getString(R.string.set_quote)
    }

    override fun initData() {
        type = ThemeUtil.getThemeConfig(context)
        setTypeViewShow()

        // The local item is applied after the theme, so its upDownColor decides which box shows as
        // checked when the two disagree.
        val json = context.getSaveItemJson("APP", "quote_setting_price_twinkle")
        if (!TextUtils.isEmpty(json)) {
            val item = JsonUtil.jsonToBean(json, QuoteSettingItem::class.java)
            quoteSettingItem.upDownColor = item.upDownColor
            quoteSettingItem.priceTwinkle = item.priceTwinkle
            isRestoringSetting = true
            flickerCheckBox?.isChecked = item.priceTwinkle
            isRestoringSetting = false
            if (item.upDownColor == "red") {
                redUpCheckBox?.isChecked = true
                greenUpCheckBox?.isChecked = false
            } else {
                redUpCheckBox?.isChecked = false
                greenUpCheckBox?.isChecked = true
            }
        }

        // A successful reply with data is applied through synchronizeSetting. A successful reply
        // without data uploads the current box states instead, and upDownColor keeps the
        // QuoteSettingItem default if neither box is checked. Failed replies are ignored.
        settingViewModel.quoteSetting.observe(this) { result ->
            if (result.isSuccessful) {
                result.data?.let {
                    synchronizeSetting(it)
                } ?: run {
                    val setting = QuoteSettingItem()
                    if (redUpCheckBox?.isChecked == true) {
                        setting.upDownColor = "red"
                    } else if (greenUpCheckBox?.isChecked == true) {
                        setting.upDownColor = "green"
                    }
                    setting.priceTwinkle = flickerCheckBox?.isChecked == true
                    settingViewModel.updateSetting(Setting.QUOTATION, setting)
                }
            }
        }

        if (!AccountUtil.isGuest(context)) {
            settingViewModel.getQuotationSetting()
        }
    }

    /**
     * switchType runs only when the matching box is unchecked, so a reply equal to the screen
     * writes nothing; an upDownColor other than red or green leaves the colours alone.
     */
    private fun synchronizeSetting(setting: QuoteSettingItem) {
        when (setting.upDownColor) {
            "red" -> {
                if (redUpCheckBox?.isChecked == false) {
                    switchType(true)
                    setTypeViewShow()
                }
            }

            "green" -> {
                if (greenUpCheckBox?.isChecked == false) {
                    switchType(false)
                    setTypeViewShow()
                }
            }
        }

        val isPriceTwinkle = setting.priceTwinkle
        if (flickerCheckBox?.isChecked != isPriceTwinkle) {
            flickerCheckBox?.isChecked = setting.priceTwinkle
        }
    }
}
