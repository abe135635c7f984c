/*
 * Hosts an OptionalListFragment child and shows a login tip plus add and edit controls around it.
 * initLayout adds the child, wires its scroll-bottom listener and registers a "login.success"
 * local receiver, which onDestroyView releases. Callers feed data through showOptionalList,
 * showEmptyOptional or showErrorOptional. These record the groupId that the add and edit buttons
 * and getGroupId use. They also post lists to the child and to a parent implementing
 * OnStateCallback. Hide and show events are relayed to the child, and showing also rechecks login
 * state.
 */
package com.dz.app.main.optional.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.optional.activity.OptionalEditActivity
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.main.search.GlobalSearchActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.LoginEnterWay
import com.dz.common.AccountUtil
import com.velvono.common.BroadcastRegister
import com.velvono.util.DelayInterval
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView

class OptionalContentFragment : BaseFragment(), OptionalContract.GetGroupIdCallback {

    private var broadcastRegister: BroadcastRegister? = null

    private var mListFragment: OptionalListFragment? = null

    /**
     * Stays -1 until a non-empty showOptionalList call or showEmptyOptional sets it.
     */
    private var groupId = -1

    private val mLoginInterval = DelayInterval(1000)

    override fun getLayoutResource() = R.layout.dz_fragment_optional_content

    override fun isNeedEventBus() = true

    override fun initData() {
        getView()?.findViewById<TextView>(R.id.optionalLoginRightNowId)?.setOnClickListener {
            // The login page opens only when mLoginInterval.beyond() returns true.
            if (mLoginInterval.beyond()) {
                AppManager.toUniformLoginPage(context, LoginEnterWay.VISITOR_TO_SERVICE.type)
            }
        }
        getView()?.findViewById<TextView>(R.id.optionalAdditionId)?.setOnClickListener {
            // groupId is read at click time, so this and the edit button use the latest value set
            // by the show methods.
            GlobalSearchActivity.start(context, groupId)
        }
        getView()?.findViewById<TextView>(R.id.optional_edit_id)?.setOnClickListener {

            myActivity?.let { it1 ->
                OptionalEditActivity.start(it1, groupId)
            }
        }
    }

    override fun initLayout(rootView: View?) {
        mListFragment = OptionalListFragment()

        // mListFragment must be assigned before this add, since later calls reach the child
        // through it.
        childFragmentManager.beginTransaction().add(R.id.optionalStockListLayoutId, mListFragment!!)
            .commitAllowingStateLoss()
        // The host activity is used when it implements OnScrollBottomListener; otherwise the
        // parent fragment is cast, giving null if it does not implement it.
        if (activity is NewNestedScrollView.OnScrollBottomListener) {
            mListFragment!!.setOnScrollBottomListener(activity as? NewNestedScrollView.OnScrollBottomListener)
        } else {
            mListFragment!!.setOnScrollBottomListener(parentFragment as? NewNestedScrollView.OnScrollBottomListener)
        }
        checkLoginState()

        // Each login.success local broadcast reruns checkLoginState, so the tip hides once the
        // user is no longer a guest.
        broadcastRegister = BroadcastRegister.registerLocal(context, { context, intent -> checkLoginState() }, "login.success"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        broadcastRegister?.unregisterLocal()
    }

    override fun onFragmentHidden(isFirstExecute: Boolean) {
        super.onFragmentHidden(isFirstExecute)
        mListFragment?.onFragmentHidden()
    }

    override fun onFragmentShown(isFirstExecute: Boolean) {
        super.onFragmentShown(isFirstExecute)
        mListFragment?.onFragmentShown()
        // Rechecking on show makes the tip reflect any login that happened while the fragment was
        // hidden.
        checkLoginState()
    }


    override fun getGroupId(): Int {
        return groupId
    }

    val listFragment: OptionalListFragment?
        get() = mListFragment

    private fun checkLoginState() {
        val isGuest = AccountUtil.isGuest(context)
        view?.findViewById<ConstraintLayout>(R.id.optionalLoginTipLayoutId)?.visibility = if (isGuest) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun getHeaderLayout(): LinearLayout? = mListFragment?.getHeaderTabLayout()


    fun getTitleHeight(): Int = UIUtils.dp2px(
        context, 40F
    )


    /**
     * A null or empty list leaves groupId and the child unchanged. The bottom controls are still
     * updated. A non-empty list sets groupId and is copied into a new list before posting.
     */
    fun showOptionalList(groupId: Int, loadList: List<OptionalBean>?) {
        if (loadList != null && loadList.isNotEmpty()) {
            this.groupId = groupId


            val objects: MutableList<OptionalBean> =
                ArrayList()
            objects.addAll(loadList)
            showOptionalList(objects, true)
        }

        updateBottomLayout()
    }

    /**
     * Runs on the handler, so the child update and parent callback happen later. updateAll reaches
     * the child as the string "true" or "false".
     */
    private fun showOptionalList(newList: List<OptionalBean>, updateAll: Boolean = true) {
        handler.post {
            mListFragment?.onUpdateDataList(newList, 0, "" + updateAll)

            // Only a parent implementing OnStateCallback is told about the list, together with the
            // current groupId.
            if (parentFragment is OptionalContract.OnStateCallback) {
                (parentFragment as OptionalContract.OnStateCallback).handlerOptionalStockList(newList, groupId)
            }
        }
    }

    /**
     * Does the same guest check as checkLoginState inside post, and also makes the add and edit
     * buttons visible.
     */
    private fun updateBottomLayout() {
        post {
            view?.findViewById<ConstraintLayout>(R.id.optionalLoginTipLayoutId)?.visibility = if (AccountUtil.isGuest(
                    context
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            view?.findViewById<TextView>(R.id.optionalAdditionId)?.visibility = View.VISIBLE

            view?.findViewById<TextView>(R.id.optional_edit_id)?.visibility = View.VISIBLE
        }
    }

    /**
     * The groupId is stored even for an empty group, so the add and edit buttons target it.
     */
    fun showEmptyOptional(groupId: Int) {
        this.groupId = groupId
        mListFragment?.onUpdateEmptyList("")
        updateBottomLayout()
    }

    fun showErrorOptional(groupId: Int) {
        // An error is shown exactly like an empty group.
        showEmptyOptional(groupId)
    }
}
