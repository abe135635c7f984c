/*
 * Shows pages of AHADRStock rows with sortable columns and keeps the visible rows live through
 * quote pushes. Requests go through AHPresenter with this fragment as the IUpdatable, and each
 * result is posted to the handler before the list is touched. isGettingMore, set by onLoadMore and
 * cleared by refresh, sort and every callback, tells onUpdateDataList whether to append or
 * replace. After a fresh page, both quotations of each visible row are registered with PushHelper;
 * pushed snapshots are matched by key and copied into the existing quotations, then the right
 * adapter is partially refreshed.
 */
package com.dz.app.main.market.hkstock.adrah;

import android.view.View;
import android.widget.AdapterView;

import com.dz.app.R;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.quote.AbsSimpleLeftAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.common.KeyMark;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.quote.list.RightAdapter;
import com.velvono.quote.list.TitleCell;
import com.velvono.util.UIUtils;
import com.velvono.widget.RefreshAndLoadView;

import dz.app.quote.bean.DZQuotePushSnapshots;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AHStockQuoteFragment extends AbsBaseStockQuoteFragment<AHADRStock> implements IUpdatable<AHADRStock> {

    /**
     * Page size for every request.
     */
    private static final int COUNT = 20;
    private AHPresenter mPresenter;
    /**
     * 1 means descending, 0 ascending; onSort sets it from the title text.
     */
    private int mDesc = 1;
    /**
     * Column index from the title cells; 33 is the premium column and the starting sort.
     */
    private int mSortType = 33;

    private PushHelper mPushHelper;

    private boolean isGettingMore = false;

    private void addPushWhileInitListView(List<AHADRStock> dataList) {
        // Covers the visible positions clipped to the list size: first visible 0, 8 visible and 20
        // rows registers rows 0 to 7, that is 16 quotations.
        int starPos = getFirstVisiblePosition();
        int endPos = starPos + getVisibleCount();
        int count = endPos - starPos;
        if (count > 0) {
            List<AHADRStock> pushStocks = new ArrayList<>(count);
            while (starPos < endPos && starPos < dataList.size()) {
                pushStocks.add(dataList.get(starPos));
                starPos++;
            }
            List<ViewSimpleStock> stockList = createPushStockList(pushStocks);
            registerPushing(stockList);
        }
    }

    private void copy(ViewQuotation current, Map<String, ? super KeyMark> pushList) {
        if (current != null) {
            // Only quotations with a push under the same key change; copyPush is called on the
            // object already held in the adapter's list, so the list itself is not rebuilt.
            ViewQuotation push = (ViewQuotation) pushList.get(current.getKey());
            if (push != null) {
                current.copyPush(push);
            }
        }
    }

    private void handlerAHStockPushing(Map<String, ? super KeyMark> pushList) {
        // Every loaded row is checked, not only the visible ones, and the adapter refresh is
        // posted rather than run here.
        List<AHADRStock> cqiList = getRightAdapter().getList();
        for (AHADRStock quotationItem : cqiList) {
            copy(quotationItem.mFirstStock, pushList);
            copy(quotationItem.mSecondStock, pushList);
        }
        post(this::notifyRightAdapterPartialDataChanged);
    }

    private void request(int start) {
        // Maps column indices to presenter calls: 34 to the HK sort, 0 to the HK code sort, 35 to
        // the A price sort, and any other value, including 33, to the default order.
        switch(mSortType){
            case 34:
                mPresenter.requestAHSymbolListByHKStockSort(start,COUNT,mDesc,this);
                break;

            case 0:
                mPresenter.requestAHSymbolListByHKCodeSort(start,COUNT,mDesc,this);
                break;

            case 35:
                mPresenter.requestAHSymbolListByAStockSort(start,COUNT,mDesc,this);
                break;

            default:
                mPresenter.requestAHSymbolList(start,COUNT,mDesc,this);
                break;
        }
    }

    /**
     * Stores the presenter, immediately requests page 0, then shows the loading state.
     */
    private void setPresenter(AHPresenter presenter) {
        mPresenter = presenter;
        // 马上获取
        request(0);
        // 设置加载中
        setLoadingState();
    }

    @Override
    public List<ViewSimpleStock> createPushStockList(List<AHADRStock> list) {
        // Up to two entries per row; null quotations are skipped.
        List<ViewSimpleStock> stockList = new ArrayList<>(list.size() * 2);
        ViewSimpleStock simpleStock;
        for (AHADRStock quotationItem : list) {
            if (quotationItem.mFirstStock != null) {
                simpleStock = ViewSimpleStock.Companion.create(quotationItem.mFirstStock.getMarketId(),
                        quotationItem.mFirstStock.getCode());
                stockList.add(simpleStock);
            }

            if (quotationItem.mSecondStock != null) {
                simpleStock = ViewSimpleStock.Companion.create(quotationItem.mSecondStock.getMarketId(),
                        quotationItem.mSecondStock.getCode());
                stockList.add(simpleStock);
            }
        }
        return stockList;
    }

    @Override
    public void initChildData() {
        setLoadMoreEnable(true);
        // setPresenter issues the first request before mPushHelper is created; registerPushing
        // skips registration while it is null.
        setPresenter(new AHPresenter());
        setTitleCellBySortType(33,mDesc);
        post(this::setLoadingState);

        // Push helper for the HK market; onCreate is called right after construction.
        mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(),this, PushHelper.HK_MARKET, 1);
        mPushHelper.onCreate();
    }

    @Override
    public void onFragmentHidden(boolean hidden) {
        super.onFragmentHidden(hidden);
        if(mPushHelper != null){
            mPushHelper.onFragmentHidden();
        }
    }

    @Override
    public void onFragmentShown(boolean isFirst) {
        super.onFragmentShown(isFirst);
        if(mPushHelper != null){
            mPushHelper.onFragmentShown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The visible range goes to the detail screen with the tapped position and the "AH" tag.
        int startPos = getFirstVisiblePosition();
        int endPos = startPos + getVisibleCount();
        StockDetailActivity.start(getMyActivity(), parent, startPos, endPos, position,
                "AH");
    }


    @Override
    public int getShowOtherColCount() {
        return 3;
    }

    @Override
    public int getFirstColumnWidth() {
        // Example: a 1080 px wide screen gives a 378 px first column.
        return (int) (getScreenWidth() * 0.35F);
    }

    @Override
    public int getTitleStringArrayId() {
        return R.array.ahstock_titles;
    }
    // 处理行情推送
    private final QuotePush QUOTE_PUSH = (list, marketId) -> {
        // Null or empty pushes are ignored; each snapshot becomes a ViewQuotation before being
        // merged.
        if (list != null && list.size() != 0) {
            List<ViewQuotation> cqiList = new ArrayList<>(list.size());
            for (DZQuotePushSnapshots item : (List<DZQuotePushSnapshots>) list) {
                cqiList.add(ViewQuotation.Companion.create(item));
            }
            updatePushList(cqiList);
        }
    };

    @Override
    public boolean needFirstTitleSort() {
        return true;
    }

    @Override
    public void afterCreatingTitleCell(TitleCell title, int pos, int totalPos) {
        // 文字大小
        if (title != null) {
            title.setTextSizeSp(12);
        }
    }
    @Override
    public RightAdapter<AHADRStock> createRightAdapter() {
        return new AHDoubleCellRightAdapter(getMyActivity(),this);
    }

    @Override
    public LeftAdapter<AHADRStock> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<AHADRStock>(getMyActivity(), this) {
            @Override
            public boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, AHADRStock item) {
                // The left column shows mSecondStock; AHPresenter fills a missing quotation with
                // an empty one, so rows from it never hold null here.
                ViewQuotation sortStock = item.mSecondStock;

                final String name = TransferUtils.transferName(sortStock.getName(),sortStock.getTraditionalName(),sortStock.getEnglishName());
                // right
                getHelper().handleItemView(holder.itemView,
                        name,
                        sortStock.getCode(),
                        Stocks.getMarkString(sortStock.getMarketId()), sortStock.getSymbolFlag());

                // Only the left padding changes, to 10 dp; the other three are kept.
                int padding = UIUtils.dp2px(AHStockQuoteFragment.this.getContext(), 10);
                holder.itemView.setPadding(padding, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(),
                        holder.itemView.getPaddingBottom());

                return true;
            }
        };
    }

    @Override
    public float getTitleTextSizeSp() {
        return 15f;
    }

    @Override
    public void onSort(TitleCell titleCell, String title, int sortItem) {
        mSortType = sortItem;
        // Any title other than "D" means ascending.
        mDesc = "D".equals(title) ? 1 : 0;
        // Sorting returns to the top and reloads page 0, and clears any pending load-more.
        scrollTop();

        isGettingMore = false;
        request(0);

    }

    @Override
    public void onLoadMore() {
        isGettingMore = true;
        // The current row count is the start offset, so the next page begins right after the
        // loaded rows.
        request(getLineCount());
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {
        isGettingMore = false;
        request(0);
    }


    @Override
    public void onUpdateDataList(List<AHADRStock> list, int totalCount, String moreBelowKey) {
        // 使用到handler
        getHandler().post(() -> {
            finishRefreshing();
            // Captured before the flag is cleared so the branch below still knows whether this
            // page was appended.
            boolean gettingMore = isGettingMore;
            updateList(list,gettingMore);
            isGettingMore = false;
            finishLoadingMore();

            // Only a fresh page registers pushes; appended pages are not registered.
            if (!gettingMore) {
                setAllNoneState();
                // The success state is posted 100 ms later, after setAllNoneState has cleared the
                // other states.
                post(this::setSuccessState, 100);
                // 推送
                addPushWhileInitListView(list);
            } else {
                setSuccessState();
            }

        });
    }

    @Override
    public void onUpdateEmptyList(String moreBelowKey) {
        // Empty and error results end refresh and load-more and reset the flag, just as a
        // successful result does.
        getHandler().post(() -> {
            setEmptyState();
            finishRefreshing();
            isGettingMore = false;
            finishLoadingMore();
        });
    }

    @Override
    public void onUpdateError(int code, String message) {
        getHandler().post(() -> {
            setErrorState();
            finishRefreshing();
            isGettingMore = false;
            finishLoadingMore();
        });
    }

    @Override
    public void registerPushing(List<ViewSimpleStock> stockList) {
        if(mPushHelper != null){
            mPushHelper.clearAndRegister(stockList,QUOTE_PUSH);
        }
    }

    @Override
    public void updatePushList(List<ViewQuotation> pushList) {
        // Converts the list into the map that copy looks up by each quotation's key.
        handlerAHStockPushing(TransferUtils.transferListToMap(pushList));
    }
}
