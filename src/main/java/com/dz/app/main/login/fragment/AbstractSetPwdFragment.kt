/*
 * Base screen for setting a password, with inputs for a region-prefixed phone number, account,
 * verification code, old password, new password and confirmation. Every input is wired through
 * bindInputWatch so that typing re-evaluates the submit button and shows length errors. Losing
 * focus, a drop in reported root height and pressing submit all re-run the same new/confirm
 * password check. Subclasses supply onInitViews, onSendCodeClick and onSubmit, and can switch to
 * trade-password rules through isTradePwdSetting. A shared activity-scoped view model clears all
 * inputs when its clearFlag becomes 100, and a 60-second timer drives the get-code button once
 * onCountDownStart is called.
 */
package com.dz.app.main.login.fragment

import android.os.CountDownTimer
import android.text.InputFilter
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.BaseSetPwdViewModel
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.dialog.ElementPopupWindow
import com.dz.app.widget.dialog.LoadingDialog
import com.dz.common.bindChooseRegion
import com.dz.common.bindGetCodeEvent
import com.dz.common.bindInputWatch
import com.dz.common.isInputPwdLengthLegal
import com.dz.common.servicePwdFilter
import com.dz.common.toDividerForm
import com.dz.common.tradePwdFilter
import com.velvono.util.DelayInterval
import com.velvono.util.UIUtils
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_account_clear_iv_id as setPwdAccountClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_account_et_id as setPwdAccountEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_account_head_id as setPwdAccountHeadId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_clear_iv_id as setPwdClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_code_clear_iv_id as setPwdCodeClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_code_et_id as setPwdCodeEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_code_title_id as setPwdCodeTitleId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_confirm_clear_iv_id as setPwdConfirmClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_confirm_et_id as setPwdConfirmEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_confirm_show_iv_id as setPwdConfirmShowIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_confirm_tv_id as setPwdConfirmTvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_error_phone_id as setPwdErrorPhoneId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_et_id as setPwdEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_get_code_tv_id as setPwdGetCodeTvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_head_id as setPwdHeadId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_hint_tv_id as setPwdHintTvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_old_clear_iv_id as setPwdOldClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_old_et_id as setPwdOldEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_old_head_id as setPwdOldHeadId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_old_show_iv_id as setPwdOldShowIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_phone_clear_iv_id as setPwdPhoneClearIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_phone_et_id as setPwdPhoneEtId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_phone_head_id as setPwdPhoneHeadId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_root_id as setPwdRootId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_show_iv_id as setPwdShowIvId
import kotlinx.android.synthetic.main.dz_fragment_set_pwd.set_pwd_submit_btn_id as setPwdSubmitBtnId

abstract class AbstractSetPwdFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than the fragment, so every fragment of the same activity gets
     * the same instance; lazy, so it is first created when initLayout registers the clearFlag
     * observer.
     */
    private val baseViewModel: BaseSetPwdViewModel by lazy {
        ViewModelProvider(requireActivity())[BaseSetPwdViewModel::class.java]
    }

    /**
     * One instance gates both the send-code and the submit click, so both clicks share its timing
     * state.
     */
    private val clickInterval = DelayInterval(500)
    /**
     * Holds the last height reported by the root layout callback; it starts at 0, so the first
     * callback can never trigger the password check.
     */
    private var keyboardHeight = 0
    /**
     * Created on the first showLoading call and reused after that.
     */
    private var loadingDialog: AlertDialog? = null

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_set_pwd
    }

    override fun initLayout(view: View?) {
        val phoneList = resources.getStringArray(R.array.phone)
        // Uses the first entry of the phone array as the default prefix, so the array must not be
        // empty.
        setPwdPhoneHeadId.text = phoneList[0]

        // A chosen region is stored as the head view's tag under its own id and shown as its text.
        // Existing phone input is reformatted for that region, while empty input is left alone. A
        // null selection is formatted with "".
        setPwdPhoneHeadId.bindChooseRegion(object : ElementPopupWindow.OnItemSelectedCallback {
            override fun onItemClicked(itemView: View?, selectStr: String?) {
                setPwdPhoneHeadId.setTag(R.id.set_pwd_phone_head_id, selectStr)
                setPwdPhoneHeadId.text = selectStr
                val input = setPwdPhoneEtId.text.toString()
                if (input.isNotEmpty()) {
                    setPwdPhoneEtId.setText(
                        input.toDividerForm(
                            selectStr ?: ""
                        )
                    )
                }
            }

            override fun onDismiss() {}
        })

        // Only the phone field passes the head view; all fields re-check the submit button on
        // every change.
        setPwdPhoneEtId.bindInputWatch(
            setPwdPhoneClearIvId,
            null,
            setPwdPhoneHeadId,
            null,
            { checkSubmitButtonState() }
        )

        setPwdAccountEtId.bindInputWatch(
            setPwdAccountClearIvId,
            null,
            null,
            null,
            { checkSubmitButtonState() }
        )

        setPwdCodeEtId.bindInputWatch(
            setPwdCodeClearIvId,
            null,
            null,
            null,
            { checkSubmitButtonState() }
        )

        // The change callback hands over a length. Submit state is re-checked only when that
        // length is legal, so an illegal length leaves the button as it was and shows the length
        // hint instead.
        setPwdOldEtId.bindInputWatch(
            setPwdOldClearIvId,
            setPwdOldShowIvId,
            null,
            null,
            { if (isTypingLengthLegal(it)) checkSubmitButtonState() }
        )

        // A focus state of 0 runs the full check of this field against the confirmation field.
        setPwdEtId.bindInputWatch(
            setPwdClearIvId,
            setPwdShowIvId,
            null,
            { focusState, _ ->
                if (focusState == 0) checkPwdLoseFocus(
                    setPwdEtId.text.toString(),
                    setPwdConfirmEtId.text.toString()
                )
            }, { if (isTypingLengthLegal(it)) checkSubmitButtonState() }

        )

        // Same check as the new-password field, with this field passed as the current one.
        setPwdConfirmEtId.bindInputWatch(
            setPwdConfirmClearIvId,
            setPwdConfirmShowIvId,
            null,
            { focusState, _ ->
                if (focusState == 0) checkPwdLoseFocus(
                    setPwdConfirmEtId.text.toString(),
                    setPwdEtId.text.toString(),
                )
            }, { if (isTypingLengthLegal(it)) checkSubmitButtonState() }
        )

        // The lambda reports whether onSendCodeClick actually ran: true when the shared interval
        // allows the click, false when it is throttled.
        setPwdGetCodeTvId.bindGetCodeEvent(
            setPwdPhoneEtId,
            setPwdPhoneHeadId,
            setPwdErrorPhoneId,
            {
                if (clickInterval.beyond()) {
                    onSendCodeClick()
                    true
                } else {
                    false
                }
            }
        )
        // Steps on submit: throttle, then the new/confirm check (its message goes to the hint),
        // then the subclass check, and only then onSubmit. The button is disabled for 1000 ms so
        // repeated taps cannot submit twice.
        setPwdSubmitBtnId.setOnClickListener {
            if (!clickInterval.beyond()) return@setOnClickListener
            val pwd = setPwdEtId.text.toString()
            val checkResult = getCheckPwdError(pwd, setPwdConfirmEtId.text.toString())
            if (checkResult != "") {
                showPwdInputError(checkResult)
                return@setOnClickListener
            }
            if (!isCheckThroughWithToastError()) return@setOnClickListener
            setPwdSubmitBtnId.isEnabled = false
            onSubmit(pwd)
            post(
                {
                    setPwdSubmitBtnId.isEnabled = true
                }, 1000
            )
        }

        // Tapping empty space on the root hides the soft keyboard.
        setPwdRootId.setOnClickListener { UIUtils.hideSoftKeyboard(requireActivity()) }
        UIUtils.addOnGlobalLayoutListener(setPwdRootId) { height, _, _ ->
            val newHeight: Int = height.toInt()
            // The check only runs when the height falls. For example, 800 then 500 runs it; 500
            // then 800 just stores 800.
            if (keyboardHeight > newHeight) {
                checkPwdLoseFocus(
                    setPwdEtId?.text.toString(),
                    setPwdConfirmEtId?.text.toString()
                )
            }
            keyboardHeight = newHeight
        }
        var pwdFilter: InputFilter =
            if (isTradePwdSetting()) tradePwdFilter else servicePwdFilter
        // Assigning a new array replaces any filters already set. Both fields use the same filter,
        // chosen by isTradePwdSetting.
        setPwdEtId.filters = arrayOf(pwdFilter)
        setPwdConfirmEtId.filters = arrayOf(pwdFilter)
        resetItemHeadWidth()

        // Called after all base wiring, so subclass setup can adjust what the base has configured.
        onInitViews(view)

        // flag 100 asks to clear all entered values
        baseViewModel.clearFlag.observe(this) {
            if (it == 100) {
                resetViews()
            }
        }
    }

    /**
     * Uses the two-argument length check. The result drives the hint: an empty message for a legal
     * length, otherwise pwdLengthErrorHint.
     */
    private fun isTypingLengthLegal(length: Int): Boolean {
        val isLegal = context.isInputPwdLengthLegal(
            length,
            isTradePwdSetting()
        )
        showPwdInputError(
            if (isLegal) "" else pwdLengthErrorHint()
        )
        return isLegal
    }

    /**
     * Returns "" when there is no error. Checks run in priority order: password length, then
     * confirmation length (both with the third flag set to true), then mismatch. A mismatch is
     * only reported when both values are non-empty. For example, "abc123" with "abc124", both of
     * legal length, yields the two-input error string.
     */
    private fun getCheckPwdError(pwd: String, confirm: String): String {
        val pwdState = if (pwd != ""
            && confirm != "" && pwd != confirm
        ) getString(R.string.two_input_password_error) else ""
        val pwdLengthState = context.isInputPwdLengthLegal(
            pwd.length,
            isTradePwdSetting(),
            true
        )
        val confirmLengthState =
            context.isInputPwdLengthLegal(
                confirm.length,
                isTradePwdSetting(),
                true
            )
        return if (!pwdLengthState) {
            pwdLengthErrorHint()
        } else if (!confirmLengthState) {
            pwdLengthErrorHint()
        } else if (pwdState != "") {
            pwdState
        } else ""
    }

    /**
     * Removes a listener only when the root's tag holds one; any other tag value means nothing is
     * removed.
     */
    private fun removeGlobalLayoutListener() {
        val tag = setPwdRootId?.tag
        if (tag is ViewTreeObserver.OnGlobalLayoutListener) {
            setPwdRootId?.viewTreeObserver?.removeOnGlobalLayoutListener(tag)
        }
    }

    private fun resetItemHeadWidth() {
        // Scales the base width by the font scale and truncates, for example 100 px × 1.3 gives
        // 130. The same width goes to all six row headers so they line up.
        val headWidth = (defaultItemHeadWidth() * GlobalConfig.getFontScale(context)).toInt()
        UIUtils.setViewWidth(setPwdPhoneHeadId, headWidth)
        UIUtils.setViewWidth(setPwdAccountHeadId, headWidth)
        UIUtils.setViewWidth(setPwdCodeTitleId, headWidth)
        UIUtils.setViewWidth(setPwdOldHeadId, headWidth)
        UIUtils.setViewWidth(setPwdHeadId, headWidth)
        UIUtils.setViewWidth(setPwdConfirmTvId, headWidth)
    }

    /**
     * Only the six inputs are cleared; the hint text and the timer are left as they are.
     */
    private fun resetViews() {
        setPwdPhoneEtId.setText("")
        setPwdAccountEtId.setText("")
        setPwdCodeEtId.setText("")
        setPwdOldEtId.setText("")
        setPwdEtId.setText("")
        setPwdConfirmEtId.setText("")
    }

    /**
     * Only the new and confirmation fields decide the result; the other inputs play no part here.
     */
    open fun checkSubmitButtonState() {
        val pwd = setPwdEtId.text.toString()
        val pwd2 = setPwdConfirmEtId.text.toString()
        setPwdSubmitBtnId.isEnabled = pwd.isNotEmpty() && pwd2.isNotEmpty()
    }

    /**
     * Re-enables the get-code button without restoring its text or colour, unlike onFinish.
     */
    fun onCountDownCancel() {
        setPwdGetCodeTvId?.isEnabled = true
        countDownTimer.cancel()
    }

    fun onCountDownStart() {
        // Cancelling first makes a repeated start begin again from the full 60 seconds.
        countDownTimer.cancel()
        countDownTimer.start()
        setPwdGetCodeTvId.run {
            setTextColor(UIUtils.getColorByAttr(context, R.attr.update_auth_code_disable))
            isEnabled = false
        }
    }

    open fun pwdLengthErrorHint(): String {
        return getString(R.string.login_service_pwd_hint)
    }

    /**
     * Stops the listener, timer and dialog before the base teardown, so no callbacks reach views
     * after destruction.
     */
    override fun onDestroy() {
        removeGlobalLayoutListener()
        onCountDownCancel()
        dismissLoading()
        super.onDestroy()
    }

    protected fun setDividerFullScreenWidth(dividerView: View) {
        // Only changes ConstraintLayout params; other layout param types are left untouched.
        if (dividerView.layoutParams is ConstraintLayout.LayoutParams) {
            val layoutParams = dividerView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
        }
    }

    protected fun setHeaderMarginStart(headerView: View) {
        // Converts 12 dp to pixels for the current density, then applies it only to
        // ConstraintLayout params.
        val marginStart = UIUtils.dp2px(context, 12f)
        if (headerView.layoutParams is ConstraintLayout.LayoutParams) {
            val layoutParams = headerView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = marginStart
        }
    }

    /**
     * false selects the service-password filter and length rules; true selects the trade-password
     * ones throughout this class.
     */
    open fun isTradePwdSetting(): Boolean {
        return false
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division gives whole seconds, for example 59400 ms becomes "59s".
            val text = "${millisUntilFinished / 1000}s"
            setPwdGetCodeTvId?.run {
                this.text = text
                isEnabled = false
            }

        }

        // Restores the enabled colour and the resend text that onCountDownStart replaced.
        override fun onFinish() {
            setPwdGetCodeTvId?.run {
                text = getString(R.string.resend_code)
                setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code))
                isEnabled = true
            }
        }
    }

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoadingDialog(
                context,
                getString(R.string.loading_submit)
            )
        }
        loadingDialog?.show()
    }

    /**
     * The hint is made visible even for an empty message, so a passed check shows blank text
     * rather than hiding the view.
     */
    fun showPwdInputError(errorInfo: String) {
        setPwdHintTvId?.visibility = View.VISIBLE
        setPwdHintTvId?.text = errorInfo
    }

    /**
     * The same message logic as submit, shown as soon as a field loses focus.
     */
    private fun checkPwdLoseFocus(currentPassword: String, anotherPassword: String) {
        showPwdInputError(getCheckPwdError(currentPassword, anotherPassword))
    }

    /**
     * Open so subclasses can change the base header width before font scaling.
     */
    open fun defaultItemHeadWidth() = resources.getDimension(R.dimen.set_pwd_item_head_width)

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    abstract fun onInitViews(view: View?)

    open fun onSendCodeClick() {}

    open fun onSubmit(pwd: String) {}

    /**
     * Runs after the password check on submit; returning false stops the submission before the
     * button is disabled.
     */
    open fun isCheckThroughWithToastError(): Boolean {
        return true
    }
}
