/*
 * Shows a web page under a custom title bar: a footprint entry on the left, and search and message
 * icons with an unread red dot on the right. initChildLayout inflates the bar into webTitleLayout,
 * wires its click handlers, keeps the title view and red-dot view in fields, and creates a
 * NetHelper over the cl_net view. initChildData then drives the red dot from the activity-scoped
 * UserViewModel's unread count, and event-bus messages of type 36 pass their what value to the
 * NetHelper. The companion factory puts the url and title into the fragment arguments.
 */
package com.dz.app.main.market.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dz.app.R
import com.dz.app.base.SimpleWebFragment
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.search.GlobalSearchActivity
import com.dz.app.main.service.viewmodel.UserViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.app.net.NetHelper
import com.dz.common.AccountUtil
import com.dz.common.clickMessageIcon
import com.dz.common.showMsgIcon
import com.velvono.app.MessageEvent
import com.velvono.util.UIUtils

class NewInfoFragment : SimpleWebFragment() {
    private var mTitleView: TextView? = null
    private var mNetHelper: NetHelper? = null
    private var unReadMsgView: View? = null

    /**
     * Scoped to the hosting activity, so other fragments in the same activity that ask for
     * UserViewModel get the same instance and the same unread count.
     */
    private val userViewModelLazy by lazy {  ViewModelProvider(requireActivity())[UserViewModel::class.java] }

    override fun getTitleDefaultBackgroundResource(): Int {
        return if (AppManager.getAppSetting().hasInfoTopBackground) {
            R.drawable.bg_transparent_title
        } else {
            super.getTitleDefaultBackgroundResource()
        }
    }

    override fun initChildLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.activity_app_base_title, webTitleLayout)
        val titleView = view?.findViewById<TextView>(R.id.title_id)
        val titleDivider = view?.findViewById<View>(R.id.base_title_divider)

        // The title layout becomes transparent in both branches; only the visibility of the
        // full-width background image follows the app setting.
        if(AppManager.getAppSetting().hasInfoTopBackground) {
            requireView().findViewById<ImageView>(R.id.web_title_bg_iv).visibility = View.VISIBLE
            view?.findViewById<View>(R.id.title_layout_id)?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            requireView().findViewById<ImageView>(R.id.web_title_bg_iv).visibility = View.GONE
            view?.findViewById<View>(R.id.title_layout_id)?.setBackgroundColor(Color.TRANSPARENT)
        }

        // Falls back to the info string when no title was supplied, for example when
        // getNewInfoFragment was called with its default empty title.
        titleView?.text = if (title.isNotEmpty()) title else UIUtils.getString(getContext(), R.string.info)
        webTitleLayout?.visibility = View.VISIBLE
        titleDivider?.visibility = View.GONE
        view?.findViewById<View>(R.id.tips_layout_id)?.visibility = View.VISIBLE

        val backLayout = view?.findViewById<View>(R.id.back_icon_layout_id)
        val backView = view?.findViewById<TextView>(R.id.back_text_id)
        val searchView = view?.findViewById<ImageView>(R.id.tips_id)
        val msgView = view?.findViewById<TextView>(R.id.right_text_id)
        // Kept in a field because initChildData, which runs separately, toggles this red dot.
        unReadMsgView = view?.findViewById(R.id.red_point_msg_id)

        searchView?.visibility = View.VISIBLE
        msgView?.visibility = View.VISIBLE

        mTitleView = titleView
        backView?.text = getString(R.string.user_footprint)
        backView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        // Guests are sent to the unified login page with the visitor-to-service entry type;
        // signed-in users open the footprint page inside BaseContainerActivity.
        backLayout?.setOnClickListener {
            if(AccountUtil.isGuest(context)) {
                AppManager.toUniformLoginPage(context, LoginEnterWay.VISITOR_TO_SERVICE.type)
            } else {
                BaseContainerActivity.start(context, "footprint_page")
            }
        }

        // The 4dp left margin is applied only when the back text sits in a FrameLayout; other
        // parent layouts keep their margins.
        val layoutParams1 = backView?.layoutParams
        if (layoutParams1 is FrameLayout.LayoutParams) {
            layoutParams1.setMargins(UIUtils.dp2px(context, 4f), 0, 0, 0)
        }

        searchView?.setImageResource(UIUtils.getResourceIdByAttr(context, R.attr.market_search_iv_id_img))
        searchView?.setOnClickListener {
            GlobalSearchActivity.start(context, -1, 0)
        }

        msgView?.showMsgIcon()
        msgView?.setOnClickListener {
            context?.clickMessageIcon()
        }

        val clNet = requireView().findViewById<ConstraintLayout>(R.id.cl_net)
        mNetHelper = NetHelper(context, clNet)
    }

    override fun initChildData() {
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed; a count of 3 shows the dot, 0 hides it.
        getUserViewModel().getUnreadMsgCount().observe(this) { integer ->
            unReadMsgView?.visibility =
                if (integer > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    private fun getUserViewModel(): UserViewModel {
        return userViewModelLazy
    }

    override fun getTitleView(): TextView? {
        return mTitleView
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // A null event throws here, after the superclass has already handled it.
        val type = event!!.type
        when (type) {
            36 -> mNetHelper?.setState(event.what)
        }
    }

    override fun reloadOnShown() {
        // Reloads by calling the page's own reloadPage JavaScript function with no argument, so
        // the WebView's loaded URL stays the same.
        webViewHelper?.callBackJs2("reloadPage", null)
    }

    companion object {
        fun getNewInfoFragment(url: String, title: String = ""): NewInfoFragment {
            val infoFragment = NewInfoFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            infoFragment.arguments = bundle
            return infoFragment
        }
    }
}
