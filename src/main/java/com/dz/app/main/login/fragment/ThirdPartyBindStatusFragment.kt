/*
 * Shows whether the WeChat and Facebook accounts are bound and forwards taps on either row to
 * ThirdPartyBindViewModel. The view model belongs to the host activity, so this screen sees the
 * same state as the other fragments of the flow. A tap only reports which row was chosen. The
 * screen changes when the view model publishes a new bindList, which repaints both rows, or an
 * openFacebookAuth event.
 */
package com.dz.app.main.login.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.ThirdParty
import com.dz.app.main.service.viewmodel.ThirdPartyBindViewModel
import com.velvono.util.UIUtils

class ThirdPartyBindStatusFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than the fragment, so its LiveData is shared across the flow;
     * lazy because requireActivity() only works once the fragment is attached.
     */
    private val tpbViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ThirdPartyBindViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_third_party_bind_status
    }

    override fun initLayout(view: View?) {
        // The WeChat row passes 0 and the Facebook row passes 1; this index is all the view model
        // receives to tell the two rows apart.
        requireView().findViewById<TextView>(R.id.tpb_wechat_status_tv_id).setOnClickListener {
            tpbViewModel.toNextFlow(0)
        }
        requireView().findViewById<TextView>(R.id.tpb_facebook_status_tv_id).setOnClickListener {
            tpbViewModel.toNextFlow(1)
        }
    }

    override fun initData() {
        // Each emission repaints the matching rows. An item whose channel is neither WX nor
        // FACEBOOK is skipped, and a row whose channel is absent keeps what it showed before.
        // Unbound rows get the to-bind text and colour, bound rows the unbind ones.
        tpbViewModel.bindList.observe(this) {
            for (item in it) {
                if (item.channel == ThirdParty.WX.channel) {
                    val statusTv = requireView().findViewById<TextView>(R.id.tpb_wechat_status_tv_id)
                    requireView().findViewById<TextView>(R.id.tpb_wechat_tv_id).text = item.name
                    if (!item.isBind) {
                        statusTv.text = getString(R.string.third_party_to_bind)
                        statusTv.setTextColor(UIUtils.getColorByAttr(statusTv.context,R.attr.third_party_status_bind))
                    } else {
                        statusTv.text = getString(R.string.third_party_unbind)
                        statusTv.setTextColor(UIUtils.getColorByAttr(statusTv.context,R.attr.third_party_status_unbind))
                    }
                } else if (item.channel == ThirdParty.FACEBOOK.channel) {
                    val statusTv =
                        requireView().findViewById<TextView>(R.id.tpb_facebook_status_tv_id)
                    requireView().findViewById<TextView>(R.id.tpb_facebook_tv_id).text = item.name
                    if (!item.isBind) {
                        statusTv.text = getString(R.string.third_party_to_bind)
                        statusTv.setTextColor(UIUtils.getColorByAttr(statusTv.context,R.attr.third_party_status_bind))
                    } else {
                        statusTv.text = getString(R.string.third_party_unbind)
                        statusTv.setTextColor(UIUtils.getColorByAttr(statusTv.context,R.attr.third_party_status_unbind))
                    }
                }
            }
        }
        tpbViewModel.openFacebookAuth.observe(this) {
            // The event is read through eventIfNotHandled; only the exact string auth_facebook is
            // acted on, and null or any other value does nothing.
            when (it.eventIfNotHandled as String?) {
                "auth_facebook" -> openFacebookAuthorizationLogin()
            }
        }
    }

    private fun openFacebookAuthorizationLogin() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
