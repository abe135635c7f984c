/*
 * Shows one device's name, brand and time in three text views. getInstance stores the
 * DevicesManagerItem as a serializable fragment argument, but initData reads the item from the
 * host activity's intent extras under the same key, so the activity has to carry it there.
 */
package com.dz.app.main.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.DevicesManagerItem
import com.velvono.util.DateTimeUtils

class DeviceDetailsFragment : BaseFragment() {
    
    
    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_device_details
    }
    
    companion object {
        const val DEVICE_DETAILS_KEY_ITEM = "device_details_key_item"
        
        fun getInstance(item: DevicesManagerItem) = DeviceDetailsFragment().also {
            it.arguments = Bundle().also { args ->
                args.putSerializable(DEVICE_DETAILS_KEY_ITEM, item)
            }
        }
    }
    
    override fun getPageTitle() = getString(R.string.device_details_title)
    
    override fun initLayout(view: View?) {
    
    }
    
    override fun initData() {
        // The cast is to a non-null type, so a missing extra or one of another type makes this
        // line throw instead of leaving the fields blank.
        val item = myActivity?.intent?.extras?.getSerializable(
            DEVICE_DETAILS_KEY_ITEM
        ) as DevicesManagerItem
        
        requireView().findViewById<TextView>(R.id.item_dd_name_value_tv_id)?.text = item.name
        requireView().findViewById<TextView>(R.id.item_dd_brand_value_tv_id)?.text = item.brand
        requireView().findViewById<TextView>(R.id.item_dd_time_value_tv_id)
            ?.text = DateTimeUtils.convertToDate(item.time, "yyyy-MM-dd HH:mm:ss")
    }
}
