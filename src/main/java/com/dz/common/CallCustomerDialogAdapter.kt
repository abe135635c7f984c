/*
 * Hands a copy of the TelItem list to the base recycler adapter; a null context throws during
 * construction.
 */
package com.dz.common

import android.content.Context
import com.dz.app.entity.TelItem
import com.velvono.app.recycler.AbsRecyclerAdapterKt

class CallCustomerDialogAdapter(
	telList: List<TelItem>, context: Context?,
	viewId: Int, viewHolderBinder: ItemBinderType<TelItem>
): AbsRecyclerAdapterKt<TelItem>(context!!, viewId, telList.toMutableList(), viewHolderBinder)
