/*
 * Shows the watchlist as paired left (name and code) and right (quote columns) lists with sortable
 * titles and live quote pushes. initChildData creates the quotation view model and observes its
 * symbol data, and createPushStockList asks that model for snapshots of the listed stocks.
 * Incoming quotes flow through updatePushList into the beans of the right adapter, and a
 * MSG_NOTIFY_DATA message on the handler then triggers a partial redraw. onSort and
 * onUpdateDataList reorder both adapter lists with one comparator built from mSortType and mDesc.
 * Local add and delete broadcasts post a reload event, and scroll callbacks are relayed to the
 * host listener.
 */
package com.dz.app.main.optional.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.main.optional.adapter.OptionalRightAdapter;
import com.dz.app.main.optional.entity.OptionalBean;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.AbsSimpleLeftAdapter;
import com.velvono.app.MessageEvent;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.IUpdatable;
import com.velvono.quote.Fields;
import com.velvono.quote.MarketQuotationViewModel;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.NewNestedScrollView;
import com.velvono.widget.RefreshAndLoadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 自选列表
 */
public class OptionalListFragment extends AbsBaseStockQuoteFragment<OptionalBean>
        implements IUpdatable<OptionalBean> {
    //排序标志 
    private int mSortType = 0;
    //排序的规则 1 降序 0 升序 2 默认
    private int mDesc = 2;
    /**
     * Handler message that asks for a partial redraw of the right list after a push has been
     * copied into the beans.
     */
    private static final int MSG_NOTIFY_DATA = 100;
    /**
     * Scroll relay target: the parent fragment or the activity, resolved in initChildData, or set
     * through setOnScrollBottomListener; null when the host cannot be cast.
     */
    private NewNestedScrollView.OnScrollBottomListener mListener;
    private MarketQuotationViewModel mQuoteViewModel = null;
    //自选 监听 本地自选增删广播
    private BroadcastRegister mRegister;

    /**
     * Pushed quotes are indexed by key, and each bean whose getKey() matches receives copyPush;
     * unmatched quotes are ignored.
     */
    private void updatePushListImpl(List<ViewQuotation> list) {
        try {
            List<OptionalBean> src = getRightAdapter().getList();
            Map<String, ViewQuotation> push = TransferUtils.newCopyPush2(list);
            for (OptionalBean b : src) {
                ViewQuotation push_symbol = push.get(b.getKey());
                if (null != push_symbol) {
                    b.copyPush(push_symbol);
                }
            }
            Message message = Message.obtain();
            message.what = MSG_NOTIFY_DATA;
            // The redraw is requested through the handler instead of being done here.
            getHandler().sendMessage(message);

        } catch (ConcurrentModificationException e) {
            //列表被并发修改时稍后重试
            LogUtils.DEBUG.e("OptionalListFragment", "并发修改自选列表异常", e);
            // If the list changes during iteration, the same push list is retried after 50 ms,
            // repeating until a pass succeeds.
            post(() -> updatePushListImpl(list), 50L);
        }
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<OptionalBean> q) {
        // No snapshot request is sent for a null or empty list.
        if (null == q || q.size() == 0) {
            return Collections.emptyList();
        }
        List<ViewSimpleStock> push = new ArrayList<>(q.size());
        for (int i = 0; i < q.size(); i++) {
            OptionalBean r = q.get(i);
            push.add(new SimpleStock(r.marketId, r.code));
        }
        if (null != mQuoteViewModel) {
            // The request tag and id come from this fragment's hashCode, tying the results to this
            // instance.
            mQuoteViewModel.requestSymbolListNew(push, Fields.HELPER.getBASE_SNAPSHOTS(),
                    "push_" + hashCode(), hashCode());
        }
        return push;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_NOTIFY_DATA) {
            notifyRightAdapterPartialDataChanged();
            return true;
        }
        // Other message codes fall through to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void initChildData() {
        // ViewModelProvider(this) scopes the view model to this fragment.
        mQuoteViewModel = new ViewModelProvider(this).get(MarketQuotationViewModel.class);
        mQuoteViewModel.setQuoteUrl(GlobalConfig.INSTANCE.getQuoteUrl());

        LiveData<MarketQuotationViewModel.SymbolResultAns> liveData =
                mQuoteViewModel.getSymbolLiveData();
        if (null != liveData) {
            liveData.observe(this, ans -> {
                List<ViewQuotation> list = ans.getList();
                // Empty or null result lists are ignored.
                if (null != list && list.size() > 0) {
                    updatePushList(list);
                }
            });
        }
        // Both hooks return false here, so load-more is disabled and the refresh view is removed
        // unless a subclass overrides them.
        setLoadMoreEnable(getLoadMoreEnable());
        if (!hasRefreshView()) {
            removeRefreshView();
        }
        // Initial title state: sort type 0 with order 2.
        setTitleCellBySortType(mSortType, mDesc);
        mRegister = BroadcastRegister.registerLocal(getMyActivity(),
                (context, intent) -> refresh(), new String[]{"optional.add", "optional.delete"});
        try {
            if (null == getParentFragment()) {
                // A host that does not implement the listener throws on the cast, which leaves
                // mListener null; focus is requested on both list views either way.
                mListener = (NewNestedScrollView.OnScrollBottomListener) getActivity();
            } else {
                mListener = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
            }
        } catch (Exception e) {
            mListener = null;
        } finally {
            UIUtils.requestFocus(getLeftListView());
            UIUtils.requestFocus(getRightListView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRegister is created in initChildData, so that method has to run before destruction.
        mRegister.unregisterLocal();
    }

    @Override
    public void onFragmentHidden(boolean isSupportHidden) {
        super.onFragmentHidden(isSupportHidden);
        // Dropping the handler's queued messages keeps pending redraw requests from running while
        // the fragment is hidden.
        getHandler().removeCallbacksAndMessages(null);
        LogUtils.DEBUG.d("push_optional", getClass().getSimpleName() + "=>>onFragmentHidden()");
    }

    @Override
    public void initTabLayout(FrameLayout tabLayout) {
    }

    @Override
    public void onFragmentShown(boolean firstShow) {
        super.onFragmentShown(firstShow);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tapped position plus the first visible position and count are passed to the detail
        // screen.
        StockDetailActivity.start(getMyActivity(), parent,
                getFirstVisiblePosition(), getCount(), position, null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Returning true consumes the long click with no further action.
        return true;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh(RefreshAndLoadView container) {

    }

    @Override
    public void onScrollBottom(View view, int x, int y, int oldX, int oldY) {
        super.onScrollBottom(view, x, y, oldX, oldY);
        if (null != mListener) {
            mListener.onScrollBottom(view, x, y, oldX, oldY);
        }
    }

    @Override
    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        super.onScrollChangedImpl(l, t, oldl, oldt);
        if (null != mListener) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onScrollStoppedImpl(View view, int scrollX) {
        super.onScrollStoppedImpl(view, scrollX);
        if (null != mListener) {
            mListener.onScrollStopped(view, scrollX);
        }
    }

    @Override
    public void onSort(TitleCell view, String type, int position) {
        //点击空标头 还原默认排序
        if (-1 == position) {
            mSortType = 0;
        } else {
            mSortType = position;
        }
        //排序规则 
        mDesc = "D".equals(type) ? 1 : ("A".equals(type) ? 0 : 2);
        // Both lists are sorted with the same comparator so left and right rows keep the same
        // order.
        sort(getRightAdapter().getList());
        sort(getLeftAdapter().getList());
        getLeftAdapter().notifyDataSetChanged();
        getRightAdapter().notifyDataSetChanged();
    }

    @Override
    public void onUpdateDataList(List<OptionalBean> list, int total, String isLoadMore) {
        //先排序数据
        sort(list);
        // An isLoadMore of "true" calls updateList with false, any other non-empty text calls it
        // with true, and null or empty only redraws the current right list; list updates run after
        // 100 ms.
        if (!TextUtils.isEmpty(isLoadMore)) {
            boolean loadMore = TextUtils.equals("true", isLoadMore);
            post(() -> updateList(list, !loadMore), 100L);
        } else {
            getRightAdapter().notifyPartialDataChanged();
        }
    }

    @Override
    public void onUpdateEmptyList(String msg) {
        // An empty result clears the table.
        clear();
    }

    @Override
    public void onUpdateError(int error, String response) {

    }

    @Override
    public void updatePushList(List<ViewQuotation> list) {
        try {
            // Pushes are dropped, not queued, until init is done and while horizontal scrolling or
            // push interception is active.
            if (isInitDone() && !isLeftRightScrolling() && !isNeedInterceptPush()) {
                updatePushListImpl(list);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("OptionalListFragment", "更新推送异常", e);
        }
    }

    private void refresh() {
        //通知重新加载自选
        EventBus.getDefault().post(new MessageEvent(20));
    }

    /**
     * 比较器
     *
     * @param type  排序根据字段
     * @param order 排序规则
     * @return 比较器
     */
    private Comparator<OptionalBean> getComparator(final int type, final int order) {
        // Each value starts from sortId, and the type chooses the field that replaces it; a type
        // with no branch, such as 9, keeps sortId. Type 1 reads the raw price field and uses
        // lastClose when the price is NaN.
        Comparator<OptionalBean> comparator = (lhs, rhs) -> {
            double lhsD = lhs.sortId, rhsD = rhs.sortId;
            if (1 == type) {
                lhsD = Double.isNaN(lhs.price) ? lhs.lastClose : lhs.price;
                rhsD = Double.isNaN(rhs.price) ? rhs.lastClose : rhs.price;
            } else if (2 == type) {
                lhsD = lhs.getChangePct();
                rhsD = rhs.getChangePct();
            } else if (3 == type) {
                lhsD = lhs.getChange();
                rhsD = rhs.getChange();
            } else if (4 == type) {
                lhsD = lhs.getDealAmount();
                rhsD = rhs.getDealAmount();
            } else if (5 == type) {
                lhsD = lhs.getDealVolume();
                rhsD = rhs.getDealVolume();
            } else if (6 == type) {
                lhsD = lhs.getHSRate();
                rhsD = rhs.getHSRate();
            } else if (7 == type) {
                lhsD = lhs.getPe();
                rhsD = rhs.getPe();
            } else if (8 == type) {
                lhsD = lhs.getAmplitudeRate();
                rhsD = rhs.getAmplitudeRate();
            } else if (10 == type) {
                lhsD = lhs.getVolumeRate();
                rhsD = rhs.getVolumeRate();
            } else if (11 == type) {
                lhsD = lhs.getWb();
                rhsD = rhs.getWb();
            } else if (0 == type) {
                if (1 == order) {
                    // Type 0 compares code strings: order 1 puts "600000" before "000001", order 0
                    // does the reverse, and order 2 falls back to sortId ascending.
                    return rhs.code.compareTo(lhs.code);
                } else if (0 == order) {
                    return lhs.code.compareTo(rhs.code);
                }
                return Double.compare(lhsD, rhsD);
            }

            // NaN values sort as 0; for example, the volume rate of a bean without a quote
            // compares as 0.
            if (Double.isNaN(lhsD)) {
                lhsD = 0;
            }
            if (Double.isNaN(rhsD)) {
                rhsD = 0;
            }
            if (1 == order) {
                return Double.compare(rhsD, lhsD);
            } else if (0 == order) {
                return Double.compare(lhsD, rhsD);
            } else if (2 == order) {
                // Default order 2 sorts ascending, the same as order 0; any other order value
                // makes every pair compare equal.
                return Double.compare(lhsD, rhsD);
            }
            return 0;
        };
        return comparator;
    }

    /**
     * 排序数据
     */
    private void sort(List<OptionalBean> list) {
        // Sorts the list in place with the current mSortType and mDesc.
        Collections.sort(list, getComparator(mSortType, mDesc));
    }

    /**
     * 获取 左边 列表的 适配器
     */
    @Override
    public LeftAdapter<OptionalBean> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<OptionalBean>(getMyActivity(), this) {
            @Override
            public boolean handleConvertItemView(LeftViewHold hold, OptionalBean data) {
                //期货显示交易代码
                String code =
                        Stocks.isFutures(data.marketId) ? TextUtils.isEmpty(data.tradeCode) ?
                                data.code : data.tradeCode : data.code;
                try {
                    View leftRootLayout =
                            hold.itemView.findViewById(R.id.left_root_layout_id);
                    int padding_vertical = UIUtils.dp2px(OptionalListFragment.this.getContext(), 8.0f);
                    int padding_horizontal = UIUtils.dp2px(OptionalListFragment.this.getContext(), 10.0f);
                    // The left padding is 10 dp and the top, right and bottom padding are 8 dp; a
                    // failure is logged and the row is still filled.
                    leftRootLayout.setPadding(padding_horizontal, padding_vertical,
                            padding_vertical, padding_vertical);
                } catch (Exception e) {
                    LogUtils.ERROR.e("[" + "OPTIONAL" + "]", "设置自选列表左右内边距异常。", e);
                }

                // The helper fills the row from the name, the display code, the mark and
                // symbolFlag.
                return getHelper().handleItemView(hold.itemView, data.name, code, data.getMark(),
                        data.symbolFlag);
            }
        };
    }

    /**
     * 获取 右边 列表的 适配器
     */
    @Override
    public RightAdapter<OptionalBean> createRightAdapter() {
        // This fragment is passed in as the IConvert for the adapter.
        return new OptionalRightAdapter(getMyActivity(), this);
    }

    @Override
    public void afterCreatingTitleCell(TitleCell title, int index, int size) {
        // Applied to each title cell, so it does not use up/down-only sorting.
        title.setOnlyUpDown(false);
    }

    protected boolean hasRefreshView() {
        return false;
    }

    protected boolean getLoadMoreEnable() {
        return false;
    }

    @Override
    public boolean doNotScrollTop() {
        return true;
    }

    @Override
    public boolean needCalculateContentRootLayout() {
        return true;
    }

    @Override
    public int getTitleStringArrayId() {
        return R.array.optional_titles;
    }

    public void setOnScrollBottomListener(NewNestedScrollView.OnScrollBottomListener listener) {
        // Replaces the listener resolved in initChildData when it is called after that method.
        mListener = listener;
    }

    @Override
    public boolean firstTitleOnlyUpDownSort() {
        return false;
    }
}
