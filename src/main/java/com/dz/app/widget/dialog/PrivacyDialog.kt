/*
 * Shows a privacy-consent dialog that cannot be cancelled and reports the user's choice through
 * one PrivacyClickListener. Setters store title and button texts in fields. They write them to the
 * views at once if the views exist; otherwise setData applies them when initView runs. initView
 * also builds a clickable sentence from the constructor's protocol names. Agree and refuse notify
 * the listener and then dismiss. A protocol tap reports its list index and cleaned name. The
 * listener field is read at tap time, so it may be set any time before then.
 */
package com.dz.app.widget.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.common.removeProtocolSymbols

class PrivacyDialog(context: Context, protocolList: List<String>) : BaseDialog(context) {

    init {
        // Cancel is disabled, so the dialog closes only through the agree or refuse buttons.
        setCancelable(false)
    }

    private var mTitle: CharSequence? = null//标题
    private var mContent: CharSequence? = null//内容
    private var mSubmit: CharSequence? = null//确定
    private var mCancel: CharSequence? = null//取消

    private var mTitleView: TextView? = null//标题
    private var mContentView: TextView? = null//内容
    private var mContentFunctionView: TextView? = null//内容
    private var mSubmitView: TextView? = null//确定
    private var mCancelView: TextView? = null//取消

    private var mSubmitListener: PrivacyClickListener? = null

    /**
     * Writes only the non-empty stored texts, so any text never set keeps the layout's default.
     */
    private fun setData() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView?.text = mTitle
        }
        if (!TextUtils.isEmpty(mSubmit)) {
            mSubmitView?.text = mSubmit
        }
        if (!TextUtils.isEmpty(mCancel)) {
            mCancelView?.text = mCancel
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView?.text = mContent
        }
    }

    private fun setOnClickListener() {
        mSubmitView?.setOnClickListener {
            if (mSubmitListener != null) {
                mSubmitListener!!.onAgree()
            }
            // Dismisses even when no listener is set.
            dismiss()
        }

        mCancelView?.setOnClickListener {
            mSubmitListener?.onRefuse()
            dismiss()
        }
    }
    val protocolList: List<String> = protocolList

    override fun initView() {
        mTitleView = findViewById(R.id.privacy_title_id)
        mContentView = findViewById(R.id.privacy_content_id)
        mContentFunctionView = findViewById(R.id.privacy_content_function_id)
        mSubmitView = findViewById(R.id.privacy_confirm)
        mCancelView = findViewById(R.id.privacy_cancel)
        setData()
        setOnClickListener()
        //设置协议
        val size = protocolList.size
        // With two protocols the text reads content2, first name, content3, second name, content4.
        // With one, or three or more, the names are appended back to back with no separator.
        mContentFunctionView?.append(getString(R.string.privacy_dialog_content2))
        for ((index, protocol) in protocolList.withIndex()) {
            val ss = SpannableString(protocol)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The displayed text keeps the original protocol string, while the listener
                    // gets the version passed through removeProtocolSymbols.
                    mSubmitListener?.onClickProtocol(index, protocol.removeProtocolSymbols())
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Replaces the default link colour with btn_blue and removes the default link
                    // underline.
                    ds.color = getColor(com.dz.app.R.color.btn_blue)
                    ds.isUnderlineText = false
                }
            }, 0, protocol.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mContentFunctionView?.append(ss)
            if (index == 0 && size == 2) {
                mContentFunctionView?.append(getString(com.dz.app.R.string.privacy_dialog_content3))
            }
        }
        mContentFunctionView?.append(getString(com.dz.app.R.string.privacy_dialog_content4))
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        mContentFunctionView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * If the view exists the text shows at once; otherwise setData applies the stored value during
     * initView. An empty value is stored but leaves the view's text alone.
     */
    fun setSubmit(submit: CharSequence): PrivacyDialog {
        mSubmit = submit
        if (!TextUtils.isEmpty(submit)) {
            mSubmitView?.text = mSubmit
        }
        return this
    }

    fun setTitle(title: String): PrivacyDialog {
        super.setTitle(title)
        mTitle = title
        if (!TextUtils.isEmpty(title)) {
            mTitleView?.text = title
        }
        return this
    }

    override fun getLayoutResource(): Int =
        com.dz.app.R.layout.dialog_privacy

    override fun getWidthScale(): Float {
        return 0.85f
    }

    fun setOnPrivacyClickListener(listener: PrivacyClickListener): PrivacyDialog {
        mSubmitListener = listener
        return this
    }

    /**
     * The colour is not stored, so calling this before initView has found the title view does
     * nothing.
     */
    fun setTitleColor(color: Int): PrivacyDialog {
        mTitleView?.setTextColor(color)
        return this
    }

    interface PrivacyClickListener {
        fun onAgree()

        fun onRefuse()

        fun onClickProtocol(position: Int, name: String)
    }
}
