/*
 * Shows one child at a time by making it VISIBLE and setting every other child to GONE. The chosen
 * index comes from the nvsDisplayChild attribute and is applied again in onFinishInflate, once the
 * children from XML exist. A callback form of setDisplayChild lets the caller act on the chosen
 * index first.
 */
package com.velvono.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.velvono.R

class NewViewSwitcher : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) { init(context, attrs) }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) { init(context, attrs) }

    /**
     * Defaults to 0, so the first child is shown after inflation when the attribute is absent.
     */
    private var displayChild = 0

    private fun init(context: Context, attrs: AttributeSet?) {
        val a = attrs?.let { context.obtainStyledAttributes(it, R.styleable.NewViewSwitcher) }
        try {
            displayChild = a?.getInt(R.styleable.NewViewSwitcher_nvsDisplayChild, 0) ?: displayChild
        } finally {
            a?.recycle()
        }
        // Runs during construction when no children are attached yet, so it is a no-op;
        // onFinishInflate applies it again once the layout's children are added.
        setDisplayChild(displayChild)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after the XML children are added, so the index stored by init now takes effect.
        setDisplayChild(displayChild)
    }

    /**
     * Leaves displayChild unchanged.
     */
    fun hideAllChildren() {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = View.GONE
        }
    }

    fun setDisplayChild(position: Int) {
        setDisplayChild(position) {}
    }

    fun setDisplayChild(position: Int, showView: (Int) -> Unit) {
        // An index out of range is ignored and leaves both visibility and displayChild unchanged;
        // with 3 children, position 3 does nothing, and so does any position while there are no
        // children.
        if (position in 0 until childCount) {
            this.displayChild = position

            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (i == position) {
                    // Runs before the child is made visible.
                    showView(i)
                }
                child.visibility = if (i == position) View.VISIBLE else View.GONE
            }
        }
    }
}
