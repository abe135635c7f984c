/*
 * Binds the left column of a quote list: each row shows a quotation's name and code plus an
 * optional checkbox tied to the item's isSelected flag. The name comes from
 * TransferUtils.transferName given the three name variants, and both text sizes come from the
 * IConvert. needShowCheckBox switches modes; while it is false, binding clears isSelected on each
 * cell it binds.
 */
package com.dz.app.widget.quote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dz.app.R
import com.dz.app.main.market.util.TransferUtils
import com.velvono.common.OnCheckChangeListener
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.list.IConvert
import com.velvono.quote.list.LeftAdapter

class SelectableSymbolLeftAdapter(
    c: Context, convert: IConvert<ViewQuotation>,
    val listener: OnCheckChangeListener<ViewQuotation>?, var needShowCheckBox: Boolean = false
) : LeftAdapter<ViewQuotation>(c, convert) {

    override fun createConvertItemView(inflater: LayoutInflater?): View {
        return inflater!!.inflate(R.layout.item_quote_sort_list_left, null, false)
    }

    override fun handleConvertItemView(leftHold: LeftViewHold?, cell: ViewQuotation?): Boolean {
        val itemView = leftHold!!.itemView

        val stockNameText = itemView.findViewById<TextView>(R.id.quote_stock_name_id)
        val stockCodeText = itemView.findViewById<TextView>(R.id.quote_stock_code_id)
        val checkBox = itemView.findViewById<CheckBox>(R.id.quote_add_optional_id)
        val stockName: String? = TransferUtils.transferName(
            cell!!.name,
            cell.traditionalName,
            cell.englishName
        )

        stockNameText.text = stockName
        stockCodeText.text = cell.code
        // Removes the recycled row's old listener before isChecked is set. That listener still
        // refers to the previous cell and would change its flag and fire onCheckChanged.
        checkBox.setOnCheckedChangeListener(null)
        stockNameText.setTextSize(mIConvert.titleTextSizeSp)
        stockCodeText.setTextSize(mIConvert.codeTextSizeSp)

        if (needShowCheckBox) {
            checkBox.visibility = View.VISIBLE
            checkBox.isChecked = cell.isSelected
        } else {
            // Selections on cells bound in hidden mode are lost and do not return when the
            // checkbox is shown again.
            cell.isSelected = false
            checkBox.isChecked = false
            checkBox.visibility = View.GONE
        }
        // Attached after the state is set, so only later changes update the cell and notify the
        // listener.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            cell.isSelected = isChecked
            listener?.onCheckChanged(checkBox, cell)
        }

        return true
    }
}
