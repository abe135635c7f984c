/*
 * Lets the user edit the entries of one group at a time. The group tabs come from the presenter or
 * the helper's cached groups, and tapping a tab loads that group's rows into the shared stockList
 * that the list adapter draws. From there the user can tick rows, select all, delete the ticked
 * rows, move them to another group, pin a row to the top or drag rows into a new order. Each of
 * these edits changes stockList first or in the same step, then calls the presenter. The reply
 * callbacks check or set mGroupId so that rows from another group are not shown.
 */
package com.dz.app.main.optional.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.optional.entity.AddOptionalParam
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.main.optional.presenter.IViewContract
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.helper
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AppUtil
import com.dz.common.toastOptionalMessage
import com.velvono.app.MessageEvent
import com.velvono.common.BroadcastRegister
import com.velvono.common.KeyMark
import com.velvono.quote.entity.ViewItem
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView
import com.velvono.widget.ScrollTabView
import com.velvono.widget.drag.DragSortListView
import java.util.LinkedList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view (IViewContract) and state callback. Every list change goes through
 * stockList followed by a notify on mStockEditAdapter, because the adapter reads that same list
 * object.
 */
class OptionalListEditFragment : BaseFragment(), OptionalContract.OnStateCallback, IViewContract {

    private var mOptionalBroadcastRegister: BroadcastRegister? = null
    private var mStockEditAdapter: StockEditAdapter? = null
    private var mLivOptional: DragSortListView? = null
    private var mChbCheckAll: CheckBox? = null
    private var mTxtDelete: TextView? = null


    private var mOptionalScrollTabView: ScrollTabView? = null

    /**
     * Id of the group whose rows are shown. It is set before each load request and compared in
     * showOptionalList, so replies for any other group are dropped.
     */
    private var mGroupId = 0
    /**
     * Launch action from the bundle. The value "select_all" makes the first non-empty load arrive
     * with every row ticked; after that load it is cleared.
     */
    private var mAction: String? = null
    private var mPresenter: NewOptionalPresenter? = null
    /**
     * The one backing list for the adapter. It is only changed in posted or UI-thread code, and
     * every change is followed by notifyDataSetChanged.
     */
    private var stockList = LinkedList<OptionalBean>()
    private var mChooseAllView: View? = null
    private var mRelativeLayout: RelativeLayout? = null
    private var mRootView: View? = null
    private var mModifyGroupView: View? = null

    private var mNoDataView: View? = null
    private var isMove = false

    /**
     * 只保留 id > 0 的分组
     *
     * @param list
     */
    private fun checkGroupList(list: List<NewOptionalGroup>): List<NewOptionalGroup> {
        val groupList = ArrayList<NewOptionalGroup>()
        for (i in list.indices) {
            val group = list[i]
            // Ids of zero or below are dropped. For example, ids [-6, 0, 3, 7] become [3, 7], so
            // only those two become tabs.
            if (group.id > 0) {
                groupList.add(group)
            }
        }
        return groupList
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_optional_list_edit
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun initLayout(view: View?) {
        if (view == null) {
            return
        }

        mLivOptional = view.findViewById(R.id.liv_optional)

        mChbCheckAll = view.findViewById(R.id.chk_check_all)
        mChooseAllView = view.findViewById(R.id.choose_all_id)
        mTxtDelete = view.findViewById(R.id.txt_delete)
        mRelativeLayout = view.findViewById(R.id.optional_list_bottom_layout_id)
        mRootView = view.findViewById(R.id.optional_root_layout_id)

        mModifyGroupView = view.findViewById(R.id.modify_group_id)

        mOptionalScrollTabView = view.findViewById(R.id.optionalScrollTabViewId)
        mNoDataView = view.findViewById(R.id.liv_no_data_id)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent?) {
        val eventType = event?.type
        if (eventType != null && eventType == 21) {
            mPresenter?.queryGroup()
        }
    }

    override fun initData() {
        initialize()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the local broadcast receiver that initialize registered, so it does not outlive
        // the view.
        mOptionalBroadcastRegister?.unregisterLocal()
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing bundle or missing "arg" gives 0, and negative ids are clamped to 0. Because no
        // tab has id 0, the title builder then falls back to the first group.
        var groupId: Int = bundle?.getInt("arg") ?: 0
        mAction = bundle?.getString("action")
        if (groupId < 0)
            groupId = 0
        mGroupId = groupId;
    }

    // 处理顶部显示的自选标题
    private fun handlerOptionalGroupTitleImpl(groupList: List<NewOptionalGroup>?) {
        // An empty or null group list leaves the tabs and rows unchanged.
        if (!groupList.isNullOrEmpty()) {
            if (isInitDone) {
                val groupsTitles = ArrayList<ViewItem>();
                var dftIndex = 0;
                // dftIndex ends as the index of the last group whose id equals mGroupId, or 0 if
                // none match. With groups [3, 7, 9] and mGroupId 7, it is 1.
                for ((i, group) in groupList.withIndex()) {
                    if (group.id == mGroupId) {
                        dftIndex = i;
                    }
                    var name = "";
                    if (!TextUtils.isEmpty(group.name)) {
                        name = group.name!!;
                    }
                    groupsTitles.add(ViewItem.createItem(name, group.id.toString(), false))
                }
                mOptionalScrollTabView?.addTabs(groupsTitles) { _, item, position ->
                    onGroupClicked(item.name, item.intId, position);
                }
                mOptionalScrollTabView?.setCurrentItem(dftIndex);
                // mGroupId is reset from the chosen tab so it always names a real group before
                // onGroupClicked sends the load request.
                mGroupId = groupList.get(dftIndex).id;
                onGroupClicked(groupList.get(dftIndex).name ?: "", groupList.get(dftIndex).id, dftIndex);
            } else {
                // Until the base fragment reports init done, the build is tried again every 500
                // ms.
                post(Runnable {
                    handlerOptionalGroupTitle(groupList)
                }, 500L)
            }
        }
    }

    override fun handlerOptionalGroup(list: List<NewOptionalGroup>) {
        // Same wait as the title builder, but polled every 200 ms. Group replies that arrive
        // before the views are ready are held back this way and not lost.
        if (isInitDone) {
            handlerOptionalGroupTitle(list)
            LogUtils.DEBUG.d("自选", "分组数：" + list.size)
        } else {
            post(Runnable {
                handlerOptionalGroup(list)
            }, 200L)
        }
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed: the host activity gets RESULT_OK and finishes. Any other key returns
        // false so the caller can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultFor()
            return true;
        }
        return false;
    }

    private fun initListeners() {
        mOptionalScrollTabView?.setOnItemSelectedListener { _, item, position ->
            onGroupClicked(item.name, item.intId, position);
        }

        // The wider "choose all" area has no checkbox behaviour of its own, so it flips the
        // checkbox by hand before applying the new state to every row.
        mChooseAllView!!.setOnClickListener {
            var isChecked = mChbCheckAll!!.isChecked
            mChbCheckAll!!.isChecked = !isChecked
            selectAll(mChbCheckAll!!.isChecked)
            onItemSelected(stockList)

        }
        // A click on the checkbox itself arrives after the box has toggled, so its current state
        // is the wanted one.
        mChbCheckAll!!.setOnClickListener {
            selectAll(mChbCheckAll!!.isChecked)
            onItemSelected(stockList)
        }

        // A drop from the drag handle reorders the local list and sends the new order to the
        // presenter.
        mLivOptional!!.setDropListener(DragSortListView.DropListener { from, to ->
            moveElement(from, to)
        })

        mModifyGroupView!!.setOnClickListener {
            val selectList = getSelectedStockList()
            if (selectList.isNotEmpty()) {
                // A default group id of -1 means none was found. The dialog then preselects the
                // current group; otherwise it preselects the default group.
                val defaultGroupId = helper.findDefaultGroupId()
                val moveParams = helper.getStocks(mGroupId, selectList)
                helper.modifyOptionalDialog(context, defaultGroupId, mGroupId,
                    if (defaultGroupId == -1) intArrayOf(mGroupId) else intArrayOf(defaultGroupId),
                    moveParams, object : SimpleNewOptionalContract() {
                        override fun onMoveStock(
                            groupId: Int,
                            newGroupIds: IntArray,
                            stocks: List<AddOptionalParam>,
                            code: Int,
                            message: String?
                        ) {
                            if (code == 0) {
                                // Moved rows stay in this list (isMovingStocks = true); only their
                                // ticks are cleared. The label refresh below is queued after that
                                // posted update.
                                deleteLocaleList(groupId, stocks, true)
                                post(Runnable {
                                    onItemSelected(getSelectedStockList())
                                })
                            }
                        }
                    });
            } else {
                // Nothing is ticked, so only a hint toast appears.
                CommonUtils.showToast(context, getString(R.string.no_any_options))
            }
        }

        mTxtDelete!!.setOnClickListener {
            deleteConfirm();
        }

    }


    private fun initialize() {
        mPresenter = NewOptionalPresenter(AppManager.getSelfSessionCode(context),
            object : SimpleNewOptionalContract() {
                override fun onDeleteStock(
                    groupId: Int,
                    list: List<SimpleStock>,
                    code: Int,
                    message: String?
                ) {
                    // Rows are removed locally only when the server returns code 0. The message
                    // toast is shown whatever the code.
                    if (code == 0) {
                        deleteLocaleList(groupId, list, false)
                        post(Runnable {
                            onItemSelected(getSelectedStockList())
                        })
                    }
                    context.toastOptionalMessage(message?:"")
                }


                override fun onQueryGroup(list: List<NewOptionalGroup>, code: Int, message: String?) {
                    if (code == 0) {
                        // Groups with ids of zero or below are filtered out here too, before any
                        // tab is built.
                        val groupList = checkGroupList(list)
                        doCreateOptionalGroupTitle(groupList)
                    } else {
                        // On a failed group query the hook is empty. The toast puts the "optional"
                        // label before the server message.
                        handlerEmptyOptional()
                        CommonUtils.ignoreToast(
                            context,
                            UIUtils.getString(context, R.string.optional) + ":" + message
                        )
                    }
                }
            })
        // The adapter gets the same list object, not a copy. Later clear, add and remove calls on
        // stockList are what it draws.
        mStockEditAdapter = StockEditAdapter(context, stockList)
        mLivOptional!!.setAdapter(mStockEditAdapter)
        mOptionalBroadcastRegister = BroadcastRegister.registerLocal(context, { context, intent ->
            val defaultGroupId = helper.findDefaultGroupId()
            val groupId = intent.getIntExtra("arg", -1)
            // The broadcast matters only if the deleted group is the one shown and a default group
            // exists. The rows then switch to the default group. The tab strip is not rebuilt
            // here.
            if (defaultGroupId != -1 && groupId == mGroupId) {
                mGroupId = defaultGroupId
                mPresenter!!.requestSymbolListByGroupId(context, mGroupId, this@OptionalListEditFragment)
            }
        }, "action.DELETE_OPTIONAL_GROUP");

        val groupList = helper.allGroup
        // With no cached groups the list comes from a query; otherwise the cached groups are
        // filtered and turned into tabs.
        if (groupList.isEmpty()) {
            mPresenter?.queryGroup()
        } else {
            ThreadUtils.doSync {
                doCreateOptionalGroupTitle(checkGroupList(groupList))
            }
        }

    }

    private fun onItemSelected(optionals: List<OptionalBean>?) {
        var delStr = getString(R.string.delete);
        // Counts the ticked rows. With 5 rows and 5 ticked, the label becomes "delete(5)" and
        // check-all is checked; with 3 ticked it shows "(3)" and check-all is cleared.
        if (optionals != null && !optionals.isEmpty()) {
            val optionalSize = optionals.size;
            var selectedCount = 0;
            for (optional in optionals) {
                if (optional.isSelected) {
                    selectedCount++;
                }
            }
            val count = selectedCount;
            post(Runnable {
                if (count > 0) {
                    mTxtDelete!!.text = "$delStr($count)"
                    mChbCheckAll!!.isChecked = (optionalSize == count);
                } else {
                    mTxtDelete!!.text = delStr;
                    mChbCheckAll!!.isChecked = false;
                }
            })
        } else {
            // An empty or null list resets the label and check-all at once, without posting.
            mTxtDelete!!.text = delStr;
            mChbCheckAll?.isChecked = false;
        }
    }

    override fun handlerEmptyOptional() {

    }


    private fun onGroupClicked(title: String?, groupId: Int, position: Int) {
        // mGroupId changes before the request is sent, so a late reply for the previous group
        // fails the check in showOptionalList.
        mGroupId = groupId;
        onItemSelected(emptyList<OptionalBean>());
        when (groupId) {
            -6 -> {
                // Group -6 is loaded by market instead, with the single market value "ALL".
                mPresenter?.requestSymbolListByBigMarkets(
                    -6,
                    arrayOf<String>("ALL"),
                    this@OptionalListEditFragment
                )
            }
            else -> {
                // Other ids from 1 up load by group. Id 0 and negatives other than -6 send no
                // request and leave the old rows on screen.
                if (groupId >= 1) {
                    requestSymbolListByGroupId(groupId)
                }
            }
        }
    }

    fun setTop(position: Int) {
        // The position comes from the adapter row. The presenter is asked to pin the row, and the
        // row moves locally to index 0 without waiting for a reply.
        val optionalBean = stockList[position]
        mPresenter?.topStocks(mGroupId, optionalBean.simpleStock)
        sortLocaleStocks(position, 0)
    }

    private fun deleteConfirm() {
        val list = getSelectedStockList()
        if (list.isEmpty()) {
            CommonUtils.showToast(context, getString(R.string.no_any_options))
            return
        }
        showDeleteDialog(list)
    }

    /**
     * Returns new beans that copy only marketId, name and code from each ticked row. Changing the
     * result does not touch stockList.
     */
    private fun getSelectedStockList(): List<OptionalBean> {
        val destList: MutableList<OptionalBean> = java.util.ArrayList()
        val size = stockList.size;
        for (i in 0 until size) {
            if (stockList[i].isSelected) {
                val bean = stockList.get(i)
                val destBean = OptionalBean()
                destBean.marketId = bean.marketId
                destBean.name = bean.name
                destBean.code = bean.code
                destList.add(destBean)
            }
        }
        return destList
    }

    /**
     * 删除自选
     *
     * @param listS
     */
    private fun deleteOptions(listS: List<OptionalBean>) {
        val list: MutableList<SimpleStock> = ArrayList()
        // Built from the copies made by getSelectedStockList. The deletion targets whichever group
        // is current when the dialog is confirmed.
        for (`object` in listS) {
            val simpleStock = `object`.simpleStock
            list.add(simpleStock)
        }
        mPresenter?.deleteStocks(mGroupId, list)
    }


    /**
     * 删除页面数据
     *
     * @param list
     */
    private fun deleteLocaleList(groupId: Int, list: List<KeyMark>, isMovingStocks: Boolean) {
        // Runs on the posted queue. Rows whose key has an entry in the map built from the list are
        // collected and unticked; a move keeps them, a delete removes them.
        post(Runnable {
            val destMap = TransferUtils.transferListToMap(list)
            val destList: MutableList<OptionalBean> = java.util.ArrayList() // 收集匹配的条目
            for (`object` in stockList) {
                if (destMap[`object`.key] != null) {
                    destList.add(`object`)
                    `object`.isSelected = false;
                }
            }
            if (!isMovingStocks) {
                stockList.removeAll(destList);
            }
            // The no-data view is only ever shown here, never hidden; showOptionalList hides it
            // when rows arrive.
            if (stockList.isEmpty()) {
                mNoDataView?.visibility = View.VISIBLE
            }
            mStockEditAdapter!!.notifyDataSetChanged()
        })
    }

    /**
     * 创建自选标题
     */
    private fun doCreateOptionalGroupTitle(list: List<NewOptionalGroup>) {
        // Goes through handlerOptionalGroup, which keeps posting again until the views are ready.
        post(Runnable {
            handlerOptionalGroup(list)
        })
    }

    /**
     * 处理顶部显示的自选标题
     */
    private fun handlerOptionalGroupTitle(groupList: List<NewOptionalGroup>) {
        handlerOptionalGroupTitleImpl(groupList)
    }

    private fun setResultFor() {
        myActivity?.setResult(Activity.RESULT_OK, Intent())
        myActivity?.finish()
    }


    /**
     * 刷新新页面
     */
    private fun refreshView() {
        post(Runnable {
            // The notify is skipped once the list view reference is gone.
            if (mLivOptional == null) return@Runnable
            mStockEditAdapter?.notifyDataSetChanged()
        })
    }

    // 查询并显示分组的代码列表
    private fun requestSymbolListByGroupId(groupId: Int) {
        mPresenter?.requestSymbolListByGroupId(context, groupId, this)
    }

    override fun handlerOptionalStockList(
        list: List<OptionalBean>,
        groupId: Int
    ) {
    }

    override fun showOptionalList(groupId: Int, list: List<OptionalBean>?) {
        requireActivity().runOnUiThread(Runnable {
            // A reply for a group other than the one now shown is ignored, so a slow response
            // cannot overwrite the list after the user switched tabs; an empty or null list clears
            // the old rows and shows the no-data view.
            if (mGroupId != groupId) {
                return@Runnable;
            }
            // Rows are ticked only if the launch action asked for it. mAction is cleared right
            // after, so a later tab switch loads rows unticked.
            if (list.isNullOrEmpty()) {
                stockList.clear()
                refreshView()
                mNoDataView?.visibility = View.VISIBLE
                return@Runnable;
            }
            val selectAll = "select_all".equals(mAction);
            stockList.clear();
            mAction = null; // 重置
            for (`object` in list) {
                `object`.isSelected = selectAll;
                stockList.add(`object`)
            }
            // The label is updated and check-all is forced on, because every row was just marked
            // selected.
            if (selectAll) {
                onItemSelected(stockList)
                mChbCheckAll!!.isChecked = (true);
            }
            refreshView()
            mNoDataView?.visibility = View.GONE
        })
    }

    // 清空列表并显示无数据视图
    override fun showEmptyOptional(groupId: Int) {
        // Unlike showOptionalList, this clears the rows without comparing groupId with mGroupId.
        requireActivity().runOnUiThread(Runnable {
            stockList.clear()
            refreshView()
            mNoDataView?.visibility = View.VISIBLE
        })
    }
    override fun showErrorOptional(groupId: Int) {
        requireActivity().runOnUiThread(Runnable {
            mNoDataView?.visibility = View.VISIBLE
        })
    }


    private fun selectAll(flag: Boolean) {
        // With an empty list nothing changes and no refresh is posted.
        if (stockList.size == 0) {
            return
        }
        val size = stockList.size
        for (i in 0 until size) {
            stockList[i].isSelected = flag
        }
        refreshView();
    }

    private fun moveElement(from: Int, to: Int) {
        // The local list is reordered first. The presenter then gets the full new order as stocks
        // plus the raw from/to indices.
        sortLocaleStocks(from, to)
        val list: MutableList<SimpleStock> = ArrayList()
        for (optionalBean in stockList) {
            list.add(optionalBean.simpleStock)
        }
        mPresenter?.sortStocks(mGroupId, list, from, to)
    }

    /**
     * 调整
     *
     * @param from
     * @param to
     */
    private fun sortLocaleStocks(from: Int, to: Int) {
        // Remove, then insert at the target index. For [A, B, C, D] with from = 3 and to = 1,
        // removing D gives [A, B, C], and inserting at 1 gives [A, D, B, C].
        val bean = stockList[from]
        stockList.removeAt(from)
        stockList.add(to, bean)
        mStockEditAdapter!!.notifyDataSetChanged()
        isMove = true
    }

    /**
     * A list adapter over the fragment's stockList that reuses row views through a ViewHolder
     * stored in the view tag.
     */
    private inner class StockEditAdapter(
        context: Context?,
        private val mStockList: List<OptionalBean>
    ) : BaseAdapter() {
        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val holder: ViewHolder
            val view: View
            // A fresh view is inflated and its children are looked up once. Recycled views get
            // their holder back from the tag.
            if (convertView == null) {
                view = mInflater.inflate(
                    R.layout.activity_optional_edit_list_item, parent,
                    false
                )
                holder = ViewHolder()
                holder.checkboxOperateData = view.findViewById(R.id.chb_stock_checked)
                holder.txtStockName = view.findViewById(R.id.stock_name)
                holder.txtStockCode = view.findViewById(R.id.stock_code)
                holder.imgSetTop = view.findViewById(R.id.img_set_top)
                holder.imgMove = view.findViewById(R.id.img_move)
                holder.imgSetTopLayout = view.findViewById(R.id.img_set_top_layout_id)
                holder.imgMoveLayout = view.findViewById(R.id.img_move_layout_id)
                holder.stockNameCodeLayout = view.findViewById(R.id.stock_name_code_layout_id)
                holder.markView = view.findViewById(R.id.stock_mark_id)
                holder.rootView = view.findViewById(R.id.optional_edit_list_item_root_layout_id)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            val bean = mStockList[position]
            holder.txtStockName?.text = if (TextUtils.isEmpty(
                    bean.name
                )
            ) "--" else bean.name
            var code = bean.code
            // For futures, a non-empty tradeCode replaces code.
            if (Stocks.isFutures(bean.marketId)) {
                // 期货且tradeCode不为空时，显示tradeCode
                if (!TextUtils.isEmpty(bean.tradeCode)) {
                    code = bean.tradeCode
                }
            }
            // 去掉代码中'.'及之后的部分
            if (!TextUtils.isEmpty(code)) {
                // Everything from the first '.' on is cut, so "600000.SH" is shown as "600000".
                // Codes without a dot are shown unchanged.
                if (code.contains(".")) {
                    code = code.substring(0, code.indexOf("."));
                }
            }
            holder.txtStockCode?.text = code
            // The old listener is removed before the checkbox is set. Otherwise a recycled row's
            // listener would write this bean's state into the bean it last showed.
            holder.checkboxOperateData?.setOnCheckedChangeListener(null)
            holder.checkboxOperateData?.isChecked = bean.isSelected
            holder.checkboxOperateData?.setOnCheckedChangeListener { compoundButton, isChecked ->
                bean.isSelected = isChecked
                onItemSelected(mStockList)
            }

            // The first row is already on top, so its pin button and pin area are disabled.
            holder.imgSetTop?.isEnabled = position != 0 // 置顶按钮显示
            holder.imgSetTopLayout?.isEnabled = position != 0 // 置顶按钮显示

            holder.imgSetTop?.setOnClickListener {
                setTop(position)
            }
            holder.imgSetTopLayout?.setOnClickListener {
                setTop(position)
            }
            // 添加标记
            val mark: String = Stocks.getMarkString(bean.marketId)
            // An empty mark string hides the badge, so a recycled row does not keep the previous
            // row's mark.
            if (mark.isNotEmpty()) {
                holder.markView?.visibility = View.VISIBLE
                holder.markView?.setText(mark)
                holder.markView?.setCardBackgroundColor(
                    Stocks.getMarkColorBy(
                        this@OptionalListEditFragment.context,
                        mark
                    )
                )
                AppUtil.setMarkLayoutWidthHeight(this@OptionalListEditFragment.context, holder.markView)
            } else {
                holder.markView?.visibility = View.GONE
            }

            // 点击名称区域切换选中状态
            holder.stockNameCodeLayout?.setOnClickListener {
                // Setting isChecked in code also fires the checkbox listener set above, which
                // updates the bean and the label too.
                val isChecked = holder.checkboxOperateData!!.isChecked
                holder.checkboxOperateData?.isChecked = !isChecked
                bean.isSelected = !isChecked
                onItemSelected(mStockList)
            }
            // set min height
            val scaleRatio = GlobalConfig.getFontScale(this@OptionalListEditFragment.context)
            // The base minimum height is scaled by the font scale. A 60 px dimen at scale 1.15
            // gives 69 px for both the row and the name area.
            val minHeight = UIUtils.getDimen(
                this@OptionalListEditFragment.context,
                R.dimen.optional_edit_list_min_height
            ) * scaleRatio.toFloat()
            holder.rootView?.minimumHeight = minHeight.toInt()
            holder.stockNameCodeLayout?.minimumHeight = minHeight.toInt()
            return view
        }

        override fun getItem(position: Int): OptionalBean {
            return mStockList[position]
        }

        override fun getItemId(position: Int): Long {
            // The row position serves as the item id, so ids change when rows are reordered.
            return position.toLong()
        }

        override fun getCount(): Int {
            return mStockList.size
        }

        /**
         * Holds the child views of one recycled row. Any of them may be null if the layout lacks
         * that id, which is why every use is null-safe.
         */
        inner class ViewHolder {
            var checkboxOperateData: CheckBox? = null // 多选按钮
            var txtStockName: TextView? = null // 名称
            var txtStockCode: TextView? = null // 代码
            var imgSetTop: ImageView? = null // 置顶
            var imgMove: ImageView? = null // 移动至
            var imgSetTopLayout: View? = null // 置顶
            var imgMoveLayout: View? = null // 移动至
            var stockNameCodeLayout: View? = null
            var markView: ItemCardView? = null
            var rootView: View? = null
        }
    }

    private fun showDeleteDialog(l: List<OptionalBean>) {
        val message = UIUtils.getString(context, R.string.want_delete)
        val negative = UIUtils.getString(context, R.string.btn_cancel)
        val positive = UIUtils.getString(context, R.string.btn_confirm)
        DialogManager.showTextConfirmDialog(
            context,
            message,
            "",
            negative,
            positive,
            true,
            { dialog, which, checked ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {}
                    DialogInterface.BUTTON_POSITIVE -> {
                        deleteOptions(l)
                    }
                }
            }
        )
    }
}
