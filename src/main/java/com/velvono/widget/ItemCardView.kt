/*
 * Shows one centered text in a CardView: init reads the size, colour and text from XML attributes,
 * then builds a single TextView that fills the card, and setText updates it later.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.velvono.R
import com.velvono.util.UIUtils

class ItemCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {
    private var mContentTextView: TextView? = null

    private var textSize = 0
    private var textColor = Color.WHITE
    private var text = ""

    init {
        var typedArray: TypedArray? = null
        try {
            // 10sp converted to pixels, used when the size attribute or the whole attribute set is
            // missing.
            val defaultSize = UIUtils.sp2px(context, 10F)

            if (attrs != null) {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemCardView)
                textSize = typedArray.getDimensionPixelSize(R.styleable.ItemCardView_itemTextSize, defaultSize)
                textColor = typedArray.getColor(R.styleable.ItemCardView_itemTextColor, textColor)
                // A missing text attribute becomes an empty string.
                text = typedArray.getString(R.styleable.ItemCardView_itemText) ?: ""
            } else {
                textSize = defaultSize
            }
        } finally {
            typedArray?.recycle()
        }

        mContentTextView = TextView(context)
        val layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        mContentTextView!!.setTextColor(textColor)
        // The size is already in pixels, so it is applied with COMPLEX_UNIT_PX and not converted
        // again.
        mContentTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        mContentTextView!!.layoutParams = layoutParams
        mContentTextView!!.gravity = Gravity.CENTER
        mContentTextView!!.text = text
        addView(mContentTextView)
    }

    fun setText(text: CharSequence?) {
        // Null becomes an empty string, and the stored text and the view are updated together.
        this.text = text?.toString() ?: ""
        mContentTextView?.text = this.text
    }
}
