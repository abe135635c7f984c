/*
 * Provides the shared verify-code screen. It wires the code input, a send-code button with a
 * 60-second countdown, customer-service phone links and a submit button, then passes control to
 * subclasses through onInitViews, onSendCodeClick and onSubmit. Subclasses call onCountDownStart
 * to start the countdown and onCountDownCancel to stop it early. Submit runs only when
 * isInputCheckOk holds and the 500 ms click gate allows it. The timer is cancelled in onDestroy.
 */
package com.dz.app.main.login.fragment

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.TelItem
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.bindInputWatch
import com.dz.common.showCallCustomerDialog
import com.velvono.util.DelayInterval
import com.velvono.util.UIUtils

abstract class AbstractVerifyCodeFragment : BaseFragment() {

    /**
     * Counts down 60 s in 1 s ticks; with 42,300 ms left the label reads "42s". The label is found
     * through the nullable view, so a tick after the view is gone changes nothing.
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            val text = "${millisUntilFinished / 1000}s"
            view?.findViewById<TextView>(R.id.verify_get_code_tv_id)?.apply {
                setText(text)
                isEnabled = false
            }
        }

        override fun onFinish() {
            view?.findViewById<TextView>(R.id.verify_get_code_tv_id)?.apply {
                setText(R.string.resend_code)
                setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code))
                isEnabled = true
            }
        }
    }

    override fun initLayout(view: View?) {
        requireView().run {
            findViewById<EditText>(R.id.verify_code_et_id).bindInputWatch(
                findViewById<ImageView>(R.id.verify_code_clear_iv_id)
            ) {
                // The trailing lambda calls checkSubmitButtonState, so the submit button's enabled
                // state follows isInputCheckOk as the code text changes.
                checkSubmitButtonState()
            }
            findViewById<TextView>(R.id.verify_get_code_tv_id).setOnClickListener {
                onSendCodeClick()
                // Disables the button right after the send request so repeat taps cannot send
                // again. It is enabled again when the timer's onFinish runs or when
                // onCountDownCancel is called.
                findViewById<TextView>(R.id.verify_get_code_tv_id).isEnabled = false
            }


            findViewById<TextView>(R.id.tl_customer_tel1_tv_id).run {
                // Hidden when the layout gives it no number; the second phone view below gets no
                // such check.
                visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                setOnClickListener {
                    val tel = text.toString()
                    showCallCustomerDialog(it, mutableListOf(TelItem(getString(R.string.customer_service_mainland),tel)))
                }
            }
            findViewById<TextView>(R.id.tl_customer_tel2_tv_id).run {
                setOnClickListener {
                    val tel = text.toString()
                    showCallCustomerDialog(it, mutableListOf(TelItem(getString(R.string.customer_service_hk),tel)))
                }
            }

            findViewById<Button>(R.id.verify_submit_btn_id).setOnClickListener {
                // Both checks must pass: the input must be valid, and at least 500 ms must have
                // gone by since the last accepted tap.
                if (isInputCheckOk() && clickInterval.beyond()) {
                    findViewById<Button>(R.id.verify_submit_btn_id).isEnabled = false
                    onSubmit(findViewById<EditText>(R.id.verify_code_et_id).text.toString())
                    // Disabling the button before onSubmit and posting the re-enable with 1000
                    // keeps a quick second tap from submitting twice.
                    post({
                        findViewById<Button>(R.id.verify_submit_btn_id).isEnabled = true
                    }, 1000)
                }
            }
            findViewById<TextView>(R.id.verify_extra_hint_tv_id).setOnClickListener {
                // Only shows an informational dialog; the confirm callback is empty, so closing it
                // has no further effect.
                DialogManager.showTextConfirmDialog(
                    this@AbstractVerifyCodeFragment.context,
                    getString(R.string.hint_customer_service),
                    "",
                    getString(R.string.text_dialog_confirm),
                    true
                ) { dialog,button,checkBoxChecked ->

                }
            }

            // Runs last, so subclasses find every base listener already set and can replace any of
            // them.
            onInitViews(view)
        }
    }

    open fun checkSubmitButtonState() {
        requireView().findViewById<Button>(R.id.verify_submit_btn_id).isEnabled =
            isInputCheckOk()
    }

    /**
     * The default rule is only that the code is not empty; subclasses can tighten it, and
     * checkSubmitButtonState will follow. This calls requireView, so it needs a live view.
     */
    open fun isInputCheckOk(): Boolean {
        return requireView().findViewById<EditText>(R.id.verify_code_et_id).text.toString().isNotEmpty()
    }

    abstract fun onInitViews(view: View?)
    open fun onSendCodeClick() {}
    open fun onSubmit(code: String) {}

    override fun getLayoutResource(): Int =
        R.layout.dz_fragment_verify_code

    /**
     * Cancelling first makes a second call restart from 60 s instead of running two timers.
     */
    fun onCountDownStart() {
        countDownTimer.cancel()
        countDownTimer.start()
        requireView().findViewById<TextView>(R.id.verify_get_code_tv_id).apply {
            setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code_disable))
            isEnabled = false
        }

    }

    /**
     * Uses the nullable view so it can run from onDestroy after the view is gone; the timer is
     * cancelled in either case.
     */
    fun onCountDownCancel() {
        view?.findViewById<TextView>(R.id.verify_get_code_tv_id)?.run {
            isEnabled = true
        }
        countDownTimer.cancel()
    }

    /**
     * Stops the timer before teardown, so it does not keep ticking once the fragment is gone.
     */
    override fun onDestroy() {
        onCountDownCancel()
        super.onDestroy()
    }
    /**
     * One gate shared by all submit taps, built with 500. It is set when the fragment is
     * constructed, so it exists before initLayout uses it.
     */
    private val clickInterval = DelayInterval(500)
}
