/*
 * Account unregistration screen that shows five notice texts and enables the unregister button
 * only while the agreement checkbox is checked. Pressing the button asks UserViewModel to check
 * the account bindings. The observed result goes to checkBindingSecurityAccount, which opens the
 * password check, shows a dialog, or shows a toast. The screen finishes when it receives the local
 * broadcast action it registers.
 */
package com.dz.app.main.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.showCustomerTelDialog
import com.velvono.util.CommonUtils

class UnregisterAccountActivity : AppBaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, UnregisterAccountActivity::class.java)
            // NEW_TASK lets start be called with a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val userModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Code 0 moves on to the password check screen; 101001 shows a cancel/customer-service dialog
     * whose positive button opens the customer phone dialog anchored on the unregister button;
     * 101002 shows a confirm-only dialog that does nothing more; any other code shows a toast with
     * the message, or "check error" when it is null.
     */
    private fun checkBindingSecurityAccount(code: Int, msg: String?) {
        when (code) {
            0 -> UnregisterCheckPasswordActivity.start(this)
            101001 ->
                DialogManager.showTextConfirmDialog(this@UnregisterAccountActivity, msg, null, getString(R.string.btn_cancel), getString(
                    R.string.user_fragment_tv_customer_service), Gravity.START, true) { _, which, _ ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            findViewById<TextView>(R.id.unregister_btn_id).apply {
                                showCustomerTelDialog(this)
                            }
                        }
                    }
                }
            101002 ->
                DialogManager.showTextConfirmDialog(
                    this@UnregisterAccountActivity,
                    msg,
                    null,
                    getString(R.string.btn_confirm),
                    Gravity.START,
                    true
                ) { _, _, _ -> }
            else -> CommonUtils.toast(this, msg ?: "check error")
        }
    }

    /**
     * Finds the container i, then the shared content TextView inside it; a missing view is skipped
     * silently, and tips, when given, is used instead of strId.
     */
    private fun setTips(contentView: View?, @IdRes i: Int, @StringRes strId: Int, tips: String? = null) {
        val cpText = tips ?: getString(strId)
        contentView?.findViewById<View>(i)?.run {
            findViewById<TextView>(R.id.unregister_mark_content_id)
        }?.let {
            it.text = cpText
        }
    }

    override fun initContentView(contentView: View?) {
        setTitle(R.string.unregister_account)

        setTips(contentView, R.id.unregister_content1_id, R.string.unregister_content1)
        setTips(contentView, R.id.unregister_content2_id, R.string.unregister_content2)
        setTips(contentView, R.id.unregister_content3_id, R.string.unregister_content3)
        val part1 = getString(R.string.csci_num)
        val part2 = getString(R.string.company_short)
        // Fills two format arguments, the number text and the company short name; content5 below
        // takes only the short name.
        setTips(contentView, R.id.unregister_content4_id, R.string.unregister_content4, String.format(getString(R.string.unregister_content4), part1, part2))
        setTips(contentView, R.id.unregister_content5_id, R.string.unregister_content5, String.format(getString(R.string.unregister_content5), part2))
    }

    override fun initContentData() {
        // Tapping the title toggles the checkbox, which fires the listener below and so also
        // updates the button.
        findViewById<TextView>(R.id.unregister_cb_title_id)?.setOnClickListener {
            findViewById<CheckBox>(R.id.unregister_cb_id).apply {
                isChecked = !isChecked
            }
        }

        findViewById<CheckBox>(R.id.unregister_cb_id).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.unregister_btn_id).isEnabled = isChecked
        }
        findViewById<TextView>(R.id.unregister_btn_id).setOnClickListener {
            unregisterApplying()
        }

        // Each emitted result is handled once through the dispatcher above, whichever press caused
        // it.
        userModel.run {
            checkBindingSecurityAccount.observe(this@UnregisterAccountActivity) {
                checkBindingSecurityAccount(it.code, it.message)
            }
        }

    }

    override fun getContentLayoutResource() = R.layout.activity_unregister_account

    /**
     * The activity is registered for this action, and onReceive below finishes the screen when it
     * arrives.
     */
    override fun getLocalBroadcastActions(): Array<String> {
        return arrayOf("action.FINISH_ACTIVITIES_AFTER_UNREGISTER")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The super call runs first, then the action is matched; a null intent matches nothing.
        super.onReceive(context, intent)
        when (intent?.action) {
            "action.FINISH_ACTIVITIES_AFTER_UNREGISTER" -> {
                finish()
            }
        }
    }

    /**
     * Sends only the binding check; the result arrives through the observer set in
     * initContentData.
     */
    private fun unregisterApplying() {
        userModel.checkBindingSecurityAccount()
    }
}
