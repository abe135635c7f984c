/*
 * Inflates a search bar layout into a CardView and styles two views from it, an editable field and
 * a read-only text view, giving both the same hint, text, text size and colors. setInputMode shows
 * exactly one of the two, so the bar can act as a live input or as a static display that looks the
 * same. Styling comes from XML attributes read once in init; later changes go through the EditText
 * returned by getInputEditText.
 */
package com.velvono.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView

import com.velvono.R
import com.velvono.util.UIUtils

class SearchInputBar : CardView {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)
    }

    private var hintText = ""
    /**
     * init passes these color values back as the getColor fallbacks, so a missing attribute keeps
     * them.
     */
    private var hintTextColor = Color.parseColor("#666666")

    private var text = ""

    /**
     * 0 means no mark attribute was given, leaving the layout's own image in place.
     */
    @DrawableRes
    private var markResId: Int = 0

    /**
     * Size in pixels; 0 keeps the text size set by the layout.
     */
    private var textSize = 0

    private var textColor = Color.parseColor("#212121")

    private var isInputMode = true

    private fun init(context: Context, attributeSet: AttributeSet?) {
        attributeSet?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.SearchInputBar)
            try {
                hintText = ta.getString(R.styleable.SearchInputBar_sibHintText) ?: ""
                hintTextColor = ta.getColor(R.styleable.SearchInputBar_sibHintTextColor, hintTextColor)
                text = ta.getString(R.styleable.SearchInputBar_sibInputText) ?: ""
                textSize = ta.getDimensionPixelSize(R.styleable.SearchInputBar_sibInputTextSize, textSize)
                textColor = ta.getColor(R.styleable.SearchInputBar_sibInputTextColor, textColor)
                markResId = ta.getResourceId(R.styleable.SearchInputBar_sibSearchMark, 0)
            } finally {
                ta.recycle()
            }
        }

        val inflater = LayoutInflater.from(context)
        // Inflating with this as root attaches the layout's children to the card, which the
        // findViewById lookups below need; it must follow the attribute reads that fill the
        // fields.
        inflater.inflate(R.layout.dz_item_search_input_bar, this)

        if (markResId != 0) {
            findViewById<ImageView>(R.id.searchMarkId).setImageResource(markResId)
        }
        if (hintText.isNotEmpty()) {
            findViewById<EditText>(R.id.searchInputId).hint = hintText
            findViewById<TextView>(R.id.searchShadowInputId).hint = hintText
        }
        if (textSize > 0) {
            // The attribute is in pixels while the textSize setter takes sp, hence the conversion
            // through UIUtils.px2sp for both views.
            findViewById<EditText>(R.id.searchInputId).textSize = UIUtils.px2sp(context, textSize * 1.0f) * 1.0f
            findViewById<TextView>(R.id.searchShadowInputId).textSize = UIUtils.px2sp(context, textSize * 1.0f) * 1.0f
        }
        if (text.isNotEmpty()) {
            // The EditText is given an Editable built from the string, while the shadow view takes
            // the plain string.
            findViewById<EditText>(R.id.searchInputId).text = SpannableStringBuilder(text)
            findViewById<TextView>(R.id.searchShadowInputId).text = text
        }
        // Colors are applied without a check because the fields always hold a value, either from
        // XML or the defaults.
        findViewById<EditText>(R.id.searchInputId).setHintTextColor(hintTextColor)
        findViewById<EditText>(R.id.searchInputId).setTextColor(textColor)
        findViewById<TextView>(R.id.searchShadowInputId).setHintTextColor(hintTextColor)
        findViewById<TextView>(R.id.searchShadowInputId).setTextColor(textColor)
    }

    fun getInputEditText(): EditText = findViewById<EditText>(R.id.searchInputId)

    /**
     * The hidden view uses GONE, so it takes no space and the visible one fills the bar.
     */
    fun setInputMode(isInputMode: Boolean) {
        this.isInputMode = isInputMode
        findViewById<EditText>(R.id.searchInputId).visibility = if (isInputMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.searchShadowInputId).visibility =  if (isInputMode) View.GONE else View.VISIBLE
    }
}
