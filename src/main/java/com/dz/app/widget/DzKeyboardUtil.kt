/*
 * Runs an in-app keyboard built from three KeyboardView panels (two number layouts and one letter
 * layout) under a header bar, and writes key presses into whichever EditText was handed in last.
 * The init block loads the Keyboard layouts, finds the views under the parent view and makes this
 * object the key listener for all three panels. The flags isNumberKeyboard, isUseSystemKeyboard
 * and isUpper are shared by the methods and decide which panel shows and how letters are cased. A
 * header button switches between the platform input method and these panels, changing the panels
 * 300 ms later. Companion factories build an instance and attach a Callback that is told about
 * delete and done keys.
 */
package com.dz.app.widget

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dz.app.R
import com.velvono.common.Callback
import com.velvono.util.UIUtils
import java.util.Locale

class DzKeyboardUtil(
    var context: Context,
    parentView: View
) : KeyboardView.OnKeyboardActionListener {
    /**
     * Target of every edit; while it is null, onKey returns at once and key presses are dropped.
     */
    var mEditText: EditText? = null
    var mNumberKeyboard: Keyboard
    var mNumberKeyboard2: Keyboard
    var mLetterKeyboard: Keyboard
    var mNumberView: KeyboardView
    var mNumberView2: KeyboardView
    var mLetterView: KeyboardView
    var mHeaderView: View
    /**
     * Nullable and only reached through a safe call, so a layout without this id still works.
     */
    var mHeaderFirstChildLayout:View? = null
    var mSwitchSystemView: TextView
    var mCloseKeyboardView: View
    /**
     * Starts true, so the first caps press takes the lowercase branch of switchCaseKeyboard.
     */
    var isUpper: Boolean = true
    /**
     * Starts true, so at construction the header label always shows the custom_keyboard string.
     */
    var isUseSystemKeyboard: Boolean = true
    /**
     * Kept across show calls, so showKeyboard reopens whichever panel was used last.
     */
    var isNumberKeyboard: Boolean = true
    private var mCallback: Callback? = null

    init {
        // Create the Keyboard objects
        mNumberKeyboard = Keyboard(context, R.xml.dz_keyboard_numbers)
        mNumberKeyboard2 = Keyboard(context, R.xml.dz_keyboard_numbers2)
        mLetterKeyboard = Keyboard(context, R.xml.dz_keyboard_letter)
        // Look up the KeyboardView
        mNumberView = parentView.findViewById(R.id.keyboard_number)
        mNumberView2 = parentView.findViewById(R.id.keyboard_number2)
        mLetterView = parentView.findViewById(R.id.keyboard_letter)
        mHeaderView = parentView.findViewById(R.id.ll_keyboard)
        mHeaderFirstChildLayout = parentView.findViewById(R.id.ll_keyboard_switch_layout_id)
        mSwitchSystemView = parentView.findViewById(R.id.tv_sys_keyboard)
        mCloseKeyboardView = parentView.findViewById(R.id.tv_close_keyboard)
        // Label names the mode the button switches to, not the current one.
        mSwitchSystemView.text =
            if (isUseSystemKeyboard) context.getString(R.string.custom_keyboard) else context.getString(
                R.string.system_keyboard
            )

        // Apply the keyboard to the views
        mNumberView.keyboard = mNumberKeyboard
        mNumberView.isEnabled = true
        mNumberView.isPreviewEnabled = false
        mNumberView.setOnKeyboardActionListener(this)

        mNumberView2.keyboard = mNumberKeyboard2
        mNumberView2.isEnabled = true
        mNumberView2.isPreviewEnabled = false
        mNumberView2.setOnKeyboardActionListener(this)

        mLetterView.keyboard = mLetterKeyboard
        mLetterView.isEnabled = true
        mLetterView.isPreviewEnabled = false
        mLetterView.setOnKeyboardActionListener(this)

        // Both click handlers cast context to Activity, so the instance must be built with an
        // Activity context or the cast throws on click.
        mCloseKeyboardView.setOnClickListener {
            hideKeyboard()
            if (isUseSystemKeyboard) {
                // 关闭系统键盘
                UIUtils.hideSoftKeyboard(this.context as Activity)
            }
        }

        mSwitchSystemView.setOnClickListener {
            if (isUseSystemKeyboard) {
                // 切换为自定义键盘
                UIUtils.hideSoftKeyboard(this.context as Activity)
                isUseSystemKeyboard = false
                mSwitchSystemView.text = this.context.getString(R.string.system_keyboard)

                // Panels are swapped 300 ms after the hide request, through the view's message
                // queue; refocusing the field afterwards lets typing continue into it.
                mSwitchSystemView.postDelayed({
                    if (isNumberKeyboard) {
                        showNumberKeyboard()
                    } else {
                        showLetterKeyboard()
                    }
                    mEditText?.isFocusableInTouchMode = true;
                    mEditText?.requestFocus()
                }, 300L)
            } else {
                // 切换为系统键盘
                isUseSystemKeyboard = true
                mEditText?.isFocusableInTouchMode = true;
                mSwitchSystemView.text = this.context.getString(R.string.custom_keyboard)

                // Same 300 ms delay in the other direction: focus and show the system input first,
                // then hide every custom panel.
                mSwitchSystemView.postDelayed({
                    mEditText?.let {
                        it.requestFocus()
                        UIUtils.showSoftInput(it)
                    }
                    mNumberView.visibility = View.GONE
                    mNumberView2.visibility = View.GONE
                    mLetterView.visibility = View.GONE
                }, 300L)
            }
        }
    }

    private fun showLetterKeyboard() {
        isNumberKeyboard = false

        mNumberView.visibility = View.GONE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.VISIBLE
    }

    private fun showNumberKeyboard() {
        isNumberKeyboard = true
        mNumberView.visibility = View.VISIBLE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    private fun showNumberKeyboard2() {
        isNumberKeyboard = true
        mNumberView2.visibility = View.VISIBLE
        mNumberView.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    private fun closeKeyboard() {
        mNumberView.visibility = View.GONE
        mNumberView2.visibility = View.GONE
        mLetterView.visibility = View.GONE
    }

    /**
     * Flips isUpper and rewrites each letter key's label and first code in place, so the default
     * branch of onKey inserts the matching case. The shift by 32 is the ASCII gap between cases,
     * e.g. 'A' (65) becomes 'a' (97). The caller reassigns the keyboard to redraw it.
     */
    private fun switchCaseKeyboard() {
        val keyLists = mLetterKeyboard.keys
        if (isUpper) {
            isUpper = false
            for (key in keyLists) {
                if (null != key.label && isLetter(key.label.toString())) {
                    key.label = key.label.toString().lowercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] + 32
                }
            }
        } else {
            isUpper = true
            for (key in keyLists) {
                if (null != key.label && isLetter(key.label.toString())) {
                    key.label = key.label.toString().uppercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] - 32
                }
            }
        }
    }

    /**
     * Lowercases the input and checks that it occurs inside the alphabet string; "Q" becomes "q"
     * and passes, "1" fails.
     */
    private fun isLetter(input: String): Boolean {
        val str = input.lowercase(Locale.getDefault())
        val regex = "abcdefghijklmnopqrstuvwxyz"
        return regex.contains(str)
    }

    /**
     * Hides the header as well; closeCustomKeyboard keeps the header visible.
     */
    fun hideKeyboard() {
        mHeaderView.visibility = View.GONE
        closeKeyboard()
    }

    //隐藏自定义键盘
    fun closeCustomKeyboard() {
        // Header stays visible, so the switch and close buttons remain while all panels are
        // hidden.
        mHeaderView.visibility = View.VISIBLE
        closeKeyboard()
    }

    /**
     * Every edit is made at selectionStart. Selected text is not replaced, only pushed along, e.g.
     * "12" with the cursor at 2 plus KEY_NUMBER_00 gives "1200".
     */
    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val editText = mEditText ?: return
        val editable = editText.text
        val start = editText.selectionStart

        fun deleteText() {
            // Callback fires before the deletion and also when nothing is deleted.
            mCallback?.nextStep(primaryCode,"delete")
            // The start>0 guard also covers a selectionStart of -1 when the field has no cursor;
            // at 0 nothing lies before the cursor.
            if (editable!=null && editable.isNotEmpty()&& start>0) {
                editable.delete(start - 1, start)
            }
        }
        when (primaryCode) {
            KEY_NUMBER_DELETE,KEY_LETTER_DELETE,Keyboard.KEYCODE_DELETE -> { // 回退
                deleteText()
            }
            KEY_LETTER_CAPS,Keyboard.KEYCODE_SHIFT -> { // 大小写切换
                switchCaseKeyboard()
                //刷新
                mLetterView.keyboard = mLetterKeyboard
            }
            // Panels are hidden before the callback runs, so the callback sees the keyboard
            // already closed.
            KEY_LETTER_DONE,KEY_NUMBER_DONE,Keyboard.KEYCODE_DONE -> { // 完成
                hideKeyboard()
                mCallback?.nextStep(primaryCode,"done")
            }
            Keyboard.KEYCODE_CANCEL -> hideKeyboard()
            KEY_LETTER_SPACE,KEY_NUMBER_SPACE -> editable?.insert(start, " ") // 空格
            KEY_NUMBER_300 -> editable?.insert(start, "300")
            KEY_NUMBER_600 -> editable?.insert(start, "600")
            KEY_NUMBER_CLEAR -> editable?.clear() // 清空
            KEY_NUMBER_08 -> editable?.insert(start, "08")
            KEY_NUMBER_00 -> editable?.insert(start, "00")
            KEY_NUMBER_000 -> editable?.insert(start, "000")
            // Toggles only between the first number panel and the letter panel; the second number
            // panel is never the target.
            KEY_LETTER_123,KEY_NUMBER_ABC,Keyboard.KEYCODE_MODE_CHANGE -> { // 切换键盘
                if (isNumberKeyboard) {
                    showLetterKeyboard()
                } else {
                    showNumberKeyboard()
                }
            }
            else -> {
                // Any code not matched above is inserted as its character, e.g. 97 inserts "a".
                editable?.insert(start, primaryCode.toChar().toString())
            }
        }
    }

    override fun onPress(primaryCode: Int) {
    }

    override fun onRelease(primaryCode: Int) {
    }

    override fun onText(text: CharSequence?) {
    }

    override fun swipeLeft() {
    }

    override fun swipeRight() {
    }

    override fun swipeDown() {
    }

    override fun swipeUp() {
    }

    fun setEditText(et:EditText?) {
        mEditText = et
    }

    /**
     * Turns off system input on focus for this field, then shows the header and the last-used
     * panel.
     */
    fun showKeyboard(et: EditText) {
        mEditText = et
        interceptSystemKeyboard()
        mHeaderView.visibility = View.VISIBLE
        // 默认使用数字
        if (isNumberKeyboard) {
            showNumberKeyboard()
        } else {
            showLetterKeyboard()
        }
    }

    /**
     * Number-only mode shows the second number panel and hides the switch button. It leaves
     * showSoftInputOnFocus unchanged; showNumberKeyboardOnly hides the system keyboard itself.
     */
    fun showNumberKeyboard(et: EditText) {
        mEditText = et
        mHeaderView.visibility = View.VISIBLE
        mHeaderFirstChildLayout?.visibility = View.VISIBLE
        mSwitchSystemView.visibility = View.GONE
        // 使用数字键盘
        showNumberKeyboard2()
    }

    private fun interceptSystemKeyboard() {
        // With this false, focusing the field no longer opens the platform input method.
        mEditText?.showSoftInputOnFocus = false
    }

    fun setCallback(callback: Callback?) {
        mCallback = callback
    }


    companion object {

        /**
         * 创建一个自定义数字键盘
         * @param target 原键盘实例
         */
        fun showNumberKeyboardOnly(
            context: Activity,
            et: EditText,
            parentView:View,
            callback:Callback?,
            target: DzKeyboardUtil?
        ):DzKeyboardUtil {
            // Reuses the given instance; otherwise builds one from the root layout found under
            // parentView.
            var tg = target
            if (tg == null){
                val decorView: View =
                    parentView.findViewById(R.id.ll_keyboard_root_layout_id)
                tg = create(context,decorView,callback)
            }

            // 使用自定义键盘，隐藏系统键盘
            UIUtils.hideSoftKeyboard(context)
            // The field is focused before the panel shows, so key presses land in it.
            et.requestFocus()
            et.isFocusableInTouchMode = true;
            tg.showNumberKeyboard(et)
            return tg
        }

        /**
         * Binds the callback right after construction, before any key can be pressed.
         */
        fun create(context: Context, parentView: View, callback: Callback?): DzKeyboardUtil {
            val util = DzKeyboardUtil(context, parentView)
            util.setCallback(callback)
            return util
        }

        // 按键对应的码
        const val KEY_NUMBER_DELETE = -15
        const val KEY_NUMBER_08 = -31

        const val KEY_NUMBER_DONE = -45 // 完成
        const val KEY_NUMBER_SPACE = -35 // 空格
        const val KEY_NUMBER_ABC = -41 // 切换键盘
        const val KEY_NUMBER_CLEAR = -25 // 清空
        const val KEY_NUMBER_300 = -43
        const val KEY_NUMBER_600 = -42
        const val KEY_NUMBER_00 = -21
        const val KEY_NUMBER_000 = -11

        /**
         * Letter-panel codes live in a separate range from the number-panel codes, so onKey's when
         * can tell them apart.
         */
        const val KEY_LETTER_DELETE = -139
        const val KEY_LETTER_SPACE = -142
        const val KEY_LETTER_DONE = -143
        const val KEY_LETTER_123 = -141
        const val KEY_LETTER_CAPS = -131
    }

    /**
     * Uses the header as the signal. After closeCustomKeyboard this returns true even though every
     * panel is hidden.
     */
    fun isKeyboardShown(): Boolean {
        return mHeaderView.visibility == View.VISIBLE
    }
}
