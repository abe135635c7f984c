/*
 * Shows and edits message notification preferences: the system notification permission state,
 * sound, vibration and an optional push switch. The state lives in msgSetting. readAndInitViews
 * fills it from the locally saved JSON and the system permission status, and only then does
 * initLayout attach the checkbox listeners, which write each change back into msgSetting. The
 * optional push value is also synced with the server through SettingViewModel: it is fetched in
 * initData and sent again on each toggle. onResume rechecks the system permission, and onBackClick
 * saves msgSetting locally under the same key it was read from.
 */
package com.dz.app.main.login.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.MessageSettingItem
import com.dz.app.main.service.viewmodel.SettingViewModel
import com.dz.app.manager.Setting
import com.dz.common.getNotifySettingStatus
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils

import org.json.JSONObject

class MessageSettingFragment : BaseFragment() {

    /**
     * Scoped to this fragment and created on first access; initData and the optional push listener
     * share this one instance.
     */
    private val msgSettingViewModel: SettingViewModel by lazy { ViewModelProvider(this).get(SettingViewModel::class.java) }


    /**
     * Working copy of the preferences. It is replaced wholesale when saved JSON exists, otherwise
     * it keeps the defaults of MessageSettingItem, and it is saved again in onBackClick.
     */
    private var msgSetting: MessageSettingItem = MessageSettingItem()

    /**
     * Runs in onResume, so returning from the system settings screen shows a changed permission.
     * It only touches the views when the system status differs from msgSetting.receiveMessage. For
     * example, stored true and now false hides the notify-way row, shows the off text and stores
     * false, so the next resume does nothing.
     */
    private fun checkMsgReceiveStatus() {
        val notifySettingState = context.getNotifySettingStatus()
        if (notifySettingState != msgSetting.receiveMessage) {
            msgSetting.receiveMessage = notifySettingState
            val msgStatus = if (notifySettingState) {
                requireView().findViewById<ConstraintLayout>(R.id.set_msg_notify_way_layout_id)
                    .visibility =
                    View.VISIBLE
                getString(R.string.setting_receive_msg_on)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.set_msg_notify_way_layout_id)
                    .visibility = View.GONE
                getString(R.string.setting_receive_msg_off)
            }
            requireView().findViewById<TextView>(R.id.set_msg_receive_status_id).text = msgStatus
        }
    }

    private fun readAndInitViews() {
        val nofify = context.getNotifySettingStatus()
        // Empty when nothing has been saved yet, in which case msgSetting keeps its defaults; the
        // non-null assertion throws if the saved text does not parse to an item.
        val settingItem = context.getSaveItemJson("APP", "message_setting")
        if (!TextUtils.isEmpty(settingItem)) {
            msgSetting = JsonUtil.jsonToBean(settingItem, MessageSettingItem::class.java)!!
        }
        // The notify-way options row is shown only while the system allows notifications.
        val msgStatus = if (nofify) {
            requireView().findViewById<ConstraintLayout>(R.id.set_msg_notify_way_layout_id).visibility =
                View.VISIBLE
            getString(R.string.setting_receive_msg_on)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.set_msg_notify_way_layout_id).visibility =
                View.GONE
            getString(R.string.setting_receive_msg_off)
        }
        requireView().findViewById<TextView>(R.id.set_msg_receive_status_id).text = msgStatus
        // These assignments run before initLayout sets the change listeners, so they do not send a
        // server update.
        requireView().findViewById<CheckBox>(R.id.set_msg_notify_voice_id)
            .isChecked = msgSetting.voice
        requireView().findViewById<CheckBox>(R.id.set_msg_notify_vibrate_id)
            .isChecked = msgSetting.vibrate
        requireView().findViewById<CheckBox>(R.id.set_msg_optional_push_id)
            .isChecked = msgSetting.optionalPush
        // receiveMessage is taken from the system, not from the saved JSON, so
        // checkMsgReceiveStatus compares against the live value.
        msgSetting.receiveMessage = nofify
    }


    /**
     * The observer calls requireView, so results must arrive while the view exists.
     */
    override fun initData() {
        // 获取消息配置
        msgSettingViewModel.messageSetting.observe(this) {
            if (it.isSuccessful) {
                val data = it.data
                // A successful response without data leads to the local checkbox state being
                // uploaded as the optionalPush value.
                if (data == null) {
                    val what = requireView().findViewById<CheckBox>(R.id.set_msg_optional_push_id).isChecked
                    // 进行数据同步
                    val param = JSONObject()
                    param.put("optionalPush", what)
                    msgSettingViewModel.updateSetting(Setting.MESSAGE,param)
                } else {
                    val msgStatus = data as MessageSettingItem
                    // Changing isChecked here fires the listener set in initLayout, which also
                    // updates msgSetting.optionalPush and sends an update request.
                    if (msgStatus.optionalPush != requireView().findViewById<CheckBox>(R.id.set_msg_optional_push_id).isChecked) {
                        requireView().findViewById<CheckBox>(R.id.set_msg_optional_push_id)
                            .isChecked = msgStatus.optionalPush
                    }
                }
            }
        }
        msgSettingViewModel.fetchMessageSetting()
    }

    override fun initLayout(view: View?) {
        // Views are filled first, so the listeners attached below only react to later changes.
        readAndInitViews()
        requireView().findViewById<ConstraintLayout>(R.id.set_msg_notify_layout_id)
            .setOnClickListener {
                startNotificationSetting(requireContext())
            }
        requireView().findViewById<CheckBox>(R.id.set_msg_notify_voice_id)
            .setOnCheckedChangeListener { _, isChecked -> msgSetting.voice = isChecked }
        requireView().findViewById<CheckBox>(R.id.set_msg_notify_vibrate_id)
            .setOnCheckedChangeListener { _, isChecked -> msgSetting.vibrate = isChecked }
        requireView().findViewById<CheckBox>(R.id.set_msg_optional_push_id)
            .setOnCheckedChangeListener { _, isChecked ->
                msgSetting.optionalPush = isChecked
                // 进行数据同步
                val param = JSONObject()
                param.put("optionalPush", isChecked)
                msgSettingViewModel.updateSetting(Setting.MESSAGE,param)
            }
    }



    /**
     * Persists msgSetting before the default back handling, so the next readAndInitViews sees the
     * edits.
     */
    override fun onBackClick(): Boolean {
        setNotification()

        // 更新消息配置
        context.saveItem("APP","message_setting",msgSetting)
        return super.onBackClick()
    }

    private fun setNotification() {

    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_msg_setting
    }

    override fun getPageTitle(): String {
        return getString(R.string.setting_message_notify_title)// 消息通知设置
    }

    override fun onResume() {
        super.onResume()
        this.checkMsgReceiveStatus()
    }

    /**
     * Opens the system's per-app notification settings, passing the package name and uid under the
     * standard extra names and also under the plain app_package and app_uid keys. If starting that
     * activity throws, for example when no activity handles the action, it falls back to the app
     * details screen. A second failure is only logged.
     */
    fun startNotificationSetting(context: Context) {
        try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.applicationInfo.uid)
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.DEBUG.d("msg_setting", e.message)
            try {
                //如果报错，则进入app详情页
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            } catch (e1: Exception) {
                LogUtils.DEBUG.d("msg_setting", e.message)

            }

        }
    }
}
