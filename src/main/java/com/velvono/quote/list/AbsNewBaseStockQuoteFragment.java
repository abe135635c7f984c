/*
 * Shows a horizontally scrollable quote list and keeps its visible rows current with pushed
 * quotes. Column titles come from a string-array resource: parseTitles splits each entry into a
 * label plus a column index and sort type, and needTitleSort and getTitleIndex look these up by
 * column position. When vertical scrolling stops, onScrollStopped takes the visible slice of the
 * right adapter's list and passes the stocks the subclass builds from it to registerPushing.
 * initLayout creates a fragment-scoped MarketQuotationViewModel whose symbol results go to
 * updatePushList. handleSymbolPushing merges pushed quotes into adapter rows and refreshes them
 * through a handler message.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.velvono.quote.Fields;
import com.velvono.quote.MarketQuotationViewModel;
import com.velvono.quote.QuoteUrl;
import com.velvono.quote.Transfers;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsNewBaseStockQuoteFragment<G> extends StockQuoteFragment<G>
        implements TitleCell.OnTitleSortListener, StockQuoteFragment.OnRequestListener, UpdateQuotePushView {

    /**
     * The what-code that handleMessage treats as "pushed data arrived". Any other code falls
     * through to the superclass.
     */
    private static final int MSG_PUSH_TYPE = 1000;
    /**
     * Set by parseTitles to the number of title entries. It is 0 until the titles are created, so
     * canScrollSelf returns false before then.
     */
    protected int titleCount = 0;
    /**
     * One slot per title position, filled by parseTitles. A slot holds -1 when the entry has no
     * valid "[index,sort]" prefix.
     */
    protected int[] indexes;
    protected int[] sortTypes;
    /**
     * Set while a horizontal drag is in progress, from startLeftRightScroll until
     * stopLeftRightScroll.
     */
    private boolean isLeftRightScrolling = false/*标识左右滑动*/;
    protected MarketQuotationViewModel mMarketQuotationViewModel = null;

    public final boolean isLeftRightScrolling() {
        return isLeftRightScrolling;
    }

    /**
     * 推送的时候，需要刷新的数据。
     */
    protected void notifyDataPushing() {
        notifyRightAdapterPartialDataChanged();
    }

    /**
     * Columns can scroll sideways only when there are more than three titles.
     */
    protected boolean canScrollSelf() {
        return titleCount > 3;
    }

    /**
     * 设置监听推送数据的内容。
     * @param ls 显示后，通过推送需要实时更新的token列表。
     */
    protected void registerPushing(List<ViewSimpleStock> ls) {
    }

    /**
     * 从外部获取需要推送的token。
     * @param list 源数据。
     * @return 需要推送的token。
     */
    protected abstract List<ViewSimpleStock> createPushStockList(List<G> list);

    /**
     * Builds one ViewSimpleStock per quotation from its market id and code, in list order. An
     * empty input gives an empty list.
     */
    protected List<ViewSimpleStock> createPushStockListImpl(List<ViewQuotation> list) {
        List<ViewSimpleStock> result = new ArrayList<>(list.size());
        ViewSimpleStock stock;
        for (ViewQuotation quotation: list) {
            stock = ViewSimpleStock.Companion.create(quotation.getMarketId(), quotation.getCode());
            result.add(stock);
        }
        return result;
    }

    public final String[] getTitleStringArray() {
        Resources res = getContext().getResources();
        return UIUtils.getStringArray(res, getTitleStringArrayId());
    }

    @ArrayRes
    protected abstract int getTitleStringArrayId();

    /**
     * 行情的http请求接口。
     */
    @NonNull
    protected abstract QuoteUrl<?> getQuoteUrl();

    /**
     * 获取要显示字体的大小。
     * @param context 上下文。
     * @return 要显示字体的大小。
     */
    protected abstract float getFontScale(Context context);

    /**
     * Row height is 60dp scaled by the subclass font scale; for example, 120px at density 2 with
     * scale 1.2 gives 144.
     */
    @Override
    public int getItemHeight() {
        return (int) (getFontScale(getContext())
                * UIUtils.dp2px(getContext(), 60f));
    }

    /**
     * The parsed sort type is used only while the position is inside the parsed array. Before
     * parseTitles has run, or for an out-of-range position, the superclass decides.
     */
    @Override
    protected int needTitleSort(String text, int position) {
        if (sortTypes != null && sortTypes.length > position && position >= 0) {
            return sortTypes[position];
        }
        return super.needTitleSort(text, position);
    }

    @Override
    protected int getTitleIndex(String text, int position) {
        if (indexes != null && indexes.length > position && position >= 0) {
            return indexes[position];
        }
        return super.getTitleIndex(text, position);
    }

    private List<String> parseTitles() {
        String str;
        String[] ary = getContext().getResources().getStringArray(getTitleStringArrayId());
        List<String> ls = new ArrayList<>(ary.length);
        indexes = new int[ary.length];
        sortTypes = new int[ary.length];
        titleCount = ary.length;

        // Entry format is "[index,sort]title"; for example "[3,1]Price" gives the label "Price",
        // index 3 and sort type 1.
        for (int i = 0, len = ary.length, z = 0, j = 0, t = -1; i < len; i++) {
            str = ary[i];
            z = str.indexOf('[');
            j = str.indexOf(']');
            t = str.indexOf(',');
            // The comma must lie strictly between the brackets. Otherwise the whole raw string
            // becomes the label and both slots get -1.
            if (z == -1 || j == -1 || t == -1 || t <= z || t >= j) {
                ls.add(str);
                t = -1;
                indexes[i] = t;
                sortTypes[i] = t;
            } else {
                try {
                    String indexText = str.substring(z + 1, t);
                    String sortText = str.substring(t + 1, j);
                    //格式：[索引,排序类型]标题
                    ls.add(str.substring(j + 1));
                    indexes[i] = NumberUtils.toInt(indexText.trim());
                    sortTypes[i] = NumberUtils.toInt(sortText.trim());
                } catch (Exception ex) {
                    ls.add(str);
                    t = -1;
                    indexes[i] = t;
                    sortTypes[i] = t;
                }
            }
        }
        return ls;
    }

    @Override
    protected void afterCreatingTitleCell(TitleCell titleCell, int position, int color) {
        titleCell.setOnlyUpDown(true);
    }

    @Override
    protected List<String> createTitles() {
        return parseTitles();
    }

    @Override
    protected void initChildData() {
        // Deferred through post, so titleCount is read when the runnable runs, and both scroll
        // views get the same setting.
        post(() -> {
            boolean canScrollSelf = canScrollSelf();
            getContentHorizontalScrollView().setCanScrollSelf(canScrollSelf);
            getTitleHorizontalScrollView().setCanScrollSelf(canScrollSelf);
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PUSH_TYPE) {
            notifyDataPushing();
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onScrollStopped(int vertical, int totalVertical, int extent) {
        // A negative offset is clamped to 0 before the superclass sees it, and the same clamped
        // value is used as the window start below.
        super.onScrollStopped(Math.max(0, vertical), totalVertical, extent);
        //刷新列表数据，进行交易推送
        try {
            //当前停留显示的列表。
            List<G> list;
            int start = Math.max(0, vertical);
            int end = start + totalVertical;
            list = getRightAdapter().getList();
            int size = list.size();
            List<ViewSimpleStock> ls;
            // The vertical value is used as the first visible list index and totalVertical as the
            // visible row count. With start 5, count 10 and size 12, end 15 is past the list, so
            // the slice is 5..12. A start at or beyond the size falls back to the whole list.
            if (end < size) {
                ls = createPushStockList(list.subList(start, end));
            } else if (start < size) {
                ls = createPushStockList(list.subList(start, size));
            } else {
                ls = createPushStockList(list.subList(0, size));
            }
            if (ls != null && ls.size() > 0) {
                registerPushing(ls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each adapter row whose getKey() matches an entry in the map built from the pushed list,
     * the pushed values are copied into that row in place. Rows with no match are left unchanged.
     */
    protected void handleSymbolPushing(List<ViewQuotation> ls, RightAdapter<ViewQuotation> adapter) {
        List<ViewQuotation> data = adapter.getList();
        Map<String, ViewQuotation> copyMap = Transfers.INSTANCE.newCopyPush(ls);
        ViewQuotation old;
        for (ViewQuotation quotation : data) {
            old = copyMap.get(quotation.getKey());
            if (old != null) {
                quotation.copyPush(old);
            }
        }
        // The UI refresh goes through a message instead of a direct call, so notifyDataPushing
        // runs on the handler's thread.
        Handler handler = getHandler();
        handler.sendEmptyMessage(MSG_PUSH_TYPE);
    }

    /**
     * Does nothing for an empty list, or before initLayout has created the view model.
     */
    public final void requestSymbolDetail(List<ViewSimpleStock> list) {
        if (list.size() > 0 && mMarketQuotationViewModel != null) {
            //请求推送的数据
            String key = "push_" + this.hashCode();
            mMarketQuotationViewModel.requestSymbolListNew(list, Fields.HELPER.getFULL_SNAPSHOTS(), key, this.hashCode());
        }

    }

    @Override
    @CallSuper
    public void initLayout(View root) {
        super.initLayout(root);
        QuoteUrl<?> quoteUrl = getQuoteUrl();
        // Passing this scopes the view model to this fragment, and NewInstanceFactory builds it
        // with its no-argument constructor.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this
                , new ViewModelProvider.NewInstanceFactory());
        mMarketQuotationViewModel = viewModelProvider.get(MarketQuotationViewModel.class);
        mMarketQuotationViewModel.setQuoteUrl(quoteUrl);
        LiveData<MarketQuotationViewModel.SymbolResultAns> symbolLiveData = mMarketQuotationViewModel.getSymbolLiveData();
        if (symbolLiveData != null) {
            // The observer follows this fragment's lifecycle, and results whose list is null are
            // dropped.
            symbolLiveData.observe(this, (ans) -> {
                List<ViewQuotation> ls = ans.getList();
                if (ls != null) {
                    updatePushList(ls);
                }
            });
        }
    }

    @Override
    public void handleConvertItemView(View convertView, int position, G entity, String leftStr, boolean isSelected) {
    }

    @Override
    public void startLeftRightScroll(int scrollX) {
        super.startLeftRightScroll(scrollX);
        isLeftRightScrolling = true;
    }

    @Override
    public void stopLeftRightScroll(int scrollX) {
        super.stopLeftRightScroll(scrollX);
        isLeftRightScrolling = false;
    }

}
