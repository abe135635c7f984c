/*
 * Top-level Kotlin helpers shared across the app, compiled into one Java class so that Java
 * callers reach them as static methods. They cover URL and string shaping, phone and password
 * input rules for EditText fields, bitmap rotation, cropping and saving, per-account settings kept
 * as JSON in the "sp_common_config" preferences file, dialogs and popups, notifications, and the
 * login and logout flow. Most helpers read or write shared singletons such as AppManager,
 * AccountUtil, ThemeUtil and GlobalConfig and hold no state of their own. The phone helpers work
 * as a set: toDividerForm inserts spaces, removeDivider strips them, isPhoneLegal checks the
 * length, and the input filter and watcher keep an EditText in the spaced form while the user
 * types.
 */
@file:JvmName("DzUtilsKt")

package com.dz.common

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import androidx.viewpager.widget.ViewPager
import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.entity.GeneralSettingItem
import com.dz.app.entity.GlobalSettingItem
import com.dz.app.entity.LoginSettingItem
import com.dz.app.entity.MessageSettingItem
import com.dz.app.entity.QuoteSettingItem
import com.dz.app.entity.SettingItem
import com.dz.app.entity.UserLoginItem
import com.dz.app.main.launcher.LauncherActivity
import com.dz.app.main.market.util.CleanTimer
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.LanguageSet
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.Setting
import com.dz.app.manager.ThemeSet
import com.dz.app.manager.TradeManager
import com.dz.app.manager.UpDownSet
import com.dz.app.widget.BottomPopupWindow
import com.dz.app.widget.ChooseRegionPopupWindow
import com.dz.app.widget.CirclePagerGuideView
import com.dz.app.widget.dialog.CommonDialog
import com.dz.app.widget.dialog.DialogManager
import com.dz.app.widget.dialog.ElementPopupWindow
import com.velvono.app.MessageEvent
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.common.Callback
import com.velvono.log.Utils
import com.velvono.quote.chart.MarketUtils
import com.velvono.quote.chart.SubChartViewItem
import com.velvono.quote.chart.TrendChartViewItem
import com.velvono.quote.chart.TrendHelper
import com.velvono.quote.chart.canvas.BigChartOneDayScaleAdapter
import com.velvono.util.CommonUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.FileUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.PreferencesUtils
import com.velvono.util.UIUtils
import dz.app.quote.DZQuotationReceiverManager
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONObject

fun String.checkUrl(needSlashEnd: Boolean): String {
    return when {
        isEmpty() -> ""
        endsWith("/") && !needSlashEnd -> substring(0, this.lastIndexOf("/"))
        !endsWith("/") && needSlashEnd -> "$this/"
        else -> this
    }
}

/**
 * dpi密度等级转换放大倍数
 * ldpi(120)-mdpi(160)-hdpi(240)-xhdpi(320)-320px~480px-xxhdpi(480)-480px~640px-xxxhdpi(640)-大于640px
 */
fun dpi2Magnification(): Int {
    // Only two thresholds are checked: a densityDpi of 640 or more gives 3, 480 to 639 (for
    // example 560) gives 2, and anything lower, such as 320, keeps the default of 1.
    val dpi = BUtils.getApp().resources.displayMetrics.densityDpi
    var magnification = 1
    if (dpi >= 640) {
        magnification = 3  //640
    } else if (480 <= dpi && dpi < 640) {
        magnification = 2  //480-640
    }
    return magnification
}

/**
 * Returns a rotated copy and recycles the receiver, so callers must use only the returned bitmap
 * afterwards. For a front camera the image is mirrored first: vertically when phoneDegree is 0 or
 * 180, horizontally otherwise.
 */
fun Bitmap.rotateBitmap(degree:Int, isFrontCamera:Boolean = false, phoneDegree:Int = 0):Bitmap {
    val matrix = Matrix()
    if (isFrontCamera) {
        if (phoneDegree == 0 || phoneDegree == 180) {
            matrix.setScale(1f, -1f)
        } else {
            matrix.setScale(-1f, 1f)
        }
    }
    // postRotate applies the rotation after the mirror scale, so mirroring happens in the
    // unrotated frame.
    matrix.postRotate(degree.toFloat())
    var bm: Bitmap? = null
    try {
        bm = Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
    }

    // When the copy fails for lack of memory, the original bitmap is returned unchanged and not
    // recycled.
    if (bm == null) {
        bm = this
    }
    // The source is recycled only when a different bitmap came back, so the returned bitmap is
    // never a recycled one.
    if (this != bm) {
        this.recycle()
    }
    return bm
}

/**
 * Compresses the bitmap as JPEG and overwrites the given file. The quality is taken from the
 * file's size before writing: up to 1 MB gives 100, larger files get 100 MB divided by the size,
 * so a 2 MB file gives quality 50 and a 4 MB file gives 25. A file that does not exist yet has
 * length 0 and so gets 100.
 */
fun Bitmap.saveImage(file:File) {
    val length = file.length()
    var fx = 100L
    if (length > (1024 * 1024)) {
        fx = (1024 * 1024 * 100) / length
    }

    val baos = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.JPEG, fx.toInt(), baos)
    val data = baos.toByteArray()
    // Write errors are only printed; the caller gets no sign that the file was not written.
    try {
        val fos = FileOutputStream(file)
        fos.write(data, 0, data.size)
        fos.flush()
        fos.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * Scales the bitmap so that it covers targetWidth by targetHeight, then cuts out the centred part
 * of exactly that size.
 */
fun Bitmap.cropBitmap(targetHeight: Int, targetWidth: Int):Bitmap {
    var targetBitmap = this
    val height = targetBitmap.height
    val width = targetBitmap.width
    // The work is skipped only when the bitmap is already square and as wide as targetWidth;
    // targetHeight is not checked in that case.
    if (height != width || width != targetWidth) {
        //缩放图片
        val scale = Math.max(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
        // Example: a 400x300 bitmap with a 200x200 target gives scale max(0.5, 0.667) = 0.667, a
        // 267x200 scaled bitmap, and a crop that starts at x = (267 - 200) / 2 = 33 and y = 0.
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        val scalBmp = Bitmap.createBitmap(targetBitmap, 0, 0, width, height, matrix, false)

        //裁减余出的部分
        val cropBmp = Bitmap.createBitmap(scalBmp, (scalBmp.width - targetWidth) / 2,
                (scalBmp.height - targetHeight) / 2, targetWidth, targetHeight)
        return cropBmp
    }
    return targetBitmap
}

fun Context.getSaveImage(file: File):Bitmap? {
    // The file is read through a content Uri from AppUtil.createUri, and null is returned when no
    // Uri or stream can be had. The stream is closed by use after decoding.
    val fileUri = AppUtil.createUri(this, file) ?: return null
    val inputStream = contentResolver.openInputStream(fileUri) ?: return null
    return inputStream.use { BitmapFactory.decodeStream(it) }
}


/**
 * Returns true when at least one of the named packages is installed, and false for an empty
 * argument list. A missing package is detected by getPackageInfo throwing NameNotFoundException.
 */
fun Context.isPackageExist(vararg packageName: String): Boolean {

    //定义返回变量
    var isExist = false
    val packageManager = this.packageManager


    for (pack in packageName) {
        //判断包是否安装
        var packageExist = true
        try {
            packageManager.getPackageInfo(pack, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            packageExist = false
        }

        // This is isExist || packageExist, so once one package is found the result stays true for
        // the rest of the loop.
        isExist = !(!isExist && !packageExist)
    }

    return isExist
}

fun Context.getSafeAreaTop():Int {
    // A notch height of 0 in Constant means none is known, and the fixed status-bar dimension from
    // resources is used instead.
    val iNotchHeight = Constant.iNotchHeight
    return if (iNotchHeight == 0) {
        resources.getDimension(R.dimen.status_height).toInt()
    } else {
        iNotchHeight
    }
}


fun View.bindBottomPopupWindow(title: String, anchorView:View, contentView:View, callback:()->Unit) {
    // One popup is built at bind time and the same instance is shown on every click of this view.
    val window = BottomPopupWindow()
    window.init(this.context, title, anchorView, contentView, callback)
    this.setOnClickListener { window.show() }
}

/**
 * Turns this view into a drop-down trigger: each click builds a new popup listing the items, and
 * the caller handles onSelect and onDelete. Items are drawn as plain strings or as UserLoginItem
 * rows; other types get no text. Passing alignView needs a non-null anchorView, because the row
 * layout reads the anchor's position.
 */
fun <T> View.bindDropDown(anchorView:View? = null, list:MutableList<T>, defaultText:String = "", defaultColor:Int? = null, alignView:View? = null, isAnchorViewWidth:Boolean? = null, onDelete:(index:Int)->Unit, onSelect:(T)->Unit) {
    // The default text is stored as a tag keyed by this view's own id.
    this.setTag(id, defaultText)
    // The click listener is installed only when the view's context is an Activity; otherwise the
    // view gets no drop-down at all.
    if (context is Activity) {
        this.setOnClickListener {
            val activity = context as Activity
            //设置条目高度
            val itemHeight = UIUtils.dp2px(activity, 40f)
            val popMarBom = UIUtils.dp2px(activity, 15f)
            val size = list.size
            val view = LayoutInflater.from(context).inflate(R.layout.dz_popup_choose_account, null)
            // The popup takes the anchor's width only when isAnchorViewWidth is true and an anchor
            // exists; in every other case it spans the parent.
            val width = if (isAnchorViewWidth == true && anchorView != null) {
                anchorView.width
            } else ViewGroup.LayoutParams.MATCH_PARENT

            // Up to five items wrap their content; six or more get size * 40 dp, for example 6 *
            // 40 dp = 240 dp.
            val window = PopupWindow(view, width, if(size > 5) size * itemHeight else ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(BitmapDrawable())
            window.isFocusable = true
            window.isOutsideTouchable = true
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val rvPop = view.findViewById<RecyclerView>(R.id.pop_rv_id)
            rvPop.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            val adapter = object : AbsRecyclerAdapterKt<T>(activity, R.layout.dz_item_popup_account
                    , list, { root, data, index ->
                val guideline = root.findViewById<Guideline>(R.id.ipa_guide_id)
                val headTv = root.findViewById<TextView>(R.id.ipa_head_id)
                val tv = root.findViewById<TextView>(R.id.ipa_account_tv_id)
                val ivClear = root.findViewById<ImageView>(R.id.ipa_clear_iv_id)

                // The guideline is moved so that row content starts at the same screen x as
                // alignView. If alignView's left edge is at 120 px and the anchor's at 20 px, the
                // guideline begins at 100 px.
                if (alignView != null) {
                    val title = Rect()
                    val parent = Rect()
                    alignView.getGlobalVisibleRect(title)
                    anchorView!!.getGlobalVisibleRect(parent)
                    guideline.setGuidelineBegin(title.left - parent.left)
                }
                when (data) {
                    is String -> {
                        tv.text = data
                        if (defaultColor != null) {
                            if (data == defaultText) {
                                tv.setTextColor(defaultColor)
                            }
                        }
                    }
                    is UserLoginItem -> {
                        // Mode 0 rows show the area code and the phone number spaced by
                        // toDividerForm; any other mode shows the account name with no area code.
                        if (data.mode == 0) {
                            headTv.text = data.areaCode
                            tv.text = data.phone.toDividerForm(data.areaCode)
                        } else {
                            headTv.text = ""
                            tv.text = data.account
                        }
                        ivClear.visibility = if (data.isDeletable) View.VISIBLE else View.GONE
                    }
                }
                // The clear button reports the row index to onDelete and closes the popup; the
                // list itself is not changed here, so the caller must remove the item.
                ivClear.setOnClickListener {
                    onDelete(index)
                    window.dismiss()
                }
            }){}

            // Selecting a row passes the adapter's item at that position to onSelect and closes
            // the popup. Nothing happens when the adapter has no item there.
            adapter.setOnItemClickListener { holder, viewType, i, js ->
                val data = adapter.getItem(i)
                data?.let {
                    onSelect(data)
                    window.dismiss()
                }
            }

            rvPop.adapter = adapter
            window.showAsDropDown(anchorView)
        }
    }
}

fun TextView.bindChooseRegion(callback: ElementPopupWindow.OnItemSelectedCallback) {
    // A new region popup is created on each click, and the chosen code is passed to the callback
    // together with this TextView.
    this.setOnClickListener {
        val window = ChooseRegionPopupWindow()
        window.show(context, this) { code ->
            callback.onItemClicked(this, code)
        }
    }
}

fun ViewPager.bindIndicator(indicatorView: CirclePagerGuideView, pagerChange: (position: Int) -> Unit) {
    // Only page selection is acted on: the indicator is set to the new position and the caller's
    // callback is then run with it.
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            indicatorView.checked(position)
            pagerChange(position)
        }
    })
}

/**
 * Builds a filter for a phone EditText. The receiver is the area-code view, and its text is read
 * on every keystroke, so the limit follows later changes of area code. With spaces on, the limits
 * allow for the dividers that toDividerForm adds: 13 for "+86" (11 digits and 2 spaces), 9 for
 * "+852" (8 digits and 1 space), and 15 for any other code.
 */
fun TextView.getMobileInputFilter(dividerEnable:Boolean = true) :InputFilter {
    return InputFilter { source, start, end, dest, dstart, dend ->
        val sourceText = source.toString()
        val destText = dest.toString()
        val areaCode = text.toString()
        val destLen = destText.length
        //如果已经达到限制的长度，不让再输入
        val limit = if (areaCode == "+86") {
            if (dividerEnable) destLen >= 13  else destLen >= 11
        } else if (areaCode == "+852") {
            if (dividerEnable) destLen >=9 else destLen >= 8
        } else destLen >= 15

        // Returning an empty string rejects the typed text and returning the source keeps it. Only
        // the length that is already present is checked, so text typed while below the limit is
        // accepted whole.
        if (limit) {
            ""
        } else {
            sourceText
        }
    }
}

/**
 * Wires a text field to its helper views: showView toggles password masking, clearView empties the
 * field and is shown only while the field has focus and text, and areaCodeView, when set and
 * non-empty, makes the watcher reformat input into spaced phone form. The watcher is stored as a
 * tag under the field's id so that removeBindWatcher can detach it later.
 */
fun EditText.bindInputWatch(clearView:View, showView: ImageView? = null, areaCodeView: TextView? = null, onFocusCallback: Callback? = null, watcher:((input:Int)->Unit)? = null) {
    showView?.setOnClickListener {
        if (transformationMethod is PasswordTransformationMethod) {
            transformationMethod = HideReturnsTransformationMethod.getInstance()
            showView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.login_show_password))
        } else {
            transformationMethod = PasswordTransformationMethod.getInstance()
            showView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.login_hide_password))
        }
        // The cursor is put back at the end after the masking mode changes.
        setSelection(this.text.toString().length)
    }

    clearView.setOnClickListener {
        this.setText("")
    }

    this.setOnFocusChangeListener { view, focus ->
        if (focus) {
            (clearView as View).visibility = if (TextUtils.isEmpty(text.toString())) View.INVISIBLE else View.VISIBLE
        } else {
            // Losing focus reports code 0 with the text "lose focus" to the optional callback.
            onFocusCallback?.nextStep(0, "lose focus")
            (clearView as View).visibility = View.INVISIBLE
        }
    }

    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Reformats on every change while an area code is present, then places the cursor by
        // whether text was inserted or deleted.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val areaCode = areaCodeView?.text?.toString()
            // The watcher detaches itself before calling setText, because setText would call this
            // same watcher again and reformat without end.
            if (!TextUtils.isEmpty(areaCode)) {
                //重新格式化期间移除监听
                this@bindInputWatch.removeTextChangedListener(this)
                // Spaces are stripped before reformatting, so the output depends only on the
                // digits typed.
                val input = s?.toString()?.replace(" ", "") ?: ""
                val output = input.toDividerForm(areaCode ?: "")
                var index = start

                this@bindInputWatch.setText(output)
                val length = output.length

                // Insert case, as a worked example with "+86": the field holds "138" and the user
                // types "1" at start 3. The output is "138 1", index 3 holds a space, so the
                // cursor moves 2 places to 5, past the new space and after the new digit.
                if (count > 0) {
                    if (index >= length) {
                        index = length - 1
                    }
                    index = if ((output[index].toString() == " " && !TextUtils.isEmpty(" "))) {
                        index + 2
                    } else {
                        index + 1
                    }
                } else {
                    //删除
                    var delCursor = start - 1
                    // Delete case: the cursor normally stays at start. It is moved back to
                    // delCursor only when that position now holds a space, so deleting next to a
                    // divider does not leave the cursor behind the space.
                    if (!(1 > length || length > delCursor)) {
                        delCursor--
                    }
                    if (delCursor > 0 && output[delCursor].toString() == " " && !TextUtils.isEmpty(" ")) {
                        index = delCursor
                    }
                }
                // The cursor is clamped to the new length, and the watcher is attached again only
                // after setText and setSelection have run.
                this@bindInputWatch.setSelection(if (index <= length) index else length)
                this@bindInputWatch.addTextChangedListener(this)
            }
        }

        // The callback gets the length including any spaces, and the clear button is shown only
        // when there is text and the field has focus.
        override fun afterTextChanged(s: Editable?) {
            val len = s?.length ?: 0
            watcher?.invoke(len)
            val input = text.toString()
            (clearView).visibility = if (TextUtils.isEmpty(input) || !isFocused) View.INVISIBLE else View.VISIBLE
        }
    }

    this.addTextChangedListener(textWatcher)
    this.setTag(id, textWatcher)
}

/**
 * Detaches the watcher that bindInputWatch stored under this field's id. It does nothing if the
 * tag holds anything else.
 */
fun EditText.removeBindWatcher() {
    val tag = getTag(id)
    if (tag is TextWatcher) {
        removeTextChangedListener(tag)
    }
}

/**
 * Makes this TextView the "get code" button for a phone field. A click validates the number: an
 * empty or illegal number puts an error message in errorView, or in a toast when there is none. A
 * valid number runs clickEvent, and the button is disabled only if clickEvent returns true.
 */
fun TextView.bindGetCodeEvent(phoneView:EditText, areaView: TextView, errorView:TextView? = null, clickEvent:()-> Boolean) {
    this.setOnClickListener {
        // Spaces from the display form are removed before the number is checked, so "138 1234
        // 5678" counts as 11 digits.
        val phone = phoneView.text.toString().removeDivider()
        val areaCode = areaView.text.toString()
        when {
            "" == phone -> {
                val error = context.getString(R.string.hint_input_phone)
                if (errorView != null) {
                    errorView.text = error
                } else context.toast(error)
            }
            !phone.isPhoneLegal(areaCode) -> {
                val error = context.getString(R.string.hint_incorrect_phone)
                if (errorView != null) {
                    errorView.text = error
                } else context.toast(error)
            }
            else -> {
                if (clickEvent()) {
                    this.isEnabled = false
                }
                errorView?.text = ""
            }
        }
    }
    // The phone field's filters are replaced, not added to, with a length filter keyed to
    // areaView's code.
    phoneView.filters = arrayOf(areaView.getMobileInputFilter())
}

/**
 * 登录密码的输入规则
 */
fun getServicePwdFilter() : InputFilter {
    val filter = InputFilter { source, start, end, dest, dstart, dend ->
        val sourceText = source.toString()
        val destText = dest.toString()
        // Input is refused once 16 characters are present, or when the typed text holds anything
        // but ASCII letters, digits or underscore.
        if (destText.length >= 16) ""
        else if (!sourceText.isServicePwd()) ""
        else sourceText
    }

    return filter
}

/**
 * 交易密码的输入规则
 */
fun getTradePwdFilter() : InputFilter {
    val filter = InputFilter { source, start, end, dest, dstart, dend ->
        val sourceText = source.toString()
        val destText = dest.toString()
        // The trade password limit comes from AppManager.appSetting.tradePwdMax, and only ASCII
        // letters and digits are accepted.
        if (destText.length >= AppManager.appSetting.tradePwdMax) ""
        else if (!sourceText.isTradePwd()) ""
        else sourceText
    }
    return filter
}

fun TextView.showMsgIcon() {
    // The drawable is resolved from a theme attribute, so the icon follows the current theme.
    val iden = UIUtils.getResourceIdByAttr(context, R.attr.market_message_iv_id_img)
    this.visibility = View.VISIBLE
    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, iden, 0)
}

/**
 * Prepares the chart axes from the helper's scales and then loads the price data. When the left
 * scale has at least two entries, its first and last labels replace the helper's maximum and
 * minimum prices, and a null label counts as "0". The number of points per day comes from the
 * market, with 240 when MarketUtils knows no market for marketId.
 */
fun TrendChartViewItem.setPriceData(helper: TrendHelper, longitudeNum: Int, latitudeNum: Int, marketId:Int) {
    val max = helper.getMaxPrice()
    var maxPrice = max
    var minPrice = helper.getMinPrice()
    val scaleValues = helper.getTimeSharingScale(latitudeNum)
    val scaleLeft = scaleValues["leftscale"]
    if (scaleLeft != null && scaleLeft.size >= 2) {
        maxPrice = (scaleLeft[0] ?: "0").toDouble()
        minPrice = (scaleLeft[scaleLeft.size - 1] ?: "0").toDouble()
    }
    val market = MarketUtils.get(marketId)
    val lineCount = market?.lineCount ?: 240
    setAllMaxMinValue(maxPrice.toFloat(), minPrice.toFloat(), lineCount)
    // The adapter colours the top left label with the up colour and the bottom one with the down
    // colour, leaves the middle ones to the base class, and draws no bottom time labels.
    val adapter = object : BigChartOneDayScaleAdapter(context, marketId, 2) {
        //自定义坐标点 - 左侧价格
        override fun getYLeftScaleColor(dataList: MutableList<String>?, drawPointIndex: Int, showPointNums: Int, scaleIndex: Int, totalYScaleNum: Int): Int {
            return if (scaleIndex == 0) {
                //第一个Y坐标（最大价格）
                UIUtils.getColorByAttr(this@setPriceData.context, R.attr.up_color)
            } else if (scaleIndex == totalYScaleNum - 1) {
                //最后一个Y坐标（最小价格）
                UIUtils.getColorByAttr(this@setPriceData.context, R.attr.down_color)
            } else {
                super.getYLeftScaleColor(dataList, drawPointIndex, showPointNums, scaleIndex, totalYScaleNum)
            }
        }

        //自定义坐标点 - 中间时间
        override fun getXBottomScaleString(dataList: MutableList<String>?, drawPointIndex: Int, showPointNums: Int, scaleIndex: Int, totalXScaleNum: Int): String {
            return ""
        }

        override fun getXBottomScaleString(dataList: MutableList<String>?): Array<String> {
            return arrayOf()
        }
    }
    adapter.setLeft(scaleLeft)
    adapter.setRight(scaleValues["rightscale"])
    // The chart must be set up before the final call, which is the member overload that takes a
    // second argument, so that the data is laid out on these axes.
    chartViewImp.coordinates.setNeedChangeYLeftScaleColor(true)
    chartViewImp.setCoordinateLongitudeNum(longitudeNum)
    chartViewImp.setCoordinateLatitudeNum(latitudeNum)
    chartViewImp.setCoordinateScaleAdapter(adapter)
    chartViewImp.setCoordinateLineColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_coordinate))
    setDefaultShowPointNumbers(lineCount)
    setPriceData(helper, null)
}

fun SubChartViewItem.setNoTitleLayout(){
    setNoTitleView()
}

/**
 * 读取图片属性：旋转的角度
 * @return degree旋转的角度
 */
fun String.readImageFileDegree(): Int {
    var degree = 0
    try {
        // Any EXIF orientation other than the three rotations, including the flipped ones, gives
        // 0, and so does a file that cannot be read.
        val exifInterface = ExifInterface(this)
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return degree
}

/**
 * Stores a value under "<account>_<key>" in "sp_common_config". An empty account means the
 * logged-in account, or the guest account when none is saved. Strings are stored as they are and
 * any other object as JSON; for example saveItem("APP", "message_setting", item) writes the key
 * "APP_message_setting".
 */
fun Context.saveItem(account: String = "", key:String, obj: Any) {
    val savedAccount = if (account == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else account
    var value = ""
    when (obj) {
        is String -> value = obj
        else -> value = JsonUtil.beanToJson(obj)
    }
    PreferencesUtils.putString(this, "sp_common_config", "${savedAccount}_${key}", value)
}

/**
 * Reads the raw string stored by saveItem, with the same account fallback rule.
 */
fun Context.getSaveItemJson(account: String = "", key:String) : String? {
    val savedAccount = if (account == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else account
    return PreferencesUtils.getString(this, "sp_common_config", "${savedAccount}_${key}")
}

/**
 * It is inline with a reified T so that T::class.java can be passed to the JSON parser.
 */
inline fun <reified T> Context.getSaveItem(account: String = "", key:String) :T {
    val savedAccount = if (account == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else account
    val json = PreferencesUtils.getString(this, "sp_common_config", "${savedAccount}_${key}")
    return JsonUtil.jsonToBean(json, T::class.java)
}

fun getJsonString(key: String, value: String): String {
    val json = JSONObject()
    json.put(key, value)
    return json.toString()
}

/**
 * Adds "key=value" with "&" when the URL already holds a "?", and with "?" otherwise. Neither key
 * nor value is URL-encoded. For example "a.html" with theme and x gives "a.html?theme=x".
 */
fun String.appendParams(key: String, value: String): String {

    return if (this.contains("?")) {
        "$this&$key=$value"
    } else {
        "$this?$key=$value"
    }
}

/**
 * Looks for "?key=" first and then "&key=", and uses the first match. Example:
 * "p?id=5&t=1".getParamInUrl("t") finds no "?t=", finds "&t=", and returns "1". A missing key
 * returns defaultValue.
 */
fun String.getParamInUrl(key: String, defaultValue:String = ""): String {
    if (TextUtils.isEmpty(this)) { return defaultValue }
    var paramValue = defaultValue
    val ss = mutableListOf("?", "&")
    while (ss.size != 0) {
        val sub = ss.removeAt(0)
        val k = "$sub$key="
        val ind = this.indexOf(k)
        if (ind != -1) {
            val delVal = this.substring( ind + k.length)
            val end = delVal.indexOf("&")
            // The value runs to the next '&' or to the end of the URL. An empty value gives the
            // default.
            val value = if (end != -1) delVal.substring(0, end) else delVal
            paramValue = if (TextUtils.isEmpty(value)) paramValue else value
            break
        }
    }
    return paramValue
}

/**
 * Same joining rule as the key/value overload, but the ready-made pair is added as it is, and an
 * empty pair leaves the URL unchanged.
 */
fun String.appendParams(keyValue: String): String {
    return if (keyValue.isEmpty()) {
        this
    } else if (this.contains("?")) {
        "$this&$keyValue"
    } else {
        "$this?$keyValue"
    }
}

/**
 * 登录密码长度是否符合规则
 */
fun String.isServicePwdLengthLegal(): Boolean {
    // Accepts lengths from 8 to 16 inclusive; an empty string is false.
    return if (!TextUtils.isEmpty(this)) {
        val min = 8
        val max = 16
        val length = this.length
        length in min..max
    }
    else false
}

/**
 * Length check used while typing. Length 0 passes, lengths within the range pass, and lengths
 * below the minimum pass unless isCheckMinLength is set. Lengths above the maximum always fail.
 * For a login password, 5 passes with isCheckMinLength false, fails with true, and 17 always
 * fails.
 */
fun Context.isInputPwdLengthLegal(length: Int, isTradePwd: Boolean = false, isCheckMinLength: Boolean = false): Boolean {
    val max = if (isTradePwd) AppManager.appSetting.tradePwdMax else 16
    val min = if (isTradePwd) AppManager.appSetting.tradePwdMin else 8
    return length == 0 || length in min..max || (length in 1 until min && !isCheckMinLength)
}

/**
 * True only for the two codes 76 and 30231.
 */
fun Int.isTradeOffLineError() : Boolean {
    return this == 76 || this == 30231
}

/**
 * 登录密码是否符合规则
 */
fun String.isServicePwd(): Boolean {
    // The star allows zero characters, so an empty string passes; this lets the input filters
    // accept deletions.
    val regex = "^[0-9a-zA-Z_]*$"
    return Pattern.matches(regex, this)
}

fun String.isTradePwd(): Boolean {
    // Same as isServicePwd but without the underscore.
    val regex = "^[0-9a-zA-Z]*$"
    return Pattern.matches(regex, this)
}

/**
 * Reads a numeric id that follows "?id=" only; "&id=" is not looked for. For "detail?id=42&x=1"
 * the text before the next "&" gives 42. With no "&", the rest goes through NumberUtils.toInt.
 * With an "&", Integer.valueOf is used, which throws NumberFormatException on non-digits. A
 * missing id gives 0.
 */
fun String.getInfoId(): Int {
    var id = 0
    if (!TextUtils.isEmpty(this)) {
        val len = "?id=".length
        val index = this.indexOf("?id=")
        if (index != -1) {
            val detailS = this.substring(index + len)
            val endIndex = detailS.indexOf("&")
            if (endIndex != -1) {
                val idS = detailS.substring(0, endIndex)
                if (!TextUtils.isEmpty(idS)) {
                    id = Integer.valueOf(idS)
                }
            } else {
                id = NumberUtils.toInt(detailS)
            }
        }
    }
    return id
}

/**
 * Adds the current theme and language as query parameters, theme first, using the appendParams
 * rules.
 */
fun String.appendThemeLanguage(): String {
    val app = BUtils.getApp()
    val theme = ThemeUtil.getThemeForHtml(app)
    val appLanguage = ThemeUtil.getLanguageForParams(app)
    var url = this.appendParams("theme", theme)
    url = url.appendParams("language", appLanguage)
    return url
}


/**
 * 读取加密保存的密码
 */
fun String.readPwd(): String {

    // The receiver is the account name. The value is read from the encrypted "trade_aes"
    // preferences, and an empty string comes back when nothing is stored. The file name and both
    // encryption schemes must match saveInAes, or the stored value cannot be read back.
    val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    val sharedPreferences = EncryptedSharedPreferences.create(
            "trade_aes",
            masterKeyAlias,
            BUtils.getApp(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    val pwd = sharedPreferences.getString("${this}_pwd_aes", "")
    return pwd ?: ""
}

fun Context.clickMessageIcon() {
    // The page address comes from GlobalConfig's H5 settings and is opened in the in-app
    // WebActivity.
    val url = GlobalConfig.h5Object.getUrlBy("/message-center-home.html")
    WebActivity.startActivity(this, url, R.string.news_home_center_title)
}

/**
 * 加密保存密码
 */
fun String.saveInAes(account:String) {
    // Here the receiver is the password and account names the key "<account>_pwd_aes" in the same
    // encrypted file that readPwd uses. The master key is created in the Android Keystore on first
    // use. apply() writes in the background.
    val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    val sharedPreferences = EncryptedSharedPreferences.create(
            "trade_aes",
            masterKeyAlias,
            BUtils.getApp(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    sharedPreferences.edit().putString("${account}_pwd_aes", this).apply()
}

/**
 * The same show/hide toggle as bindInputWatch, for fields that need no clear button or formatting.
 */
fun EditText.setTransformationMethod(showView: ImageView? = null)  {
    showView?.setOnClickListener {
        if (this.transformationMethod is PasswordTransformationMethod) {
            transformationMethod = HideReturnsTransformationMethod.getInstance()
            showView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.login_show_password))
        } else {
            transformationMethod = PasswordTransformationMethod.getInstance()
            showView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.login_hide_password))
        }
        setSelection(this.text.toString().length)
    }
}

/**
 * Masks the middle of a string. "13812345678" with the defaults 3 and 4 gives "138****5678".
 * Shorter strings fall back to smaller windows: a 7-character string uses (3, 2) and gives
 * "138**78", 3 to 5 characters use (1, 1) and give, for example, "1***5". Two characters give the
 * first character and "****", one character gives "****", and an empty string stays empty.
 */
fun String.inMask(startShowNum:Int = 3, endShowNum: Int = 4): String {
    val len = this.length
    val fullShowNum = startShowNum + endShowNum
    // Each fallback calls inMask again with a smaller window, and the chain always ends at (1, 1).
    // From there a string of 2 characters or fewer reaches the len checks.
    return when {
        len > fullShowNum -> {
            var result = ""
            for (i in 0 until len) {
                result += if (i in startShowNum until (len - endShowNum)) "*" else get(i)
            }
            result
        }
        fullShowNum > 5 -> inMask(3, 2)
        fullShowNum > 2 -> inMask(1, 1)
        len == 2 -> "${this[0]}****"
        len == 1 -> "****"
        else -> this
    }
}

/**
 * Removes "?token=<session code>" only when it is the exact end of the string; a token elsewhere
 * in the URL is left in place.
 */
fun String.removeToken():String {
    val token = "?token="
    val session = AccountUtil.getSessionCode()
    return removeSuffix("$token$session")
}

fun String.getParamsByKey(map: HashMap<String, String>?):String {
    return map?.get(this) ?: ""
}

fun String.removeProtocolSymbols():String {
    // Deletes every occurrence of the three listed punctuation marks.
    val chars = listOf("、", "《", "》")
    var str = this
    chars.forEach {
        str = str.replace(it, "")
    }
    return str
}

fun Context.setPushNotification() {
    val key = "message_setting"
    val settingJson = getSaveItemJson("APP", key)
    val setting = if (TextUtils.isEmpty(settingJson)) {
        MessageSettingItem()
    } else {
        JsonUtil.jsonToBean(settingJson, MessageSettingItem::class.java)
    }
}


/**
 * 判断是否开启推送
 * @return true 已经打开 false 未打开
 */
fun Context.getNotifySettingStatus(): Boolean {
    // Reports whether notifications are enabled for the whole app; single channels are not
    // checked.
    val manager = NotificationManagerCompat.from(this)
    return manager.areNotificationsEnabled()
}

/**
 * Starts the launcher activity with extras marking the start as a restart and carrying the saved
 * version, which is read from the key "APP_VERSION_app_version".
 */
fun Context.restartApp() {
    val intent = Intent()
    intent.setClass(this, LauncherActivity::class.java)

    // 传递自定义参数
    val bundle = Bundle()
    bundle.putString("from", "restart_app")
    bundle.putString("version", getSaveItemJson("APP_VERSION", "app_version"))
    intent.putExtras(bundle)

    startActivity(intent)
}

/**
 * Completes a login: it clears the first-run flag, stores the current token from
 * UniformUserService, optionally posts event 2 on the default EventBus, and sends the
 * "login.success" local broadcast.
 */
fun Context.onLoginSuccess(isDefaultPostEvent: Boolean = true) {
    if (AccountUtil.isFirstRunning(this)) {
        AccountUtil.saveFirstRunning(this, false)
    }
    AccountUtil.saveUniformToken(this, UniformUserService.token)
    if (isDefaultPostEvent) {
        EventBus.getDefault().post(MessageEvent(2))
    }
    AppUtil.sendLocalBroadcast(this, "login.success")
}

/**
 * Reverts the app to a guest state: it clears the session code and all tokens, stops the clean
 * timer, drops every quote connection, marks the account as overdue and clears the cached avatar.
 * The "trade_login.cancel" broadcast goes out only when isBroadCast is true.
 */
fun Context.onServiceKickOffline(isBroadCast: Boolean = true) {
    AccountUtil.saveIsGuest(this, true)
    AccountUtil.saveSessionCode(this, "")
    UniformUserService.updateToken("")
    TradeManager.saveTradeToken("")
    AccountUtil.saveUniformToken(this, "")
    CleanTimer.staticRelease()
    DZQuotationReceiverManager.get().disconnectAll()
    AccountUtil.setOverdue(true)
    AppManager.clearUserHeadImg()
    if (isBroadCast) {
        AppUtil.sendLocalBroadcast(this, "trade_login.cancel")
    }
}

/**
 * The top-level function and the extension below compile to the same static JVM signature, so this
 * one needs its own JVM name.
 */
@JvmName("queryQuoteServerOf") suspend fun queryQuoteServer(service: UniformUserService, isVisitor: Boolean = false) = service.queryQuoteServer(isVisitor)

/**
 * Loads the data the quote feed needs after login and always reports success as Result(0, "").
 * Failures of single requests are skipped, and only a thrown exception gives Result(-1, "") with a
 * log entry. Visitors skip the settings and user-info step and go straight to the quote server and
 * permission requests.
 */
suspend fun UniformUserService.queryQuoteServer(isVisitor: Boolean = false): Result<String> {
    return try {
        coroutineScope {
            val context = BUtils.getApp()
            if (!isVisitor) {
                //并行请求全部设置与用户信息
                val allSettingDeferred = async { getAllSetting() }
                val userInfoDeferred = async { getUserInfo() }
                val allSettingResult = allSettingDeferred.await()
                val userInfoResult = userInfoDeferred.await()
                val mobile = if (userInfoResult.isSuccessful) {
                    userInfoResult.data?.let {
                        // The user info is saved first, so its mobile number can act as the
                        // account for the settings step.
                        AccountUtil.putUniformUserInfo(context, it)
                    }
                    userInfoResult.data.mobile
                } else {
                    ""
                }
                // A failure while applying the settings is logged and does not stop the quote
                // requests that follow.
                try {
                    if (allSettingResult.isSuccessful && allSettingResult.data != null) {
                        context.handleAllSetting(mobile, allSettingResult.data)
                    }
                } catch (e: Exception) {
                    LogUtils.DEBUG.e("queryQuoteServer", "==handleAllSetting出错==${e.message}")
                }
                if (mobile != "") {
                    AccountUtil.saveAccount(context, mobile)
                }
            }
            // The quote server address is requested before the permissions, one after the other;
            // an empty address leaves the socket URL unchanged.
            val serverRes = getQuoteServer()
            if (serverRes.isSuccessful && !serverRes.data.isNullOrEmpty()) {
                GlobalConfig.setWebSocketServerUrl(serverRes.data)
            }
            val res = getQuotePermission()
            if (res.isSuccessful && res.data != null) {
                GlobalConfig.checkQuotePermission(res.data)
            }
            Result<String>(0, "")
        }
    } catch (e: Exception) {
        LogUtils.DEBUG.e("queryQuoteServer", "==协程并行任务出错==${e.message}")
        Result(-1, "")
    }
}

/**
 * Posts a text notification whose sound and vibration follow the saved "APP_message_setting", or
 * defaults when none is saved. Tapping it opens the launcher activity with the source, version and
 * flavour as extras. The id comes from AppManager, so each call can post a separate notification.
 */
fun Context.showNormalNotification(title:String, content:String) {
    val key = "message_setting"
    val settingJson = getSaveItemJson("APP", key)
    val setting = if (TextUtils.isEmpty(settingJson)) {
        MessageSettingItem()
    } else {
        JsonUtil.jsonToBean(settingJson, MessageSettingItem::class.java)
    }

    val manager = AppManager
    val notificationId = manager.getPushNotificationId()
    // Each sound and vibration combination gets a number from 0 to 3: both on give 3, vibration
    // only 2, sound only 1, neither 0.
    val priority = if (setting.vibrate && setting.voice) {
        3
    } else if (setting.vibrate) {
        2
    } else if (setting.voice) {
        1
    } else {
        0
    }
    // The channel id is the package name followed by 12000 plus that number, for example
    // "<package>12003" when both are on. On Android 8.0 and later an app cannot change a channel's
    // sound or vibration after creating it, so each combination needs a channel of its own.
    val chanId = packageName + (12000 + priority)
    val builder :NotificationCompat.Builder
    val vibrate = longArrayOf(0, 100, 1000, 300, 200, 100, 500, 200, 100)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notice = NotificationChannel(chanId, "消息推送${priority+1}", NotificationManager.IMPORTANCE_HIGH)
        notice.description = content
        notice.enableLights(true)
        notice.lightColor = Color.BLUE
        notice.enableVibration(setting.vibrate)
        if (setting.vibrate) {
            notice.vibrationPattern = vibrate
        }
        if (!setting.voice) {
            notice.setSound(null, null)
        }
        // Inside this block manager is the system NotificationManager and hides the outer
        // AppManager alias; after the block, manager again means AppManager.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager!!.createNotificationChannel(notice)
        builder = NotificationCompat.Builder(this, chanId)
    } else {
        // Before Android 8.0 there are no channels, so vibration and silence are set on the
        // builder itself and the channel id is ignored.
        builder = NotificationCompat.Builder(this, chanId)
        if (setting.vibrate) {
            builder.setVibrate(vibrate)
        }
        if (!setting.voice) {
            builder.setSound(null)
        }
    }
    builder.setSmallIcon(R.mipmap.ic_launcher)//设置图标
            .setWhen(System.currentTimeMillis())//设置时间发生时间
            .setContentTitle(title)
            .setContentText(content) // 详细内容
            .setContentInfo(content)
            .setTicker(content)//设置状态栏上通知上的信息
            .setOnlyAlertOnce(true)
    val style = NotificationCompat.BigTextStyle() //读取文本
    style.bigText(content)
    style.setBigContentTitle(title)
    builder.setStyle(style) //设置风格

    val intent = Intent()
    intent.setClass(this, LauncherActivity::class.java)

    // 传递自定义参数
    val bundle = Bundle()
    bundle.putString("from", "notification")
    bundle.putString("version", manager.appVersion)
    bundle.putString("flavor", manager.appFlavorName)
    intent.putExtras(bundle)
    // The notification id doubles as the request code, so each notification keeps its own
    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of a matching intent, and
    // FLAG_IMMUTABLE is required for a PendingIntent on recent Android versions.
    val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    builder.setContentIntent(pendingIntent)
    val notify = builder.build()
    notify.iconLevel = 2
    notify.priority = 2
    notify.flags = 16
    val manager1 = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager1.notify(notificationId, notify)
    LogUtils.DEBUG.i("push_notification",
            "channelId="+ chanId + ", notification id=" + notificationId +
                ", version=${manager.appVersion}" +
                ", flavor=${manager.appFlavorName}" +
                ", [title="+ title + ", content=" + content + "]")
}

/**
 * Merges the settings fetched from the server into the locally saved ones and decides whether the
 * theme, language or font must change. Nothing happens when account or the list is empty. Each
 * change is stored through ThemeUtil and reported to AppManager, with -1 meaning no change.
 */
fun Context.handleAllSetting(account:String, resultList:List<SettingItem>) {
    if (!TextUtils.isEmpty(account) && resultList.isNotEmpty()) {
        val currentThemeValue = ThemeUtil.getThemeConfig(this)
        val currentLanguageValue = ThemeUtil.getLanguageConfig(this)
        //根据resultList提取有效的设置项，进行更新并保存
        val settingItem = GlobalSettingItem()
        val appSettingKey = "general_setting"
        //APP账号设置共用
        val AppAccount = if("APP" == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else "APP"
        val allAppJson = PreferencesUtils.getString(this, "sp_common_config", "${AppAccount}_${appSettingKey}")
        val savedGeneralSetting = JsonUtil.jsonToBean(allAppJson, GeneralSettingItem::class.java) ?: GeneralSettingItem()

        val priceKey = "quote_setting_price_twinkle"
        val priceAccount = if("APP" == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else "APP"
        val allPriceJson = PreferencesUtils.getString(this, "sp_common_config", "${priceAccount}_${priceKey}")
        val saveQuoteSetting = JsonUtil.jsonToBean(allPriceJson, QuoteSettingItem::class.java) ?: QuoteSettingItem()

        val messageKey = "message_setting"
        val messageAccount = if("APP" == "") AccountUtil.getAccount(this) ?: APIConfig.getGuestAccount() else "APP"
        val allMessageJson = PreferencesUtils.getString(this, "sp_common_config", "${messageAccount}_${messageKey}")
        val saveMessageSetting = JsonUtil.jsonToBean(allMessageJson, MessageSettingItem::class.java) ?: MessageSettingItem()

        // Known setting codes merge selected fields into the saved objects; the trade code and any
        // unknown code are ignored. The general, quotation and message settings are written back
        // even when their server item does not parse, in which case the saved values are rewritten
        // unchanged.
        for (item in resultList) {
            val json = JsonUtil.beanToJson(item.item)
            when (item.code) {
                Setting.GENERAL.code -> {
                    val setting = JsonUtil.jsonToBean(json, GeneralSettingItem::class.java)
                    if (setting != null) {
                        savedGeneralSetting.language = setting.language
                        savedGeneralSetting.theme = setting.theme
                        savedGeneralSetting.font = setting.font
                        settingItem.appSetting = setting
                    }
                    saveItem("APP", appSettingKey, savedGeneralSetting)
                }
                Setting.LOGIN.code -> {
                    val setting = JsonUtil.jsonToBean(json, LoginSettingItem::class.java)
                    if (setting != null) {
                        settingItem.loginSetting = setting
                        // The login setting is not saved as JSON; only its auto-login flag is
                        // stored through AccountUtil.
                        AccountUtil.saveAutologin(this, setting.autoLogin)
                    }
                }
                Setting.QUOTATION.code -> {
                    val setting = JsonUtil.jsonToBean(json, QuoteSettingItem::class.java)
                    if (setting != null) {
                        saveQuoteSetting.upDownColor = setting.upDownColor
                        saveQuoteSetting.priceTwinkle = setting.priceTwinkle
                        settingItem.quoteSetting = setting
                    }
                    saveItem("APP", priceKey, saveQuoteSetting)
                }
                Setting.MESSAGE.code -> {
                    val setting = JsonUtil.jsonToBean(json, MessageSettingItem::class.java)
                    if (setting != null) {
                        saveMessageSetting.optionalPush = setting.optionalPush
                        settingItem.msgSetting = setting
                    }
                    saveItem("APP", messageKey, saveMessageSetting)
                }
                Setting.TRADE.code -> {}
            }
        }
        // The theme string has the form "<theme>_<up/down colour>". Without a quotation setting
        // from the server, red is assumed for the colour part.
        val currentThemeType = "${ThemeSet.LIGHT.type}_${UpDownSet.RED.type}"
        var finalPostTheme = currentThemeType
        // Without a general setting from the server, the theme is left as it is.
        if(settingItem.appSetting != null) {
            val postUpDown = if (settingItem.quoteSetting != null) settingItem.quoteSetting?.upDownColor else UpDownSet.RED.type
            finalPostTheme = "${settingItem.appSetting?.theme}_${postUpDown}"
        }

        // The stored theme number maps to a theme string: 1 dark and red, 2 dark and green, 3
        // light and red, and anything else light and green.
        val currentTheme = when (currentThemeValue) {
            1 -> "${ThemeSet.DARK.type}_${UpDownSet.RED.type}"
            2 -> "${ThemeSet.DARK.type}_${UpDownSet.GREEN.type}"
            3 -> "${ThemeSet.LIGHT.type}_${UpDownSet.RED.type}"
            else -> "${ThemeSet.LIGHT.type}_${UpDownSet.GREEN.type}"
        }
        //1.判断是否需要切换主题
        AppManager.setSwitchTheme(if (settingItem.appSetting != null && finalPostTheme != currentTheme) {
            // Example: the server sends the dark theme with green, and the stored value is 3
            // (light and red). The strings differ, so 2 is stored and passed to setSwitchTheme.
            // Without a general setting from the server the value is always -1.
            when  {
                finalPostTheme == "${ThemeSet.LIGHT.type}_${UpDownSet.RED.type}" -> {
                    ThemeUtil.putThemeConfig(this, 3)
                    3
                }
                finalPostTheme == "${ThemeSet.DARK.type}_${UpDownSet.RED.type}" -> {
                    ThemeUtil.putThemeConfig(this, 1)
                    1
                }
                finalPostTheme == "${ThemeSet.DARK.type}_${UpDownSet.GREEN.type}" -> {
                    ThemeUtil.putThemeConfig(this, 2)
                    2
                }
                else -> {
                    ThemeUtil.putThemeConfig(this, 4)
                    4
                }
            }
        } else {
            -1
        })
        //2.判断是否需要切换语言
        val currentLanguage = if (currentLanguageValue == 6) LanguageSet.TRADITIONAL.type else LanguageSet.SIMPLIFIED.type
        // The stored language value 6 counts as traditional and any other value as simplified. The
        // saved general setting, now holding any server value, is compared with it; on a
        // difference 6 or 5 is stored and the region cache is cleared, since its content depends
        // on the language.
        AppManager.setSwitchLanguage(if (currentLanguage != savedGeneralSetting.language) {
            val postFlavor = if (savedGeneralSetting.language == LanguageSet.TRADITIONAL.type) 6 else 5
            ThemeUtil.putLanguageConfig(this, postFlavor)
            AppManager.clearRegionCache()
            postFlavor
        } else {
            -1
        })

        //3.判断是否需要切换字体
        val isNotCurrentFont = ThemeUtil.getGlobalFontInt(this) != savedGeneralSetting.font
        // The font level is compared the same way, against the saved general setting rather than
        // only the server item.
        val postFont = if (isNotCurrentFont) {
            ThemeUtil.putGlobalFontIntConfig(this, savedGeneralSetting.font)
            savedGeneralSetting.font
        } else -1
        AppManager.setSwitchFont(postFont)
    }
}

fun Context.isBiometricSettingShow(): Boolean {
    // True only when fingerprint hardware exists, the stored biometric type is not 1, and the app
    // setting enables biometrics.
    val type = AccountUtil.getBiometricType(this, "")
    val isPermission = FingerprintManagerCompat.from(this).isHardwareDetected && type != 1
    return isPermission && AppManager.appSetting.isBiometricEnable
}

/**
 * True only for the codes 101001 and 101512.
 */
fun Int.isErrorCodeAboutMobile(): Boolean {
    return this == 101001 || this == 101512
}

/**
 * True only for the codes 101002, 101412 and 101413.
 */
fun Int.isSmsErrorCode(): Boolean {
    return this == 101002 || this == 101412 || this == 101413
}

fun Int.toFontScale() : Float {
    // Maps a font level to a text scale: 0 gives 0.8571, 1 gives 0.9286, 3 gives 1.0714, 4 gives
    // 1.1429, and 2 or any other value gives 1.0.
    return when(this) {
        0 -> 0.8571f
        1 -> 0.9286f
        3 -> 1.0714f
        4 -> 1.1429f
        else -> 1.0f
    }
}

fun Float.toFontSize(): Int {
    // Matches by exact float equality, so only the four listed values give 0, 2, 3 or 4; every
    // other scale, including 1.0 or 0.8500001, gives 1.
    return when(this) {
        0.85f -> 0
        1.15f -> 2
        1.25f -> 3
        1.35f -> 4
        else -> 1
    }
}

fun Int.marketId2TradeMarket():String {
    val type = Stocks.getTradeMarketBy(this)
    return type
}

fun String.getErrorMsgByCode(errorCode: Int):String {
    // Known error codes are replaced by their localised resource string; an unknown code keeps the
    // receiver's message.
    return if (!Constant.isUnknownErrorCode(errorCode)) BUtils.getApp().getString(Constant.checkErrorMessageByCode(errorCode)) else this
}

fun Context.toastOptionalMessage(message: String?) {
    // Known optional-list message keys are turned into localised text, and any other message is
    // shown as it is. A null or empty message shows no toast.
    var result = message
    when (message) {
        "MSG_INPUT_GROUP_NAME" -> { result = getString(R.string.optional_group_new_input_empty) }
        "MSG_ADD_STOCK_SUCCESS" -> { result = getString(R.string.optional_add_success)}
        "MSG_ADD_STOCK_FAIL" -> { result = getString(R.string.optional_add_failed) }
        "MSG_DELETE_STOCK_SUCCESS" -> { result = getString(R.string.optional_delete_success)}
        "MSG_DELETE_STOCK_FAIL" -> { result = getString(R.string.optional_delete_failed)}
        "MSG_SELECT_GROUP" -> { result = getString(R.string.optional_no_groups) }
        "MSG_ADD_GROUP_SUCCESS" -> { result = getString(R.string.optional_group_new_success) }
        "MSG_ADD_GROUP_FAIL" -> { result = getString(R.string.optional_group_new_failed)}
        "MSG_GROUP_EXIST" -> { result = getString(R.string.optional_group_name_exist)}
        "MSG_DELETE_GROUP_SUCCESS" -> { result = getString(R.string.optional_group_delete_success)}
        "MSG_DELETE_GROUP_FAIL" -> { result = getString(R.string.optional_group_delete_failed)}
        "MSG_RENAME_GROUP_SUCCESS" -> { result = getString(R.string.optional_group_rename_success)}
        "MSG_RENAME_GROUP_FAIL" -> { result = getString(R.string.optional_group_rename_failed)}
    }
    if (!TextUtils.isEmpty(result)) {
        CommonUtils.toast(this, result)
    }
}

fun Context.writeLog(msg:String) {
    // Appends the message to a file in the app's file directory named after the current date-time
    // string plus ".txt".
    val file = FileUtils.getFileDir(this, DateTimeUtils.getDateTime() + ".txt")
    FileUtils.writeFileGBK(file.absolutePath, msg, true)
}

fun String.showLog() : String {
    // Logs the string and returns it unchanged, so it can be placed inside an expression.
    LogUtils.DEBUG.e("onCallBack", this)
    return this
}

fun Context.sp2Scale(sp: Float): Float {
    // Converts sp to pixels, including the user's font scale. For example, 14 sp at density 2 and
    // font scale 1 gives 28 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
}

/**
 * Switches between the light and dark theme. It stores the new theme number, updates the theme in
 * the saved general setting, tells AppManager to switch, resets the banner request flag and posts
 * event 1 on the default EventBus.
 */
fun Context.switchTheme(onSwitch:(theme:String)-> Unit) {
    val currentTheme = ThemeUtil.getThemeConfig(this)
    val (theme, saveTheme) = if (ThemeUtil.isWhiteTheme(this)) {
        ThemeSet.DARK.type to ThemeUtil.switchType(1, currentTheme)
    } else {
        ThemeSet.LIGHT.type to ThemeUtil.switchType(0, currentTheme)
    }

    // onSwitch receives the new theme type only for logged-in users; guests switch locally without
    // it.
    if (!AccountUtil.isGuest(this)) {
        onSwitch(theme)
    }

    ThemeUtil.putThemeConfig(this, saveTheme)

    val key = "general_setting"
    val settingJson = getSaveItemJson("APP", key)
    // An existing general setting keeps its other fields and only its theme is replaced; when none
    // is saved, a new one holding just the theme is created.
    val setting = if (!TextUtils.isEmpty(settingJson)) {
        val stting = JsonUtil.jsonToBean(settingJson, GeneralSettingItem::class.java)
        stting.theme = theme
        stting
    } else {
        GeneralSettingItem(theme = theme)
    }
    saveItem("APP", key, setting)
    AppManager.setSwitchTheme(saveTheme)
    AppManager.setBannerReq(false)

    EventBus.getDefault().post(MessageEvent(1))
}

/**
 * Inserts dividers into a digit string. For "+86" the groups are 3-4-rest: "13812345678" becomes
 * "138 1234 5678", "13812" becomes "138 12", and 3 or fewer digits stay as they are. For "+852"
 * the groups are 4-rest: "91234567" becomes "9123 4567". Any other area code is returned
 * unchanged.
 */
fun String.toDividerForm(areaCode:String, divider:String = " "): String {
    val len = length
    return if (areaCode == "+86") {
        if (len in 4..7) {
            substring(0, 3) + divider + substring(3, len)
        } else if (len > 7) {
            val p3 = substring(3, 7)
            val p7 = if (len > 7) substring(7, len) else ""
            substring(0, 3) + divider + p3 + divider + p7
        } else {
            this
        }
    } else if (areaCode == "+852") {
        if (len > 4) {
            val p3 = substring(0, 4)
            val p7 = substring(4, len)
            p3 + divider + p7
        } else {
            this
        }
    } else {
        this
    }
}

/**
 * Checks only the length, not the characters: exactly 11 for "+86", exactly 8 for "+852", and 7 to
 * 15 for any other code. The caller must strip dividers first.
 */
fun String.isPhoneLegal(areaCode: String): Boolean {
    val len = length
    if (areaCode == "+86") {
        if (len == 11) return true
    } else if (areaCode == "+852") {
        if (len == 8) return true
    } else if (len in 7..15) return true
    return false
}

fun String.removeDivider(divider: String = " "): String {
    return replace(divider, "")
}

fun String.showNormalDialog(context1: Context, confirm: () -> Unit, cancel: () -> Unit) {
    // The positive button runs confirm, and any other result, including cancelling the dialog,
    // runs cancel.
    DialogManager.showTextConfirmDialog(context1, this, "",
            context1.getString(R.string.btn_cancel),
            context1.getString(R.string.btn_ok),
            true) { _, which, _ ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            confirm()
        } else {
            cancel()
        }
    }
}

fun String.showTextDialog(context1: Context, confirmText:String = context1.getString(R.string.btn_confirm), confirm: () -> Unit, cancel: () -> Unit) {
    // Same button rule as showNormalDialog, with a custom confirm label.
    DialogManager.showConfirmDialog(context1, this, "", context1.getString(R.string.btn_cancel), confirmText, true, false, null
    ) { _, which, _ ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            confirm()
        } else {
            cancel()
        }
    }
}

/**
 * Builds and shows a CommonDialog and returns it. isCancelBtnEnable defaults to whether cancelBtn
 * has text, because default values may refer to earlier parameters. Without drawable ids the
 * button type is 0, with either one it is 1.
 */
fun Context.showDialog(title: String = "", contentView: View? = null, contentText: String = "",
                       cancelBtn: String = getString(R.string.btn_cancel), confirmBtn: String = getString(R.string.btn_confirm),
                       isContentCenter: Boolean = false, isCancelable: Boolean = true,
                       isCancelBtnEnable: Boolean = !TextUtils.isEmpty(cancelBtn), isCloseEnable: Boolean = false,
                       cancelDrawableId: Int = -1, confirmDrawableId: Int = -1,
                       onCancel: () -> Unit, onConfirm: () -> Boolean, onDismiss: () -> Unit,
                       onClose: (() -> Unit)? = null): AlertDialog? {
    val myDialog = CommonDialog.Builder(this)
            .setTitle(title)
            .setCommonView(contentView)
            .setMessage(contentText)
            .setLeftButton(cancelBtn)
            .setRightButton(confirmBtn)
            .setContentGravity(if (isContentCenter) Gravity.CENTER else Gravity.START)
            .setCancelButtonEnable(isCancelBtnEnable)
            .setCancelable(isCancelable)
            .setCloseable(isCloseEnable)
            .setButtonType(if (cancelDrawableId == -1 && confirmDrawableId == -1) 0 else 1)
            .setButtonLayoutDrawableRes(cancelDrawableId, confirmDrawableId)
            .setDialogListener { dialog, which ->
                when (which) {
                    // The close button runs onClose and dismisses the dialog itself.
                    DialogInterface.BUTTON_NEUTRAL -> {
                        onClose?.invoke()
                        dialog.dismiss()
                        true
                    }
                    // The negative button only runs onCancel and returns true; the dialog is not
                    // dismissed here.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        onCancel()
                        true
                    }
                    // The positive result is whatever onConfirm returns.
                    DialogInterface.BUTTON_POSITIVE -> onConfirm()
                    else -> {
                        // Any other code counts as a plain dismissal: onDismiss runs and the
                        // dialog is closed.
                        onDismiss()
                        dialog.dismiss()
                        true
                    }
                }
            }
            .create()
    myDialog.show()
    return myDialog
}

/**
 * Asks for a new nickname and reports through the callback. Cancel gives -1, dismissal 1,
 * confirming with an empty name 2, and confirming with a non-empty trimmed name 0 with that name.
 * A name equal to the old one is still reported as 0, after the "same name" error is shown.
 */
fun Context.showInputNickName(oldNickName: String, dialogTitle: String = getString(R.string.user_info_nickname_update),
                              hintText: String = getString(R.string.user_info_nickname_input), callback: Callback) {
    val view = LayoutInflater.from(this).inflate(R.layout.dz_item_update_nick_name_input, null)
    val editText = view.findViewById<EditText>(R.id.etNickNameInput)
    val errorText = view.findViewById<TextView>(R.id.set_nickname_error_id)
    ThemeUtil.isTW(this)
    editText.setTextColor(UIUtils.getColorByAttr(editText.context, R.attr.optional_edit_dialog_create_group_et_text))
    editText.setHintTextColor(UIUtils.getColorByAttr(editText.context, R.attr.optional_edit_dialog_create_group_et_hint))
    editText.hint = hintText
    editText.setMaxLines(1)
    editText.setText(oldNickName)
    // The "same name" error appears while typing; clearing the field leaves the error as it was.
    editText.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s!!.isNotEmpty()) {
                if (oldNickName == s.toString()) {
                    errorText.text = UIUtils.getString(editText.context, R.string.user_info_nickname_same)
                    errorText.visibility = View.VISIBLE
                } else {
                    errorText.visibility = View.GONE
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    showDialog(dialogTitle, view, isCancelable = false, isCloseEnable = false,
            confirmDrawableId = R.drawable.bg_gradient_bottom_right_8dp,
            onCancel = {
                callback.nextStep(-1, "")
            },
            onConfirm = {
                val name = editText.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    // Returning false from onConfirm after reporting 2 is the value passed back to
                    // the dialog's listener.
                    toast(R.string.user_info_nickname_input_empty)
                    callback.nextStep(2, "")
                    false
                } else {
                    if (oldNickName == name) {
                        errorText.text = UIUtils.getString(this, R.string.user_info_nickname_same)
                        errorText.visibility = View.VISIBLE
                    } else {
                        errorText.visibility = View.GONE
                    }
                    callback.nextStep(0, name)
                    true
                }
            },
            onDismiss = {
                callback.nextStep(1, "")
            })
}

/**
 * Shows a password prompt and sends every outcome to action together with the error view and the
 * dialog: -1 for cancel, 1 for dismiss, 2 for an empty confirm, 0 with the password for a confirm
 * with text, and the one-click view's id when that link is tapped. action's Boolean is returned to
 * the dialog listener for the cancel and confirm cases.
 */
fun Context.showInputPwd(isTrade: Boolean = false, dialogTitle: String = getString(R.string.auto_login_dialog_title),
                         inputHintText: String = getString(R.string.auto_login_input_hint),
                         errorHintText: String = getString(R.string.password_empty_hint), oneClickEnable: Boolean = false,
                         action: (which: Int, pwd: String, errorHintView: TextView, dialog: AlertDialog?) -> Boolean): AlertDialog? {
    val padding = UIUtils.dp2px(this, 10f)
    val view = LayoutInflater.from(this).inflate(R.layout.dz_item_auto_login_pwd, null)
    val editText = view.findViewById<EditText>(R.id.etPwdInput)
    val clearView = view.findViewById<ImageView>(R.id.ivPwdInputClear)
    val showView = view.findViewById<ImageView>(R.id.ivPwdInputShow)
    val errorHintView = view.findViewById<TextView>(R.id.tvInputErrorHint)
    val oneClickView = view.findViewById<TextView>(R.id.tvOneClickAction)
    if (oneClickEnable) {
        oneClickView.visibility = View.VISIBLE
    }
    editText.setPadding(padding, padding / 2, padding, padding / 2)
    editText.setTextColor(UIUtils.getColorByAttr(editText.context, R.attr.optional_edit_dialog_create_group_et_text))
    editText.setHintTextColor(UIUtils.getColorByAttr(editText.context, R.attr.optional_edit_dialog_create_group_et_hint))
    editText.hint = inputHintText
    editText.setMaxLines(1)
    // The filters are set before bindInputWatch. With no area-code view passed, the watcher never
    // reformats the password and only handles the clear button, the masking toggle and an empty
    // callback.
    editText.filters = arrayOf(if (isTrade) getTradePwdFilter() else getServicePwdFilter())
    editText.bindInputWatch(clearView, showView, watcher = { })
    oneClickView.onSingleClick {
        // The one-click action gets a null dialog.
        action(R.id.tvOneClickAction, "", errorHintView, null)
    }
    // The lambdas read dialog when a button is pressed, after showDialog has returned, so they
    // receive the shown dialog rather than null.
    var dialog: AlertDialog? = null
    dialog = showDialog(dialogTitle, view, isCancelable = false, isCloseEnable = false,
            confirmDrawableId = R.drawable.bg_gradient_bottom_right_8dp,
            onCancel = {
                action(-1, "", errorHintView, dialog)
            },
            onConfirm = {
                if (editText.text.toString() == "") {
                    errorHintView.text = errorHintText
                    action(2, "", errorHintView, dialog)
                    false
                } else {
                    action(0, editText.text.toString(), errorHintView, dialog)
                }
            },
            onDismiss = {
                action(1, "", errorHintView, dialog)
            })
    return dialog
}

/**
 * Shows a template dialog with the receiver as the message and returns it, as the framework
 * AlertDialog type. The back key and the cancel button both run cancel, and the confirm button
 * runs confirm; each button then closes the dialog. An empty title hides the title view.
 */
fun String.showTipsDialog(context1: Context, title : String = context1.getString(R.string.subscribe_tips), confirmButton: String = context1.getString(R.string.btn_ok), cancelButton: String = context1.getString(R.string.btn_cancel), isContentCenter:Boolean = false, confirm:()-> Unit, cancel: () -> Unit): android.app.AlertDialog {
    val contentView: View = LayoutInflater.from(context1).inflate(R.layout.dialog_privacy, null)

    val titleTv: TextView = contentView.findViewById(R.id.privacy_title_id)
    val contentTv: TextView = contentView.findViewById(R.id.privacy_content_function_id)
    val confirmBtn: Button = contentView.findViewById(R.id.privacy_confirm)
    val cancelBtn: Button = contentView.findViewById(R.id.privacy_cancel)

    titleTv.text = title
    if (TextUtils.isEmpty(title)) {
        titleTv.visibility = View.GONE
    }
    contentTv.text = this
    confirmBtn.text = confirmButton
    cancelBtn.text = cancelButton
    if (isContentCenter) contentTv.gravity = Gravity.CENTER

    cancelBtn.setTextColor(UIUtils.getColorByAttr(context1, R.attr.trade_verify_dialog_cancel))

    if (contentTv.layoutParams is LinearLayout.LayoutParams) {
        (contentTv.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
    }
    val dialog = DialogManager.getTemplateDialog(context1, contentView)

    //按返回键取消
    dialog.setOnCancelListener {
        cancel()
    }
    cancelBtn.setOnClickListener {
        cancel()
        dialog.dismiss()
    }
    confirmBtn.setOnClickListener {
        confirm()
        dialog.dismiss()
    }
    // Showing is skipped when the dialog is already showing, and an exception from show() is
    // logged instead of thrown, so the dialog is still returned.
    try {
        if (!dialog.isShowing) {
            dialog.show()
        }
    } catch (e: Exception) {
        LogUtils.DEBUG.e("温馨提示", "对话框调用show()异常：${e.message}", e)
    }

    return dialog
}

fun Context.showTradeOfflineDialog(msg:String): AlertDialog {
    // Confirming always leads to the unified login page with the trade entry way. The dialog is
    // created as not cancelable.
    val dialog = DialogManager.showTextConfirmDialog(this, msg, getString(R.string.tips), getString(R.string.btn_confirm)
            , false) { _, which, _ ->
        AppManager.toUniformLoginPage(this, LoginEnterWay.TRADE.type)
    }
    // The trade token is cleared as soon as the dialog is shown, before the user has answered.
    TradeManager.saveTradeToken("")
    return dialog
}


/**
 * Checks only the length against the app's minimum and maximum; outside that range it shows a
 * toast with both limits filled in and returns false.
 */
fun Context.checkTradePwdRule(pwd: String): Boolean {
    var result = true
    val min = AppManager.appSetting.tradePwdMin
    val max = AppManager.appSetting.tradePwdMax
    if (pwd.length !in min..max) {
        val pattern = getString(R.string.trade_pwd_rule_hint)
        val msg = String.format(pattern, min, max)
        toast(msg)
        result = false
    }
    return result
}

/**
 * Clears local caches: it resets the optional-stock cache for the guest account to an empty array,
 * empties the app's file directory and clears the region cache. Any exception is written to the
 * log and not thrown.
 */
fun Context.clearAppCache() {
    try {
        NewOptionalPresenter.cache.write(this, JSONArray(), APIConfig.getGuestAccount())
        val savePath = FileUtils.getFileDir(this, "")
        if (savePath.isDirectory) {
            val listFiles = savePath.listFiles()
            if (listFiles != null)
                for (file in listFiles) {
                    // Only top-level files whose names end in "log" are kept; every directory is
                    // deleted whatever its name.
                    if ((file.isFile && !file.name.endsWith("log")) || file.isDirectory) {
                        if (file.isFile) {
                            file.delete()// 删除所有文件
                        } else if (file.isDirectory) { // 如果是文件夹递规的方法遍历文件夹
                            FileUtils.deleteFile(file.absolutePath)
                        }
                    }
                }
        }
        AppManager.clearRegionCache()
    } catch (e: Exception) {
        LogUtils.write(this, "清除缓存异常，原因是：" + e + "\r\n " + Utils.getThrowableMessage(e))
    }
}
