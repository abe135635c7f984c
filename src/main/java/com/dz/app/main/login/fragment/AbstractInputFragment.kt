/*
 * Shared form for account, ID number and phone input, with an area-code picker. Every edit in any
 * of the three fields calls `checkSubmitButtonState`. The submit button passes the four values to
 * `onSubmit` only when `isInputCheckOk` returns true. Subclasses override these hooks, and must
 * implement `onInitViews`, which runs last so the common bindings are already in place.
 */
package com.dz.app.main.login.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.widget.dialog.ElementPopupWindow
import com.dz.common.bindChooseRegion
import com.dz.common.bindInputWatch
import com.dz.common.getMobileInputFilter
import com.dz.common.toDividerForm

/**
 * 账号、证件号与手机号输入的基本界面
 */
abstract class AbstractInputFragment : BaseFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_input_profile
    }

    override fun initLayout(view: View?) {
        val fragment = this
        requireView().findViewById<EditText>(R.id.ip_account_et_id).bindInputWatch(
            requireView().findViewById(R.id.ip_account_clear_iv_id)
        ) { checkSubmitButtonState() }
        requireView().findViewById<EditText>(R.id.ip_id_no_et_id).bindInputWatch(
            requireView().findViewById(R.id.ip_id_no_clear_iv_id)
        ) { checkSubmitButtonState() }
        requireView().findViewById<EditText>(R.id.ip_phone_et_id).bindInputWatch(
            requireView().findViewById(R.id.ip_phone_clear_iv_id),
            null,
            requireView().findViewById(R.id.ip_phone_tv_id),
            null
        ) { checkSubmitButtonState() }
        // The default area code is the first entry of `R.array.phone`.
        requireView().findViewById<TextView>(R.id.ip_phone_tv_id).text =
            resources.getStringArray(R.array.phone)[0]
        requireView().findViewById<TextView>(R.id.ip_phone_tv_id).bindChooseRegion(object : ElementPopupWindow.OnItemSelectedCallback {
                override fun onItemClicked(v: View?, text: String?) {
                    // Stores the chosen region as a tag keyed by the view's own id, as well as
                    // showing it as the text.
                    requireView().findViewById<TextView>(R.id.ip_phone_tv_id)
                        .setTag(R.id.ip_phone_tv_id, text)
                    requireView().findViewById<TextView>(R.id.ip_phone_tv_id).text = text

                    val number: String = requireView().findViewById<EditText>(R.id.ip_phone_et_id)
                        .text.toString()
                    // Reformats an already typed number for the new region with `toDividerForm`;
                    // an empty number is left alone, and a null selection is passed as an empty
                    // string.
                    if (number.isNotEmpty()) {
                        requireView().findViewById<EditText>(R.id.ip_phone_et_id)
                            .setText(
                                number.toDividerForm(
                                    text ?: ""
                                )
                            )
                    }
                }

                override fun onDismiss() {}
            })

        // `setFilters` replaces the field's whole filter array with the single filter derived from
        // the region view.
        requireView().findViewById<EditText>(R.id.ip_phone_et_id).setFilters(
            arrayOf(
                requireView().findViewById<TextView>(R.id.ip_phone_tv_id).getMobileInputFilter()
            )
        )
        requireView().findViewById<Button>(R.id.ip_submit_btn_id).setOnClickListener {
            // The base `isInputCheckOk` returns true, so without an override every click submits.
            if (fragment.isInputCheckOk()) {
                fragment.onSubmit(
                    requireView().findViewById<EditText>(R.id.ip_account_et_id).text.toString(),
                    requireView().findViewById<EditText>(R.id.ip_id_no_et_id).text.toString(),
                    requireView().findViewById<EditText>(R.id.ip_phone_et_id).text.toString(),
                    requireView().findViewById<TextView>(R.id.ip_phone_tv_id).text.toString()
                )
            }
        }
        // Runs after all shared listeners and filters are attached.
        onInitViews(view)
    }

    /**
     * No-op by default; subclasses override it to react to input changes.
     */
    open fun checkSubmitButtonState() {}

    abstract fun onInitViews(view: View?)

    open fun isInputCheckOk(): Boolean {
        return true
    }

    open fun onSubmit(account: String, idNo: String, mobile: String, areaCode: String) {
    }
}
