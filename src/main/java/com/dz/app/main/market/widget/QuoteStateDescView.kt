/*
 * Shows one centred line of quote-level text inside a FrameLayout. Every constructor builds the
 * TextView the same way. When the view sits in an Activity, it binds to the shared UserViewModel
 * so each new quoteTips value replaces the text. Construction then runs checkQuoteState to show
 * the current level text, and may call getQuotePermission to ask the view model for permission.
 */
package com.dz.app.main.market.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.dz.app.R
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.manager.GlobalConfig
import com.velvono.util.UIUtils

class QuoteStateDescView : FrameLayout {
    private var textView: TextView? = null
    private var mUserViewModel: UserViewModel? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        textView = TextView(context)
        // Shadowing the nullable field with a non-null local lets the setup and the observer
        // lambda skip null checks.
        val textView = textView ?: return
        textView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textView.textSize = 12f
        textView.minHeight = UIUtils.getDimen(context, R.dimen.bottom_level_height).toInt()
        textView.gravity = Gravity.CENTER
        textView.setTextColor(UIUtils.getColorByAttr(context, R.attr.market_level_title))
        textView.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.market_level_bg))
        addView(textView)

        // Only an Activity context gets the view model and the tip observer. Otherwise the text
        // changes only through checkQuoteState or setText.
        if (context is Activity) {
            // The provider is keyed to the Activity, so every view in that Activity shares one
            // UserViewModel instance.
            mUserViewModel = ViewModelProvider(context as ViewModelStoreOwner).get(UserViewModel::class.java)
            mUserViewModel?.quoteTips?.observe(context as LifecycleOwner) { s ->
                textView.text = s
            }
        }
        if (!checkQuoteState()) {
            getQuotePermission()
        }
    }


    /**
     * Reads the level text again on each call and writes it even when it is empty. It forces the
     * view visible and scales the minimum height by the font scale: a 40 dimen at scale 1.15 gives
     * 46. Returns true only for non-empty text.
     */
    fun checkQuoteState() :Boolean {
        val levelDate = GlobalConfig.levelObject.getQuoteLevelAndSupplier(context)
        textView?.run {
            this.text = levelDate
            visibility = View.VISIBLE
            val originHeight = UIUtils.getDimen(this.context, R.dimen.bottom_level_height)
            this.minHeight = (originHeight * GlobalConfig.getFontScale(this.context)).toInt()
        }
        return levelDate.isNotEmpty()
    }


    /**
     * Fetches the level text again and asks the view model only when it is non-empty. With no view
     * model (non-Activity context), the call does nothing.
     */
    fun getQuotePermission() {
        val levelDate = GlobalConfig.levelObject.getQuoteLevelAndSupplier(context)
        if (levelDate != "") mUserViewModel?.getQuotePermission()
    }

    /**
     * Overwrites whatever the observer or checkQuoteState last set. A later quoteTips value
     * replaces it in turn.
     */
    fun setText(tip: String) {
        textView?.text = tip
    }
}
