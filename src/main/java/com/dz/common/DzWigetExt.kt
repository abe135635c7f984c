/*
 * Builds views in code for several screens. setupCustomTab and setCustomTab draw tabs with their
 * own text and indicator. showPrompt wraps showDialog for the trade prompts, which share one
 * button layout and are not cancelable. The remaining functions build popups, image and text
 * dialogs, span links, and small input and layout helpers. Most take a nullable Context and then
 * show nothing and return null. Functions with a Kotlin receiver have plain counterparts, some
 * renamed with @JvmName, so Java can pass the context or view as the first argument.
 */
package com.dz.common

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.app.R
import com.dz.app.entity.BannerItem
import com.dz.app.entity.TelItem
import com.dz.app.main.optional.widget.EditGroupPopupWindow
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppConfig
import com.dz.app.manager.AppManager
import com.dz.app.widget.dialog.CustomColorProgressDialog
import com.dz.app.widget.dialog.DialogManager
import com.google.android.material.tabs.TabLayout
import com.velvono.common.TCallback
import com.velvono.util.DelayInterval
import com.velvono.util.UIUtils
import com.velvono.widget.MenuItem
import kotlin.jvm.internal.Ref

/*
 * Shared widgets of the app: custom tabs, the dialogs and popups several screens show, and small
 * view helpers. Java callers reach these through DzWigetExtKt.
 */

// ---------------------------------------------------------------------------------------------
// Tabs
// ---------------------------------------------------------------------------------------------

/**
 * Fills the TabLayout with one tab per title and gives the selected tab a custom view (text size
 * and colour of the checked state, with an indicator line under the text). The tab at currentTab
 * is selected during setup without calling onTabSelect; later selections call it with the tab's
 * position. The listener is kept as the TabLayout's tag under its own id, so a caller can remove
 * it before setting up again.
 *
 * Sizes: tabItemWidth, tabHeight and layoutHeight in px (0 keeps the default), text sizes in sp,
 * indicator sizes in dp (an indicator width of 0 follows the text width, a height of 0 shows no
 * indicator). A colour of 0 takes the theme's colour.
 */
fun TabLayout.setupCustomTab(
    list: List<String>,
    currentTab: Int = 0,
    isEdgeAlign: Boolean = false,
    tabItemWidth: Int = 0,
    tabHeight: Int = 0,
    layoutHeight: Int = 0,
    textSizeInSp: Float = 14f,
    checkTextSizeInSp: Float = 16f,
    normalColor: Int = 0,
    checkColor: Int = 0,
    indicatorHeightInDp: Int = 2,
    indicatorWidthInDp: Int = 16,
    onTabSelect: (position: Int) -> Unit
) {
    // layoutHeight applies only when the view already has layout params; assigning them back makes
    // the view request a new layout.
    if (layoutHeight > 0) {
        layoutParams?.let {
            it.height = layoutHeight
            layoutParams = it
        }
    }
    // The checked tab draws its own indicator.
    setSelectedTabIndicatorHeight(0)
    // A mutable flag shared with the listener, true only from here until after the initial
    // select() below; this is how the setup selection is told apart from later ones.
    val isSettingUp = Ref.BooleanRef()
    isSettingUp.element = true
    val listener = SetupCustomTabTabListener(
        currentTab, isEdgeAlign, list.size, this, tabItemWidth, tabHeight, checkTextSizeInSp,
        checkColor, indicatorHeightInDp, indicatorWidthInDp, isSettingUp, onTabSelect,
        textSizeInSp, normalColor
    )
    // Tabs from an earlier setup go here, but a listener from an earlier call stays attached.
    removeAllTabs()
    addOnTabSelectedListener(listener)
    // The tag is keyed by the layout's own id, so a TabLayout without an id keeps no reference to
    // its listener.
    if (id != View.NO_ID) setTag(id, listener)
    for (title in list) {
        // Added with setSelected false so no tab is selected yet; the one select() below is then
        // the only selection seen during setup.
        addTab(newTab().setText(title), false)
    }
    // With 3 titles, currentTab 5 gives 2 and -1 gives 0; an empty list gives -1, and nothing is
    // selected.
    val selected = if (list.isEmpty()) -1 else currentTab.coerceIn(0, list.size - 1)
    for (i in list.indices) {
        // Every tab but the selected one goes through the listener's unselected handler, so each
        // starts in the unchecked state.
        if (i != selected) listener.onTabUnselected(getTabAt(i))
    }
    // Runs while isSettingUp is still true.
    if (selected >= 0) getTabAt(selected)?.select()
    isSettingUp.element = false
}

/**
 * Gives the tab a custom view: its text in the given size, in checkColor when isCheck and in
 * textColor otherwise, and under a checked tab an indicator line of checkColor. gravity places the
 * content (Gravity.START / Gravity.END for edge tabs, -1 centres it).
 */
fun Context.setCustomTab(
    tab: TabLayout.Tab?,
    tabItemWidth: Int,
    tabHeight: Int,
    textSizeInSp: Float,
    textColor: Int = 0,
    checkColor: Int = 0,
    indicatorHeightInDp: Int,
    indicatorWidthInDp: Int,
    gravity: Int = -1,
    isCheck: Boolean
) {
    if (tab == null) return
    // A colour of 0 counts as unset, so fully transparent black can't be passed; the theme's
    // colorAccent and app_subtitle stand in.
    val checkedColor = if (checkColor != 0) checkColor else UIUtils.getColorByAttr(this, R.attr.colorAccent)
    val normalColor = if (textColor != 0) textColor else UIUtils.getColorByAttr(this, R.attr.app_subtitle)
    // Any value other than -1 is taken as the horizontal gravity; Gravity.START, for example, puts
    // text and line at the left edge.
    val horizontal = if (gravity == -1) Gravity.CENTER_HORIZONTAL else gravity
    val root = LinearLayout(this)
    root.orientation = LinearLayout.VERTICAL
    root.gravity = horizontal or Gravity.CENTER_VERTICAL
    // Width is fixed when tabItemWidth > 0 and otherwise wraps the text; height is fixed when
    // tabHeight > 0 and otherwise fills the tab.
    root.layoutParams = LinearLayout.LayoutParams(
        if (tabItemWidth > 0) tabItemWidth else ViewGroup.LayoutParams.WRAP_CONTENT,
        if (tabHeight > 0) tabHeight else ViewGroup.LayoutParams.MATCH_PARENT
    )
    val textView = TextView(this)
    textView.text = tab.text
    textView.setSingleLine()
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    textView.setTextColor(if (isCheck) checkedColor else normalColor)
    textView.typeface = if (isCheck) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    root.addView(textView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    // A checked tab with indicatorHeightInDp 0 gets no line, only bold coloured text.
    if (isCheck && indicatorHeightInDp > 0) {
        val indicator = View(this)
        indicator.setBackgroundColor(checkedColor)
        // On a 3x screen, width 16 dp and height 2 dp become 48 x 6 px; width 0 makes the line
        // MATCH_PARENT.
        val params = LinearLayout.LayoutParams(
            if (indicatorWidthInDp > 0) UIUtils.dp2px(this, indicatorWidthInDp.toFloat()) else ViewGroup.LayoutParams.MATCH_PARENT,
            UIUtils.dp2px(this, indicatorHeightInDp.toFloat())
        )
        params.topMargin = UIUtils.dp2px(this, 4f)
        params.gravity = horizontal
        if (indicatorWidthInDp <= 0) {
            // Follows the text width: the text and the line share a wrap-content column.
            val column = LinearLayout(this)
            column.orientation = LinearLayout.VERTICAL
            // A view can have only one parent, so the text must leave root before column can take
            // it, or addView throws.
            root.removeView(textView)
            column.addView(textView)
            column.addView(indicator, params)
            // The column wraps the text width and the MATCH_PARENT line fills the column, so the
            // line ends up exactly as wide as the text.
            root.addView(column, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            root.addView(indicator, params)
        }
    }
    // Replaces any earlier custom view of the tab, so calling this again on select or unselect
    // redraws it from scratch.
    tab.customView = root
}

// ---------------------------------------------------------------------------------------------
// Dialogs after trade login and on the trade pages
// ---------------------------------------------------------------------------------------------

/** Text followed by a link to the agreement page (opened in WebActivity). */
private fun Context.protocolContentView(content: String, protocol: String, url: String): TextView {
    val textView = TextView(this)
    val sb = SpannableStringBuilder(content)
    // Taken before appending, so the span covers only the protocol text: 12 chars of content and a
    // 4-char protocol give a span from 12 to 16.
    val start = sb.length
    sb.append(protocol)
    sb.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            // The page's title is the protocol name after removeProtocolSymbols.
            WebActivity.startActivity(this@protocolContentView, url, protocol.removeProtocolSymbols())
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overrides the span's default link look with btn_blue and no underline.
            ds.color = getColor(R.color.btn_blue)
            ds.isUnderlineText = false
        }
    }, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = sb
    textView.setTextColor(UIUtils.getColorByAttr(this, R.attr.dialog_content))
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    // Without LinkMovementMethod the ClickableSpan never gets taps; the transparent highlight
    // stops the link flashing a background when tapped.
    textView.movementMethod = LinkMovementMethod.getInstance()
    textView.highlightColor = Color.TRANSPARENT
    return textView
}

/** A prompt the user must answer: the right button calls onConfirm, the left onCancel; both close it. */
private fun Context.showPrompt(
    title: String, contentView: View? = null, contentText: String = "", cancelBtn: String, confirmBtn: String,
    onConfirm: () -> Unit, onCancel: () -> Unit
) = showDialog(
    title = title, contentView = contentView, contentText = contentText, cancelBtn = cancelBtn, confirmBtn = confirmBtn,
    isCancelable = false, onCancel = onCancel, onConfirm = { onConfirm(); true }, onDismiss = {}
)

/**
 * Asks the user to sign the BCAN agreement (url is the agreement page). "Update now" calls
 * onConfirm, "not now" calls onCancel; both close the dialog.
 */
fun Context?.showBCanSignDialog(url: String, onConfirm: () -> Unit, onCancel: () -> Unit): androidx.appcompat.app.AlertDialog? {
    // A null receiver shows nothing and returns null.
    val context = this ?: return null
    return context.showPrompt(
        title = context.getString(R.string.dz_bcan_sign_title),
        contentView = context.protocolContentView(context.getString(R.string.dz_bcan_sign_content), context.getString(R.string.dz_bcan_sign_protocol), url),
        cancelBtn = context.getString(R.string.dz_btn_update_later),
        confirmBtn = context.getString(R.string.dz_btn_update_now),
        onConfirm = { onConfirm() }, onCancel = { onCancel() }
    )
}

/**
 * This function and the extension would share one JVM signature, with the context first, so this
 * one gets another JVM name for Java callers.
 */
@JvmName("showBCanSignDialogWith")
fun showBCanSignDialog(context: Context?, url: String, onConfirm: () -> Unit, onCancel: () -> Unit) = context.showBCanSignDialog(url, onConfirm, onCancel)

/**
 * Asks the user to sign the foreign-exchange risk disclosure (url is its page). Signing calls
 * onConfirm, "not now" calls onCancel.
 */
fun showFundInSignDialog(context: Context?, url: String, onConfirm: OnDialogCallbackType, onCancel: OnDialogCallbackType): androidx.appcompat.app.AlertDialog? {
    if (context == null) return null
    return context.showPrompt(
        title = context.getString(R.string.dz_fund_in_sign_title),
        contentView = context.protocolContentView(context.getString(R.string.dz_fund_in_sign_content), context.getString(R.string.dz_fund_in_sign_protocol), url),
        cancelBtn = context.getString(R.string.dz_btn_sign_later),
        confirmBtn = context.getString(R.string.dz_btn_sign_now),
        onConfirm = { onConfirm() }, onCancel = { onCancel() }
    )
}

/**
 * Reminds the user to change the trade password; with isForce the change is required to go on
 * trading. "Modify now" calls onConfirm, the other button onCancel.
 */
fun showModifyTradePwdDialog(
    context: Context?, isForce: Boolean,
    onConfirm: OnDialogCallbackType, onCancel: OnDialogCallbackType = ModifyTradePwdDefaultCancel
): androidx.appcompat.app.AlertDialog? {
    if (context == null) return null
    // isForce changes both the message and the left button, which then reads btn_cancel instead of
    // "modify later".
    return context.showPrompt(
        title = context.getString(R.string.security_modify_trade_pwd_title),
        contentText = context.getString(if (isForce) R.string.dz_modify_trade_pwd_force else R.string.dz_modify_trade_pwd_remind),
        cancelBtn = context.getString(if (isForce) R.string.btn_cancel else R.string.dz_btn_modify_later),
        confirmBtn = context.getString(R.string.dz_btn_modify_now),
        onConfirm = { onConfirm() }, onCancel = { onCancel() }
    )
}

/**
 * Reminds the user that the identity document has to be updated. "Update now" calls onConfirm,
 * "not now" onCancel.
 */
fun showUpdateCertificationDialog(
    context: Context?, onConfirm: OnDialogCallbackType, onCancel: OnDialogCallbackType = UpdateCertificationDefaultCancel
): androidx.appcompat.app.AlertDialog? {
    if (context == null) return null
    return context.showPrompt(
        title = context.getString(R.string.user_update_certificate),
        contentText = context.getString(R.string.dz_update_certification_content),
        cancelBtn = context.getString(R.string.dz_btn_update_later),
        confirmBtn = context.getString(R.string.dz_btn_update_now),
        onConfirm = { onConfirm() }, onCancel = { onCancel() }
    )
}

/** Tells the user how a forgotten trade password is reset; one button. */
fun Context?.showForgetTradePwdHintDialog(
    onConfirm: OnDialogCallbackType = ForgetTradePwdHintDefaultConfirm,
    onCancel: OnDialogCallbackType = ForgetTradePwdHintDefaultCancel
): androidx.appcompat.app.AlertDialog? {
    val context = this ?: return null
    // isCancelBtnEnable false leaves a single confirm button, and onConfirm returns true like the
    // prompts do.
    return context.showDialog(
        title = context.getString(R.string.tips),
        contentText = context.getString(R.string.dz_forget_trade_pwd_hint),
        confirmBtn = context.getString(R.string.btn_ok),
        isCancelBtnEnable = false,
        onCancel = { onCancel() },
        onConfirm = {
            onConfirm()
            true
        },
        onDismiss = {}
    )
}

/**
 * Java can't use Kotlin default arguments, so this gives it a one-argument call with the two empty
 * default callbacks.
 */
fun showForgetTradePwdHintDialog(context: Context?) = context.showForgetTradePwdHintDialog()

/**
 * Asks for the trade password. Confirm with an empty field shows the empty hint; otherwise
 * onConfirm gets the password, the error line (for a failed check) and the dialog, and decides
 * when to dismiss it. Cancel calls onCancel and closes the dialog.
 */
fun showTradeVerifyPwdDialog(
    context: Context?,
    onConfirm: (pwd: String, errorTips: TextView?, dialog: AlertDialog?) -> Unit,
    onCancel: () -> Unit
): AlertDialog? {
    if (context == null) return null
    // Inflated without a parent because the dialog supplies the window the view goes into.
    val view = LayoutInflater.from(context).inflate(R.layout.dz_dialog_trade_verify_pwd, null)
    val editText = view.findViewById<EditText>(R.id.etPwdInput)
    val errorTips = view.findViewById<TextView>(R.id.tvInputErrorHint)
    // The layout's one-click action is hidden in this dialog.
    view.findViewById<View>(R.id.tvOneClickAction).visibility = View.GONE
    editText.hint = context.getString(R.string.trade_pwd_input_hint)
    // Replaces any filters from the layout with the trade password rule alone.
    editText.filters = arrayOf(getTradePwdFilter())
    // The watcher empties the error line when it fires, so an old error does not stay next to
    // edited input.
    editText.bindInputWatch(view.findViewById(R.id.ivPwdInputClear), view.findViewById(R.id.ivPwdInputShow), watcher = {
        errorTips.text = ""
    })
    val dialog = DialogManager.getTemplateDialog(context, view)
    // onCancel runs while the dialog is still showing, then the dialog closes.
    view.findViewById<Button>(R.id.trade_verify_cancel_id).setOnClickListener {
        onCancel()
        dialog.dismiss()
    }
    // Confirm never dismisses by itself. With "" only the empty hint appears; with "123456" the
    // error line is cleared, and onConfirm must dismiss or write its own error into errorTips.
    view.findViewById<Button>(R.id.trade_verify_confirm_id).setOnClickListener {
        val pwd = editText.text.toString()
        if (pwd.isEmpty()) {
            errorTips.text = context.getString(R.string.password_empty_hint)
        } else {
            errorTips.text = ""
            onConfirm(pwd, errorTips, dialog)
        }
    }
    return dialog
}

/** An unshown, indeterminate "loading" dialog; the caller shows and dismisses it. */
fun showLoadingDialog(context: Context?): ProgressDialog {
    val dialog = CustomColorProgressDialog(context)
    dialog.isIndeterminate = true
    // Not cancelable, so the back key doesn't close it; only the caller's dismiss does.
    dialog.setCancelable(false)
    // A null context leaves the message null.
    dialog.setMessage(context?.getString(R.string.loading_msg))
    return dialog
}

// ---------------------------------------------------------------------------------------------
// Customer service
// ---------------------------------------------------------------------------------------------

/**
 * Bottom popup listing the numbers as "name:number"; tapping one opens the dialer with it (through
 * AppUtil.call, which asks for the phone permission first, when the view sits in an Activity).
 */
fun View.showCallCustomerDialog(telList: List<TelItem>) {
    val content = LayoutInflater.from(context).inflate(R.layout.dz_popup_call_customer, null)
    // focusable true lets the popup take the back key and outside touches.
    val window = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    val recyclerView = content.findViewById<RecyclerView>(R.id.call_popup_rv_id)
    recyclerView.layoutManager = LinearLayoutManager(context)
    // Rows are built through CallCustomerItemBinder from telList, in its order.
    val adapter = CallCustomerDialogAdapter(telList, context, R.layout.dz_item_call_customer, CallCustomerItemBinder)
    adapter.setOnItemClickListener { _, _, position, _ ->
        adapter.getItem(position)?.let { item ->
            val activity = context as? Activity
            // Contexts that aren't an Activity get a plain dial intent, which needs no call
            // permission.
            if (activity != null) {
                AppUtil.call(activity, 102, item.realTel)
            } else {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.realTel))
                // Starting an activity from a context that isn't an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        // Closes after every tap, even when getItem found no row.
        window.dismiss()
    }
    recyclerView.adapter = adapter
    content.findViewById<View>(R.id.call_popup_cancel_id).setOnClickListener { window.dismiss() }
    // A background drawable is set so outside touches dismiss the popup together with
    // isOutsideTouchable; transparent keeps the layout's own look.
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.isOutsideTouchable = true
    // This view only supplies the window; the popup sits at that window's bottom edge.
    window.showAtLocation(this, Gravity.BOTTOM, 0, 0)
}

@JvmName("showCallCustomerDialogWith")
fun showCallCustomerDialog(view: View, telList: List<TelItem>) = view.showCallCustomerDialog(telList)

/** The call popup with the customer service numbers (the mainland one only when it is set). */
fun showCustomerTelDialog(view: View) {
    val context = view.context
    // An empty tel1 leaves the mainland row out; the HK row is always added, so the list is never
    // empty.
    val tel1 = context.getString(R.string.customer_tel1_num)
    val list = mutableListOf<TelItem>()
    if (tel1.isNotEmpty()) list.add(TelItem(context.getString(R.string.customer_service_mainland), tel1))
    list.add(TelItem(context.getString(R.string.customer_service_hk), context.getString(R.string.customer_tel2_num)))
    view.showCallCustomerDialog(list)
}

// ---------------------------------------------------------------------------------------------
// Menus, banners, hints
// ---------------------------------------------------------------------------------------------

/** Drop-down menu under anchor, one row (icon and name) per item; a tap closes it and reports the row. */
fun Context?.showExpandMenuWindow(anchor: View, menuItems: List<MenuItem>, onItemClick: (position: Int) -> Unit) {
    // A null receiver falls back to the anchor's context.
    val context = this ?: anchor.context
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    layout.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.popup_list_bg))
    val window = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    val paddingH = UIUtils.dp2px(context, 16f)
    val paddingV = UIUtils.dp2px(context, 12f)
    menuItems.forEachIndexed { position, item ->
        val row = TextView(context)
        row.text = item.name
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        row.setTextColor(UIUtils.getColorByAttr(context, R.attr.popup_list_normal))
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(paddingH, paddingV, paddingH, paddingV)
        row.compoundDrawablePadding = UIUtils.dp2px(context, 8f)
        // With isAttrResId the icon id is a theme attribute, resolved to the current theme's
        // drawable id.
        val icon = if (item.isAttrResId) UIUtils.getResourceIdByAttr(context, item.iconResId) else item.iconResId
        row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        row.setOnClickListener {
            // Dismissed before onItemClick runs, so a callback that opens another window or screen
            // finds the menu already closed.
            window.dismiss()
            onItemClick(position)
        }
        layout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.isOutsideTouchable = true
    // Placed below the anchor, at its left edge.
    window.showAsDropDown(anchor)
}

/**
 * Loads the banner picture and shows it in a dialog. Tapping the picture opens the banner's link
 * (when it has one); tapping it or closing the dialog calls onClose.
 */
fun showImageBanner(fragment: Fragment, banner: BannerItem, onClose: () -> Unit) {
    // An unadded fragment or an empty picture url shows nothing and never calls onClose.
    if (!fragment.isAdded || banner.picUrl.isEmpty()) return
    // Glide.with(fragment) ties the request to the fragment's lifecycle.
    Glide.with(fragment).asBitmap().load(banner.picUrl).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // The fragment can be detached by the time the picture arrives; then nothing is shown
            // and onClose is not called.
            val context = fragment.context ?: return
            // Only code 0 opens the link and dismisses here; every code then calls onClose.
            DialogManager.showNewCommonDialog(context, resource, TCallback { dialog, code, _ ->
                if (code == 0) {
                    val url = banner.newUrlLink
                    if (banner.url.isNotEmpty()) WebActivity.startActivity(context, url, banner.title)
                    dialog.dismiss()
                }
                onClose()
            })
        }

        // The bitmap belongs to the dialog by now, so nothing is released when the load is
        // cleared.
        override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
    })
}

/**
 * Tells the user how many new shares are open for subscription; "subscribe" opens the banner's
 * link. Either button calls onClose.
 */
fun showIpoSubscribeDialog(context: Context?, banner: BannerItem, onClose: () -> Unit) {
    if (context == null) return
    // A null list counts as 0.
    val count = banner.newStockList?.size ?: 0
    // Two stocks give the ongoing line with "2", then one "name code" line per stock; with none,
    // banner.content is shown as it is. count > 0 implies the list is not null, so the !! below
    // holds.
    val message = if (count > 0) {
        context.getString(R.string.ipo_subscription_ongoing, count.toString()) + "\n" +
                banner.newStockList!!.joinToString("\n") { "${it.name} ${it.code}" }
    } else banner.content
    // An empty banner title falls back to the subscription page title.
    val title = banner.title.ifEmpty { context.getString(R.string.ipo_subscription_page_title) }
    // Only the positive button with a non-empty banner url opens the page; any button then calls
    // onClose.
    DialogManager.showTextConfirmDialog(
        context, message, title,
        context.getString(R.string.btn_cancel), context.getString(R.string.dz_ipo_subscribe_go), true
    ) { _, which, _ ->
        if (which == android.content.DialogInterface.BUTTON_POSITIVE && banner.url.isNotEmpty()) {
            WebActivity.startActivity(context, banner.newUrlLink, context.getString(R.string.ipo_subscription_page_title))
        }
        onClose()
    }
}

/**
 * "Added to favourites" bar at the bottom of this view; tapping it calls onClick (the caller
 * offers the other groups). It closes by itself after delayTime ms (at least 3 s).
 */
fun View.showAddOptionalSuccess(delayTime: Int = 0, onClick: () -> Unit) {
    EditGroupPopupWindow(context, { onClick() }, delayTime.toLong()).show(this)
}

/**
 * Sets "I have read and agree" followed by the login agreements (AppConfig.loginProtocolList) as
 * links; a tap reports the agreement's index, name (without the book-title marks) and page url.
 */
fun TextView.addLoginProtocol(onClick: (index: Int, name: String, url: String) -> Unit) {
    // The prefix opens the text, so every link comes after it.
    val sb = SpannableStringBuilder(context.getString(R.string.dz_login_protocol_prefix))
    // Items with nameResId 0 are dropped before indexing: with three items whose middle one has 0,
    // the others get indices 0 and 1, with one separator between them.
    AppConfig.loginProtocolList.filter { it.nameResId != 0 }.forEachIndexed { index, item ->
        if (index > 0) sb.append(context.getString(R.string.dz_protocol_separator))
        val name = context.getString(item.nameResId)
        // Start is taken after the separator, so the separator stays plain text and only the name
        // is a link.
        val start = sb.length
        sb.append(name)
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // index, name and item are captured per item, so each span reports its own
                // agreement.
                onClick(index, name.removeProtocolSymbols(), item.getH5Url())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.getColor(R.color.btn_blue)
                ds.isUnderlineText = false
            }
        }, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = sb
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = Color.TRANSPARENT
}

// ---------------------------------------------------------------------------------------------
// Input filters and small view helpers
// ---------------------------------------------------------------------------------------------

/** Input rule of the login (service) password; see getServicePwdFilter. */
val servicePwdFilter: InputFilter
    get() = getServicePwdFilter()

/** Input rule of the trade password; see getTradePwdFilter. */
val tradePwdFilter: InputFilter
    get() = getTradePwdFilter()

/** Starts (true) or stops the text's marquee scrolling. */
fun TextView.setMarqueeStatus(isMarquee: Boolean = true) {
    // A marquee runs only on single-line, selected text; limit -1 repeats it forever, and
    // focusability lets it start.
    if (isMarquee) {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isFocusable = true
        isFocusableInTouchMode = true
        isSelected = true
    } else {
        // Stopping keeps single-line mode and ends long text with an ellipsis.
        isSelected = false
        ellipsize = TextUtils.TruncateAt.END
    }
}

/**
 * Sets this view's height to the stock detail content height (AppManager.stockDetailContentHeight)
 * less excludeHeight, so the page fills the visible part of the detail's nested scroll. Nothing
 * changes while that height is unknown.
 */
fun View.resetStockNestedHeight(excludeHeight: Int = 0) {
    // A content height of 1200 px with excludeHeight 200 gives 1000; while the content height is 0
    // the result is not positive and nothing changes.
    val height = AppManager.stockDetailContentHeight - excludeHeight
    if (height <= 0) return
    // A view without layout params keeps its size.
    val params = layoutParams ?: return
    // Params are written back only on a change, to avoid a needless layout request.
    if (params.height != height) {
        params.height = height
        layoutParams = params
    }
}

/** Click listener that ignores taps coming within 500 ms of the last accepted one. */
fun View.onSingleClick(action: () -> Unit) {
    // Each call gets its own interval, so the 500 ms window belongs to this listener alone.
    val interval = DelayInterval(500L)
    setOnClickListener {
        if (interval.beyond()) action()
    }
}
