package com.dz.app.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velvono.util.UIUtils

/**
 * A range filter: two number inputs, "from" and "to", side by side. Each bound reads as NaN
 * while its input is empty or not a number; reset clears both.
 */
class InputFromToView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Declared before init so both inputs exist when init adds them; property initializers and
     * init blocks run in source order.
     */
    private val firstEdit: EditText = createEdit(context)
    private val secondEdit: EditText = createEdit(context)

    /** The lower bound, NaN when empty. */
    val firstInput: Double
        get() = parse(firstEdit)

    /** The upper bound, NaN when empty. */
    val secondInput: Double
        get() = parse(secondEdit)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = UIUtils.dp2px(context, 6f)
        setPadding(0, padding, 0, padding)
        // Width 0 with weight 1 makes the two inputs split the space left beside the dash equally.
        addView(firstEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply {
            text = "—"
            gravity = Gravity.CENTER
            setPadding(padding, 0, padding, 0)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(secondEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun reset() {
        firstEdit.setText("")
        secondEdit.setText("")
    }

    private fun createEdit(context: Context) = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
        setSingleLine(true)
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    /**
     * Partial input such as "-" or "." does not parse, so a bound reads as NaN until its text is a
     * complete number.
     */
    private fun parse(edit: EditText): Double =
        edit.text?.toString()?.trim()?.toDoubleOrNull() ?: Double.NaN
}
