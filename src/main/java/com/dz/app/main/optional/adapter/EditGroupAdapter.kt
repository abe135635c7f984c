/*
 * Binds a list of NewOptionalGroup rows into editable rows and turns each row's controls into
 * server requests. Delete, rename and the show checkbox each build a new NewOptionalPresenter with
 * a one-off callback. On success the callback changes the shared `list` or the item. It then posts
 * to `handler` to refresh rows, send MessageEvent(21) and show the message as a toast. Groups with
 * isDefault == 1 get text hints in place of the delete and rename icons, and delete and rename
 * return early for them. `move` and `updateList` change only the local list.
 */
package com.dz.app.main.optional.adapter

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dz.app.R
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.manager.AppManager
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.ThemeUtil
import com.dz.common.toastOptionalMessage
import com.velvono.app.MessageEvent
import com.velvono.common.IReactCallback
import com.velvono.util.CommonUtils
import com.velvono.util.UIUtils

import org.greenrobot.eventbus.EventBus

/**
 * `list` is changed in place by the presenter callbacks, `move`, `addItem` and `updateList`. The
 * UI work inside those callbacks goes through `handler.post`, while the changes to the data itself
 * happen inside the callback.
 */
class EditGroupAdapter(
    var context: Context,
    val handler: Handler,
    var list: MutableList<NewOptionalGroup>
) : BaseAdapter() {

    /**
     * Holds the open rename dialog so it can be dismissed on cancel or after a confirmed rename.
     * It is set back to null each time it is dismissed.
     */
    private var mRenameGroupDialog: AlertDialog? = null

    /**
     * Caches the row's child views. `getViewImpl` stores it in the row view's tag and reads it
     * back when a row is recycled.
     */
    class EditGroupVH(var view: View) {
        var nameView: TextView = view.findViewById(R.id.oge_item_group_name_id)
        var labelView: TextView = view.findViewById(R.id.oge_item_group_label_id)
        var deleteView: FrameLayout = view.findViewById(R.id.oge_item_delete_id)
        var renameView: FrameLayout = view.findViewById(R.id.oge_item_rename_id)
        var qsFlickerCbView: CheckBox = view.findViewById(R.id.qs_flicker_cb_id)
        var showDefaultView: TextView = view.findViewById(R.id.tv_show_default)
        var deleteDefaultView: TextView = view.findViewById(R.id.tv_delete_default)
        var renameDefaultView: TextView = view.findViewById(R.id.tv_rename_default)
        var dragDefaultView: TextView = view.findViewById(R.id.tv_drag_default)

        var ivDeleteDefaultView: ImageView = view.findViewById(R.id.iv_delete_default)
        var ivRenameDefaultView: ImageView = view.findViewById(R.id.iv_rename_default)

        var dragViewIv: ImageView = view.findViewById(R.id.oge_item_drag_iv_id)
    }

    /**
     * Shows a confirm dialog and sends a delete request only after the positive button. A reply
     * changes the list only when retCode is 0 and the returned id matches this row. A reply with
     * retCode 0 but a different id does nothing at all, not even a toast.
     */
    private fun delete(data: NewOptionalGroup) {
        //不能删除默认分组
        if (data.isDefault == 1) {
            return
        }
        val title: String = UIUtils.getString(context, R.string.optional_group_need_delete_group)
        val cancel: String = UIUtils.getString(context, R.string.btn_cancel)
        val ok: String = UIUtils.getString(context, R.string.btn_confirm)
        DialogManager.showTextConfirmDialog(context, title, "", cancel, ok, true) { _, dcode, _ ->
            if (dcode == DialogInterface.BUTTON_POSITIVE) {
                val sessionCode = AppManager.getSelfSessionCode(context)
                NewOptionalPresenter(sessionCode, object : SimpleNewOptionalContract() {
                    override fun onDeleteGroup(id: Int, retCode: Int, msg: String?) {
                        if (retCode == 0 && data.id == id) {
                            // The item is removed in the callback itself. The adapter is told
                            // about the change only later, in the posted block.
                            list.remove(data)
                            handler.post {
                                notifyDataSetChanged()
                                EventBus.getDefault()
                                    .post(MessageEvent(21))
                                context.toastOptionalMessage(msg ?: "")
                            }
                            return
                        }
                        if (retCode != 0) {
                            handler.post {
                                context.toastOptionalMessage(msg ?: "")
                            }
                        }
                    }
                }).deleteGroup(data.id)
            }
        }
    }

    //分组显示隐藏点击
    private fun doGroupShowClicked(qsFlickerCbView: CheckBox, data: NewOptionalGroup) {
        // The click has already toggled the checkbox, so this reads the state being requested. It
        // is captured here so the callback stores the same value it sent.
        val isShow = qsFlickerCbView.isChecked
        val sessionCode = AppManager.getSelfSessionCode(context)
        NewOptionalPresenter(sessionCode, object : SimpleNewOptionalContract() {
            override fun onGroupShow(id: Int, retCode: Int, msg: String?) {
                if (retCode == 0 && data.id == id) {
                    // Only the item's field is updated and no refresh is posted, because the
                    // checkbox already shows this state. When retCode is nonzero, only a toast is
                    // shown.
                    data.isShow = isShow
                    EventBus.getDefault()
                            .post(MessageEvent(21))
                } else if (retCode != 0) {
                    handler.post {
                        context.toastOptionalMessage(msg ?: "")
                    }
                }
            }
        }).groupShow(data.id, isShow)
    }

    /**
     * Opens the helper's name-input dialog, prefilled with the current name, and keeps its
     * `second` element as the dialog. The Boolean from `onAction` goes back to the helper. On the
     * positive button it is whatever `submitRename` returns. On any other button the dialog is
     * dismissed here and true is returned.
     */
    private fun rename(data: NewOptionalGroup) {
        //不能修改默认分组名
        if (data.isDefault == 1) {
            return
        }

        val title: String = UIUtils.getString(context, R.string.optional_group_rename_title)
        mRenameGroupDialog =
            NewOptionalPresenter.helper.showCreateGroupDialog(
                context,
                title,
                data.name,
                object : IReactCallback<String> {
                    override fun onAction(
                        newName: String?,
                        dcode: Int,
                        msg: String
                    ): Boolean {
                        //提交修改
                        return if (dcode == DialogInterface.BUTTON_POSITIVE)
                            // The lambda writes the name confirmed by the server into `data.name`.
                            // It runs only from a successful `onModifyGroup`.
                            submitRename(
                                data.id,
                                data.name ?: "",
                                newName ?: ""
                            ) { groupName ->
                                data.name =
                                    groupName
                            } else {
                            mRenameGroupDialog?.dismiss()
                            mRenameGroupDialog = null
                            true
                        }
                    }
                })
                .second as AlertDialog
    }

    /**
     * Checks the new name in this order: empty gives a toast and false; unchanged gives true;
     * already used gives a toast and false; anything else sends the request. True is returned as
     * soon as the request is sent, before any reply. Example: old "Tech", new "Tech" returns true
     * without sending a request and without dismissing the dialog.
     */
    private fun submitRename(
        currentGroupId: Int,
        oldName: String,
        newName: String,
        result: (String) -> Unit
    ): Boolean {
        //输入合法性效验
        if (TextUtils.isEmpty(newName)) {
            CommonUtils.toast(
                context,
                context.getString(R.string.optional_group_new_input_empty)
            )
            return false
        }
        // This runs before `isGroupExist`, so keeping the current name is never checked against
        // the existing names.
        if (oldName == newName) {
            return true
        }

        //该组名已经存在
        if (NewOptionalPresenter.helper.isGroupExist(newName)) {
            CommonUtils.toast(context, context.getString(R.string.optional_group_name_exist))
            return false
        }

        //确认修改
        val sessionCode = AppManager.getSelfSessionCode(context)
        val presenter = NewOptionalPresenter(sessionCode, object : SimpleNewOptionalContract() {
            override fun onModifyGroup(
                groupId: Int,
                newGroupName: String,
                retCode: Int,
                msg: String?
            ) {
                // Success needs both retCode 0 and a matching group id. The name passed on is
                // `newGroupName` from the reply, not the text typed in.
                if (retCode == 0 && currentGroupId == groupId) {
                    result(newGroupName)
                    handler.post {
                        notifyDataSetChanged()
                        EventBus.getDefault()
                            .post(MessageEvent(21))
                        context.toastOptionalMessage(msg ?: "")
                        // The dialog is closed only here on success, inside the posted block.
                        // After a failure it stays open so the name can be edited again.
                        mRenameGroupDialog?.dismiss()
                        mRenameGroupDialog = null
                    }
                    return
                }
                if (retCode != 0) {
                    handler.post {
                        context.toastOptionalMessage(msg ?: "")
                    }
                }
            }
        })
        presenter.renameGroup(currentGroupId, newName)
        return true
    }

    //拖拽排序后重新排序
    fun move(from: Int, to: Int) {
        val data = list[from]
        list.remove(data)
        list.add(to, data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * The id is the position, so it changes whenever `move` reorders the rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getViewImpl(list[position], convertView, parent)
    }

    //添加数据
    fun addItem(newItem: NewOptionalGroup) {
        list.add(newItem)
        notifyDataSetChanged()
    }

    //更新数据
    fun updateList(newList: List<NewOptionalGroup>) {
        // An empty list is replaced by a new ArrayList, so the adapter stops sharing the list it
        // was given. A non-empty list is the same object, cleared and refilled in place.
        if (list.isEmpty()) {
            list = ArrayList()
        }

        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    fun getViewImpl(
        data: NewOptionalGroup,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled row reuses the holder from its tag. A null `convertView` inflates a new row
        // without attaching it to `parent`.
        var view: View? = convertView
        var holder: EditGroupVH
        if (view == null) {
            val root =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_optional_group_edit_list, parent, false)
            holder = EditGroupVH(root)
            root.tag = holder
            view = root
        } else {
            holder = view.tag as EditGroupVH
        }
        // Only names of default groups pass through the language formatter. Custom names are shown
        // exactly as stored.
        val name = if(data.isDefault == 1)
            ThemeUtil.getLanguageTransfer(context).formatValue(data.name) else data.name
        holder.nameView.text = name
        // Listeners are set again on every bind, so a recycled row acts on the item it now shows
        // and not on an earlier one.
        holder.deleteView.setOnClickListener {
            delete(data)
        }
        holder.renameView.setOnClickListener {
            rename(data)
        }

        val colorDefaultBack =
            UIUtils.getColorByAttr(context, R.attr.optional_group_label_default_back)
        val colorCustomerBack =
            UIUtils.getColorByAttr(context, R.attr.optional_group_label_customer_back)
        // Every visibility is set in both branches, because a recycled row may still carry the
        // other branch's state.
        if (data.isDefault == 1) {
            holder.showDefaultView.visibility = View.VISIBLE
            holder.deleteDefaultView.visibility = View.VISIBLE
            holder.renameDefaultView.visibility = View.VISIBLE
            holder.dragDefaultView.visibility = View.VISIBLE

            holder.ivDeleteDefaultView.visibility = View.GONE
            holder.ivRenameDefaultView.visibility = View.GONE

            holder.qsFlickerCbView.visibility = View.GONE
            holder.dragViewIv.visibility = View.GONE

            holder.labelView.text = context.getString(R.string.optional_default)
            holder.labelView.setBackgroundColor(colorDefaultBack)

            // A virtual default group keeps the text hints for delete, rename and drag. Its "show"
            // hint is swapped for the working checkbox.
            if (data.isVirtual()) {
                holder.showDefaultView.visibility = View.GONE
                holder.qsFlickerCbView.visibility = View.VISIBLE
                holder.qsFlickerCbView.isChecked = data.isShow
            }
        } else {
            holder.showDefaultView.visibility = View.GONE
            holder.deleteDefaultView.visibility = View.GONE
            holder.renameDefaultView.visibility = View.GONE
            holder.dragDefaultView.visibility = View.GONE

            holder.ivDeleteDefaultView.visibility = View.VISIBLE
            holder.ivRenameDefaultView.visibility = View.VISIBLE

            holder.qsFlickerCbView.visibility = View.VISIBLE
            holder.dragViewIv.visibility = View.VISIBLE
            holder.qsFlickerCbView.isChecked = data.isShow

            // A non-default group with editEnabled == 0 still gets the default label and colour.
            // Only a nonzero value shows the custom label.
            if (data.editEnabled != 0) {
                holder.labelView.text = context.getString(R.string.optional_customer)
                holder.labelView.setBackgroundColor(colorCustomerBack)
            } else {
                holder.labelView.text = context.getString(R.string.optional_default)
                holder.labelView.setBackgroundColor(colorDefaultBack)
            }
        }

        // The listener is set even on rows where the checkbox is hidden. It only fires for rows
        // where the checkbox is visible.
        holder.qsFlickerCbView.setOnClickListener {
            doGroupShowClicked(holder.qsFlickerCbView, data)
        }

        return view
    }
}
