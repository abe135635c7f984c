/*
 * Runs the 2FA code step on top of AbstractVerifyCodeFragment, with an activity-scoped
 * Trade2FAFlowViewModel. initData registers the observers first and then calls get2FAInfo. The
 * results fill in the send-to text and, when there is more than one way, a bottom popup of radio
 * buttons for switching ways. Sending and submitting go through the view model, and their results
 * start or cancel the countdown and show the hint message.
 */
package com.dz.app.main.login.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.entity.FAWayItem
import com.dz.app.main.service.viewmodel.Trade2FAFlowViewModel
import com.dz.common.inMask
import com.dz.common.bindBottomPopupWindow
import com.velvono.util.UIUtils

class FaVerifyCodeFragment : AbstractVerifyCodeFragment() {
    override fun onInitViews(rootView: View?) {
        requireView().findViewById<View>(R.id.vc_customer_service_layout_id).visibility = View.VISIBLE
    }

    override fun onBackClick(): Boolean {
        return true
    }

    /**
     * Does nothing until sendWay holds a value. The code goes out through that way's sendType,
     * with an empty second argument.
     */
    override fun onSendCodeClick() {
        faFlowViewModel.sendWay.value?.let {
            faFlowViewModel.get2FACode(it.sendType, "")
        }
    }

    override fun onSubmit(code: String) {
        faFlowViewModel.submit2FACode(code)
    }

    /**
     * Builds a vertical radio list sized to its rows, so three numbers at 40dp each make a 120dp
     * group. Each button's id is 10000 plus its index, and the change listener subtracts 10000 to
     * get back to selectIndex. The button whose text equals selectPhone starts checked; if several
     * match, selectIndex keeps the last one.
     */
    private fun createPhoneSelectView(selectPhone: String, phoneNumberList: List<String>): View {
        val radioGroup = RadioGroup(context)
        val btnHeight = UIUtils.dp2px(context, 40f)
        radioGroup.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            phoneNumberList.size * btnHeight
        )
        radioGroup.orientation = RadioGroup.VERTICAL
        val layoutParams4Radio = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            btnHeight
        )
        val margin20 = UIUtils.dp2px(radioGroup.context, 20f)
        val margin10 = UIUtils.dp2px(radioGroup.context, 10f)
        layoutParams4Radio.setMargins(margin20, 0, margin20, 0)
        phoneNumberList.forEachIndexed { index, text ->
            val rb = RadioButton(radioGroup.context)
            // All buttons share one LayoutParams instance with 20dp side margins.
            rb.layoutParams = layoutParams4Radio
            rb.setPadding(margin10, 0, margin10, 0)
            rb.gravity = Gravity.CENTER_VERTICAL
            rb.buttonDrawable =
                UIUtils.getDrawable(radioGroup.context, R.drawable.selector_cb_white_solid_blue)
            rb.text = text
            if (text == selectPhone) {
                rb.isChecked = true
                selectIndex = index
            }
            rb.id = 10000 + index
            radioGroup.addView(rb)
        }
        radioGroup.setOnCheckedChangeListener { _, id ->
            selectIndex = id - 10000
        }
        return radioGroup
    }

    /**
     * Starts at 0 and follows the preselected row, so confirming without touching the list keeps the
     * current way.
     */
    private var selectIndex = 0

    private val faFlowViewModel: Trade2FAFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(Trade2FAFlowViewModel::class.java)
    }

    /**
     * sendType 1 picks the email label and any other value picks the mobile label. isSend picks
     * the already-sent or to-send status. Both go into login_sms_send_msg, with the type and the
     * masked number joined by a space.
     */
    private fun getSendText(sendWay: FAWayItem): String {
        val sendNumber = sendWay.sendWay.inMask()
        val sendType = if (sendWay.sendType == 1) {
            getString(R.string.login_sms_send_email)
        } else {
            getString(R.string.login_sms_send_mobile)
        }
        val sendStatus = if (sendWay.isSend) {
            getString(R.string.login_sms_send_already)
        } else {
            getString(R.string.login_sms_send_to)
        }
        return String.format(
            getString(R.string.login_sms_send_msg),
            sendStatus,
            "${sendType} ${sendNumber}"
        )
    }

    override fun initData() {

        faFlowViewModel.sendWay.observe(this) {
            it?.let {
                val sendText = getSendText(it)
                requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text = sendText
            }
        }

        // A null list, or one with at most one way, hides the switch link. Otherwise the masked
        // numbers are listed with the current way preselected.
        faFlowViewModel.sendWayList.observe(this) {
            if ((it?.size ?: 0) > 1) {
                requireView().findViewById<TextView>(R.id.verify_2fa_switch_tv_id).visibility = View.VISIBLE
                val numList = arrayListOf<String>()
                it.forEach { faItem ->
                    numList.add(faItem.sendWay.inMask())
                }
                val selectItem = faFlowViewModel.sendWay.value
                val contentView = createPhoneSelectView(selectItem?.sendWay?.inMask() ?: "", numList)
                requireView().findViewById<TextView>(R.id.verify_2fa_switch_tv_id).bindBottomPopupWindow(getString(R.string.one_key_switch_phone), requireView().findViewById<TextView>(R.id.verify_2fa_switch_tv_id), contentView) {
                    // The confirm callback applies selectIndex only when it is a valid index into
                    // numList.
                    if (selectIndex in 0 until numList.size) {
                        faFlowViewModel.setSendWay(selectIndex)
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.verify_2fa_switch_tv_id).visibility = View.GONE
            }
        }

        faFlowViewModel.get2FACodeResult.observe(this) {
            if (it.code == 0) {
                toast(it.message)
                // On success the displayed text is edited in place, swapping 将 for 已, instead of
                // being rebuilt from sendWay.
                var sendTo = requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text.toString()
                sendTo = sendTo.replace("将", "已")
                requireView().findViewById<TextView>(R.id.verify_send_to_tv_id).text = sendTo
                onCountDownStart()
            } else {
                toast(it.message)
                // Any non-zero code shows the message and cancels the countdown.
                onCountDownCancel()
            }
        }

        faFlowViewModel.submit2FACodeResult.observe(this) {
            // An empty message leaves the previous hint text in place.
            if (!TextUtils.isEmpty(it.message)) {
                requireView().findViewById<TextView>(R.id.verify_code_hint_tv_id).text = it.message
            }
        }
        // Called after every observer above is registered, so the results it produces reach those
        // handlers.
        faFlowViewModel.get2FAInfo()
    }
}
