/*
 * Hosts one BaseFragment, chosen by the "to" destination string in the launch bundle, under a
 * shared title bar. It relies on readBundle having run before initView, because extra and
 * mDestination pick the fragment through AppManager, set the title background, message icon and
 * back icon, and become the fragment's arguments. Back presses, back-icon clicks, activity and
 * permission results and theme events are forwarded to mCurrentFragment. Local broadcasts for
 * login success or unregister can close the screen, and the companion helpers build the launching
 * intent with the destination.
 */
package com.dz.app.main.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.base.BaseFragment
import com.dz.app.main.login.fragment.AccountSecurityFragment
import com.dz.app.main.service.viewmodel.BaseContainerViewModel
import com.dz.app.manager.AppManager
import com.dz.common.clickMessageIcon
import com.dz.common.showMsgIcon
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils

/**
 * 处理登录和需要登录的界面, 包括[com.dz.app.main.login.fragment]包里的所有Fagment
 *
 */
class BaseContainerActivity : BaseActivity() {
    private var mCurrentFragment: BaseFragment? = null
    private var unreadMsgView: View? = null
    private var extra: Bundle? = null
    private var mDestination: String = ""
    /**
     * Priority is the fragment's own restart bundle, then the original launch bundle, then the
     * base default.
     */
    override fun getRestartBundle(): Bundle {
        var restartBundle = if (mCurrentFragment == null) null else mCurrentFragment!!.restartPageBundle()
        if (restartBundle != null) {
            return restartBundle
        }
        if (extra != null) {
            return extra!!
        }
        restartBundle = super.getRestartBundle()
        return restartBundle
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_app_base
    }

    override fun getLocalBroadcastActions(): Array<String> {
        return arrayOf(
            "login.success",
            "action.FINISH_ACTIVITIES_AFTER_UNREGISTER"
        )
    }

    override fun getTitleDefaultBackgroundResource(): Int {
        return if (AppManager.isLoginTitle(mDestination)) R.drawable.bg_app_login else super.getTitleDefaultBackgroundResource()
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        // After login the screen closes unless its destination is one visitors may open. The
        // unregister broadcast closes only the account-security page.
        when(intent?.action) {
            "login.success" -> if (!AppManager.isVisitorAllowPage(
                    mDestination
                )
            ) {
                finish()
            }
            "action.FINISH_ACTIVITIES_AFTER_UNREGISTER" -> if (mCurrentFragment is AccountSecurityFragment) {
                finish()
            }
        }
    }

    override fun initData(){
        // A non-empty rightText value replaces and shows the right title text, while null or empty
        // hides it.
        bcViewModel.rightText.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                findViewById<TextView>(R.id.right_text_id).text = it
                findViewById<TextView>(R.id.right_text_id).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.right_text_id).visibility = View.GONE
            }
        })
    }
    /**
     * Created on first use and scoped to this activity.
     */
    private val  bcViewModel: BaseContainerViewModel by lazy {
        ViewModelProvider(this).get(BaseContainerViewModel::class.java)
    }
    override fun initView() {
        val fragment = createFragment()
        if (fragment != null) {
            // The whole launch bundle, including "to", becomes the fragment's arguments.
            if (extra != null) fragment.arguments = extra
            mCurrentFragment = fragment
            // Allows the commit even after state has been saved, at the cost of that change not
            // being kept if state is restored.
            supportFragmentManager.beginTransaction()
                .add(R.id.app_base_content_layout_id, fragment)
                .commitAllowingStateLoss()
        }

        val pageTitle =
            findViewById<TextView>(R.id.title_id)
        val rightTextView =
            findViewById<TextView>(R.id.right_text_id)
        var activity = this
        // The title is applied after a 50 ms delay. It prefers the fragment's title resource, then
        // its title string, else blank. Right title text, color and 10dp end padding are set only
        // when rightTitle is non-empty.
        fragment?.post({
            pageTitle.text =
                if (fragment!!.pageTitleResId != 0) getString(fragment!!.pageTitleResId) else if (!TextUtils.isEmpty(
                        fragment!!.pageTitle
                    )
                ) fragment!!.pageTitle else ""
            if (!fragment!!.rightTitle.isNullOrEmpty()) {
                rightTextView.text = fragment!!.rightTitle
                rightTextView.visibility = View.VISIBLE
                rightTextView.setTextColor(fragment!!.rightTitleColor)
                rightTextView.setPadding(0, 0, UIUtils.dp2px(fragment!!.context, 10f), 0)
            }
        }, 50)
        // A fragment flagged isIgnoreActivityTitle hides the whole title bar.
        if (fragment != null && fragment.isIgnoreActivityTitle) {
            findViewById<FrameLayout>(R.id.app_base_title_layout_id).visibility = View.GONE
        }
        if (extra != null && extra!!.getBoolean(KEY_HIDE_TITLE_DIVIDER, false)) {
            findViewById<View>(R.id.base_title_divider).visibility = View.GONE
        }
        // The back icon closes the screen unless a fragment exists and its onBackClick returns
        // true.
        findViewById<FrameLayout>(R.id.back_icon_layout_id).setOnClickListener(View.OnClickListener { v ->
            if (fragment == null || !fragment.onBackClick()) {
                finish()
            }
        })
        // For destinations with a message title, the right text becomes a message icon with an
        // unread dot. Its clicks then go to clickMessageIcon instead of the fragment's
        // onRightClick.
        val msgShow = AppManager.isTitleMsgShow(mDestination)
        if (msgShow) {
            unreadMsgView = findViewById<View>(R.id.red_point_msg_id)
            val textView = findViewById<TextView>(R.id.right_text_id)
            textView.showMsgIcon()
            setUnreadMsgView()
        }
        if (AppManager.isLoginTitle(mDestination)) {
            findViewById<TextView>(R.id.back_text_id)
                .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_title_back, 0, 0, 0)
        }
        findViewById<TextView>(R.id.right_text_id).setOnClickListener {
            if (msgShow) {
                activity.clickMessageIcon()
            } else {
                fragment?.onRightClick()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result must be granted, so [GRANTED, DENIED] gives false. An empty grantResults
        // array counts as all granted.
        var isAllGranted: Boolean
            isAllGranted = true
            for (grantResult in grantResults) {
                isAllGranted = isAllGranted and (grantResult == PackageManager.PERMISSION_GRANTED)
            }
        afterRequestPermission(requestCode, isAllGranted)
    }

    private fun afterRequestPermission(
        requestCode: Int,
        isAllGranted: Boolean
    ) {
        // The permission outcome reaches the fragment as an activity result under the same request
        // code, with RESULT_OK or RESULT_CANCELED and null data.
        mCurrentFragment?.onActivityResult(
            requestCode,
            if (isAllGranted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            null
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        mCurrentFragment?.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for an unknown destination, and then no fragment is added and the title stays
     * blank.
     */
    fun createFragment(): BaseFragment? {
        return AppManager.getFragmentByName(mDestination)
    }

    override fun readBundle(bundle: Bundle?) {
        extra = bundle
        if (bundle != null) {
            // Without a "to" key the destination stays empty.
            mDestination =  bundle.getString("to", "")
        }
    }

    /**
     * System back runs only when a fragment exists and does not consume it, so with no fragment,
     * back does nothing here.
     */
    override fun onBackPressed() {
        if (mCurrentFragment != null && !mCurrentFragment!!.onBackClick()) {
            super.onBackPressed()
        }

    }

    override fun onSwitchThemeEvent(messageEvent: MessageEvent) {
        if (mCurrentFragment != null) {
            mCurrentFragment!!.onSwitchTheme(messageEvent)
        }
    }

    override fun onSaveSwitchThemeEvent(messageEvent: MessageEvent) {
        if (mCurrentFragment != null) {
            mCurrentFragment!!.onSaveSwitchTheme(messageEvent)
        }
    }

    /**
     * Shows the red dot only when the unread count is above zero. It does nothing when the message
     * icon was never set up, and onResume calls it to refresh the dot.
     */
    private fun setUnreadMsgView() {
        unreadMsgView?.apply {
            (if (AppManager.unReadMsgCount > 0) View.VISIBLE else View.GONE).also { visibility = it }
        }
    }

    override fun onResume() {
        super.onResume()
        setUnreadMsgView()
    }

    companion object {
        const val KEY_HIDE_TITLE_DIVIDER = "key_hide_title_divider"

        /**
         * @param destination fragment name
         */
        fun start(
            context: Context,
            destination: String,
            bd: Bundle? = null
        ) {
            val intent = Intent(context, BaseContainerActivity::class.java)
            // A caller-supplied bundle is reused, so "to" is written into that same object.
            val extras = bd ?: Bundle()

            extras.putString("to", destination)
            intent.putExtras(extras)
            // NEW_TASK lets a non-activity context such as an application context start the
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startForResult(
            context: Context,
            requestCode: Int,
            destination: String,
            bd: Bundle? = null
        ) {
            val intent = Intent(context, BaseContainerActivity::class.java)
            val extras = bd ?: Bundle()
            extras.putString("to", destination)
            // The request code is also stored under "what". The launch happens only when context
            // is an Activity; otherwise nothing starts.
            extras.putInt("what", requestCode)
            intent.putExtras(extras)
            (context as? Activity)?.startActivityForResult(intent, requestCode)
        }
    }
}
