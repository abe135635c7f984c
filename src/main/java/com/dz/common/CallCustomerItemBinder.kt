/*
 * Fills each row's text view with the item's name and phone number joined by a colon; position is
 * ignored.
 */
package com.dz.common

import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.entity.TelItem

object CallCustomerItemBinder: ItemBinderType<TelItem>
{
	override fun invoke(itemView: View, item: TelItem, position: Int)
	{
		itemView.findViewById<TextView>(R.id.call_popup_phone_id).text = "${item.name}:${item.phoneNum}"
	}
}
