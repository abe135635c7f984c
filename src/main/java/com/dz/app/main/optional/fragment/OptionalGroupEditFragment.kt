/*
 * Shows the group editor: a drag-sortable list of editable groups under a fixed header of the
 * default all-group and the virtual groups, plus a dialog for creating groups. Group data comes
 * from the shared NewOptionalPresenter.helper, and the header and editable lists are rebuilt from
 * it on every access. A drop reorders the adapter, broadcasts the shifted positions, moves the
 * group in the helper and sends the full id order to the presenter. A confirmed dialog name goes
 * to the presenter, whose onAddGroup callback appends the group and closes the dialog. initLayout
 * must run first, since the header, drop listener and onFragmentShown all dereference the adapter
 * it creates.
 */
package com.dz.app.main.optional.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.optional.adapter.EditGroupAdapter
import com.dz.app.main.optional.entity.AddGroupResult
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.manager.AppManager
import com.dz.common.AppUtil
import com.dz.common.toastOptionalMessage
import com.velvono.app.MessageEvent
import com.velvono.common.IReactCallback
import com.velvono.util.UIUtils
import com.velvono.widget.drag.DragSortListView
import org.greenrobot.eventbus.EventBus

class OptionalGroupEditFragment : BaseFragment() {

    private var dragSortListView: DragSortListView? = null
    private var dragSortAdapter: EditGroupAdapter? = null

    private var optionalPresenter: NewOptionalPresenter? = null


    /**
     * Positions are indices in the helper's full group list, header groups included, so other
     * components can repeat the same move.
     */
    private fun doUpdateOtherComponent(from: Int, to: Int) {
        val intent = Intent("action.MOVE_OPTIONAL_GROUP")
        intent.putExtra("from", from)
        intent.putExtra("to", to)

        AppUtil.sendLocalBroadcast(context, intent)
    }

    /**
     * Skips groups whose editEnabled is 0 and every virtual group, so only groups the user may
     * drag reach the adapter. Each read builds a new list.
     */
    private val editableGroupList: MutableList<NewOptionalGroup>
        get() {
            val list = ArrayList<NewOptionalGroup>()
            for (group in NewOptionalPresenter.helper.allGroup) {
                if (group.editEnabled == 0 || group.isVirtual()) continue
                list.add(group)
            }
            return list
        }

    /**
     * Puts the default all-group first, when its id is not -1 and the helper resolves it, and then
     * the virtual groups in helper order.
     */
    private val headerGroupList: List<NewOptionalGroup>
        get() {
            val list = ArrayList<NewOptionalGroup>()
            val defaultAllGroupId = NewOptionalPresenter.helper.findDefaultAllGroupId()
            if (defaultAllGroupId != -1) {
                val allGroup = NewOptionalPresenter.helper.getGroupById(defaultAllGroupId)
                if (allGroup != null) list.add(allGroup)
            }

            for (group in NewOptionalPresenter.helper.allGroup) {
                if (group.isVirtual()) list.add(group)
            }
            return list
        }

    override fun getLayoutResource(): Int = R.layout.fragment_optional_group_edit

    override fun initData() {
    }
    /**
     * Rows come from the adapter's own row builder, so the adapter must exist before this runs.
     * The height is fixed at 50dp per row, so three groups give 150dp converted to pixels.
     */
    private fun getHeaderView(): View {
        val groups = headerGroupList
        val rows = groups.size
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.height = UIUtils.dp2px(context, 50f) * rows
        parent.layoutParams = lp
        var i = 0
        for (group in groups) {
            val itemView = dragSortAdapter!!.getViewImpl(group, null, parent)
            val vh = itemView.tag as? EditGroupAdapter.EditGroupVH?
            if (vh != null && i == 0) {
                vh.nameView.setTextColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_group_all_text))
            }
            parent.addView(itemView)
            i++
        }
        return parent
    }

    override fun initLayout(rootView: View?) {
        if (rootView == null) return

        val groupNameView: TextView = rootView.findViewById(R.id.optional_list_top_title_id)
        val groupMoveView: TextView = rootView.findViewById(R.id.optional_list_top_totop_id)
        val groupDeleteView: TextView = rootView.findViewById(R.id.optional_list_top_delete_id)
        val newGroupView: TextView = rootView.findViewById(R.id.oge_new_group_id)

        groupMoveView.setText(R.string.optional_rename)
        groupDeleteView.setText(R.string.optional_delete)

        groupNameView.setText(R.string.optional_group_name)

        newGroupView.setOnClickListener { newGroup() }

        dragSortListView = rootView.findViewById(R.id.oge_list_view_id)

        // Callback bodies run their UI work inside post.
        optionalPresenter = NewOptionalPresenter(AppManager.getSelfSessionCode(context), object : SimpleNewOptionalContract() {
            override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                post {
                    // Success needs both a zero code and a result; the toast below shows in either
                    // case, with an empty text when the message is null.
                    if (result != null && code == 0) {
                        EventBus.getDefault().post(MessageEvent(21))
                        val newGroup = NewOptionalPresenter.helper.createNewOptionalGroup(groupName, result)

                        dragSortAdapter!!.addItem(newGroup)

                        mCreateGroupDialog?.dismiss()
                        mCreateGroupDialog = null

                        // The header view takes list position 0, so with n adapter items the last
                        // one sits at position n, which equals the adapter count.
                        dragSortListView!!.post { dragSortListView!!.smoothScrollToPosition(dragSortAdapter!!.count) }
                    }
                    context.toastOptionalMessage(message ?: "")
                }
            }

            // Rename and delete report only failures; a zero code does nothing here.
            override fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?) {
                if (code != 0) {
                    post {
                        context.toastOptionalMessage(message ?: "")
                    }
                }
            }

            override fun onDeleteGroup(groupId: Int, code: Int, message: String?) {
                if (code != 0) {
                    post {
                        context.toastOptionalMessage(message ?: "")
                    }
                }
            }

            override fun onSortGroup(code: Int, message: String?) {
                if (code != 0) {
                    post {
                        context.toastOptionalMessage(message ?: "")
                    }
                } else {
                    // Only a successful sort posts MessageEvent(21), the same event a successful
                    // add posts.
                    EventBus.getDefault().post(MessageEvent(21))
                }
            }
        })

        dragSortAdapter = EditGroupAdapter(context, Handler(Looper.getMainLooper()), editableGroupList)

        dragSortListView!!.setAdapter(dragSortAdapter)
        // The header is a single view holding all header rows, so it shifts list positions by one.
        // Group indices, however, shift by the number of header groups.
        dragSortListView!!.addHeaderView(getHeaderView())

        // from and to are adapter positions, which leave out the header rows.
        dragSortListView!!.setDropListener { from, to ->
            dragSortAdapter!!.move(from, to)

            val allHeaderGroups = headerGroupList
            val allGroups = dragSortAdapter!!.list

            // The order string joins header ids, then adapter ids, with commas; header ids 1,2 and
            // adapter ids 5,7 give "1,2,5,7".
            val innerSort = StringBuilder()
            var index = 0
            for (group in allHeaderGroups) {
                innerSort.append(group.id)
                if (index != allHeaderGroups.size - 1) innerSort.append(",")
                index++
            }

            // Adds the comma between the two runs only when adapter ids follow.
            if (!allGroups.isEmpty()) innerSort.append(",")

            index = 0
            for (group in allGroups) {
                innerSort.append(group.id.toString())
                if (index != allGroups.size - 1) innerSort.append(",")
                index++
            }

            // Adapter positions don't count the header groups, shift them to full-list positions
            val governmentFrom = from + allHeaderGroups.size
            // With two header groups, a drag from 0 to 3 becomes a move from 2 to 5.
            val governmentTo = to + allHeaderGroups.size
            // Broadcasts the move and updates the shared helper before the sort request goes out,
            // so neither waits for the server's reply.
            doUpdateOtherComponent(governmentFrom, governmentTo)
            NewOptionalPresenter.helper.moveGroup(governmentFrom, governmentTo)
            optionalPresenter!!.moveGroup(innerSort.toString())
        }

    }

    /**
     * Holds the open create dialog so onAddGroup and the cancel path can close it. It is null when
     * no dialog is open.
     */
    private var mCreateGroupDialog: AlertDialog? = null

    /**
     * Type -1 is the confirm action. An empty or already existing name shows a toast and returns
     * false; false is returned only on those errors.
     */
    private fun newGroup() {
        val title = UIUtils.getString(context, R.string.optional_group_create)
        // Keeps the second component of the helper's result, cast to AlertDialog, as the dialog to
        // dismiss later.
        mCreateGroupDialog = NewOptionalPresenter.helper.showCreateGroupDialog(context, title,
                "", object : IReactCallback<String> {
            // Set once an add request has been sent, so closing the dialog afterwards does not
            // clear the handler.
            private var sent = false
            override fun onAction(name: String?, type: Int, mse: String): Boolean {
                if (type == -1) {
                    if (!TextUtils.isEmpty(name)) {
                        if (!NewOptionalPresenter.helper.isGroupExist(name ?: "")) {
                            optionalPresenter!!.addGroup(name ?: "")
                            sent = true
                        } else {
                            toast(R.string.optional_group_name_exist)
                            return false
                        }
                    } else {
                        toast(R.string.optional_group_new_input_empty)
                        return false
                    }
                } else {
                    mCreateGroupDialog?.dismiss()
                    mCreateGroupDialog = null
                    // Cancelling drops every pending callback and message on handler; the dismissal
                    // (-3) that follows a confirm drops nothing, as the answer may already be posted.
                    if (!sent) handler.removeCallbacksAndMessages(null)
                }
                return true
            }
        }).second as AlertDialog?

    }

    /**
     * On the first show, the adapter reloads only when the editable group count differs from its
     * item count. The same count with different groups keeps the old list.
     */
    override fun onFragmentShown(isFirst: Boolean) {
        super.onFragmentShown(isFirst)
        if (isFirst && isAdded) {
            val groups = editableGroupList
            if (groups.size != dragSortAdapter!!.count) {
                dragSortAdapter!!.updateList(groups)
            }

        }
    }
}
