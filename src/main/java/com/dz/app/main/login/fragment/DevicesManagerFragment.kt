/*
 * Shows the account's masked mobile number with a tappable update link, above a list of the user's
 * devices. initData asks the activity-scoped DevicesManagerViewModel to query devices, and
 * initLayout observes its devicesList, building a new RecyclerView adapter on each emission.
 * Tapping the link opens BaseContainerActivity on the change_security_mobile page.
 */
package com.dz.app.main.login.fragment

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.DevicesManagerItem
import com.dz.app.main.login.BaseContainerActivity
import com.dz.app.main.service.viewmodel.DevicesManagerViewModel
import com.dz.common.AccountUtil
import com.dz.common.inMask
import com.velvono.app.recycler.AbsRecyclerAdapterKt
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.util.UIUtils

/**
 * 功能描述：设备管理列表
 */
class DevicesManagerFragment : BaseFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_devices_manager
    }

    override fun getPageTitle(): String {
        return getString(R.string.security_setting_device)
    }

    override fun initLayout(view: View?) {
        val ssb = SpannableStringBuilder()
        // With no user info or no mobile, the two strings are joined with nothing between them.
        val mobile =
            AccountUtil.getUniformUserInfo(context)?.mobile?.inMask() ?: ""
        ssb.append("${getString(R.string.devices_manager_hint_1)}${mobile}${getString(R.string.devices_manager_update)}")
        // The span covers only the last two characters of the built text, which is the end of
        // devices_manager_update. For a 30-character text it runs from index 28 to 30 and is drawn
        // in the themed colour with no underline.
        ssb.setSpan(object : ClickableSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.color = UIUtils.getColorByAttr(context, R.attr.devices_manager_update)
                tp.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                BaseContainerActivity.start(context, "change_security_mobile")
            }
        }, ssb.length - 2, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod lets the ClickableSpan receive taps; without it the text only shows
        // the colour.
        requireView().findViewById<TextView>(R.id.dm_hint_tv_top_id).text = ssb
        requireView().findViewById<TextView>(R.id.dm_hint_tv_top_id).movementMethod =
            LinkMovementMethod.getInstance()

        // Observed with the fragment as lifecycle owner. Each new list gets a fresh adapter built
        // on a mutable copy of that list.
        dmViewModel.devicesList.observe(this) { list ->
            val recyclerView = view?.findViewById<RecyclerView>(R.id.dm_rv_id)
            recyclerView?.addItemDecoration(
                DividerItemDecoration(
                    UIUtils.getColorByAttr(context, R.attr.devices_manager_list_divide),
                    UIUtils.dp2px(context, 1f)
                )
            )
            recyclerView?.layoutManager = LinearLayoutManager(context)
            // Rows read the captured list by position. Row 0 shows devices_manager_local on the
            // right, and every other row gets an empty label.
            recyclerView?.adapter =
                object : AbsRecyclerAdapterKt<DevicesManagerItem>(
                    context,
                    R.layout.item_devices_manager,
                    list.toMutableList(), init = { subView, item, i ->
                        subView.findViewById<TextView>(R.id.item_dm_name_tv_id).text =
                            list[i].name
                        subView.findViewById<TextView>(R.id.item_dm_brand_tv_id).text =
                            list[i].brand
                        subView.findViewById<TextView>(R.id.item_dm_right_tv_id).text =
                            if (i == 0) getString(R.string.devices_manager_local) else ""
                    }) {
                }
        }
    }

    /**
     * Scoped to the activity, so fragments of the same activity share one instance. Lazy creation
     * lets initLayout reach it even though it is declared later.
     */
    private val dmViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DevicesManagerViewModel::class.java)
    }

    override fun initData() {
        dmViewModel.queryDevicesList()
    }
}
