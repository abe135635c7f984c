/*
 * Renders the buy and sell broker queues of a stock as two containers of text cells and keeps them
 * current. After initLayout binds the views and setStock supplies the stock, initData builds a
 * presenter whose replies are posted to the main thread. It also builds a level chooser that sets
 * how many cells each side shows, and requestBrokerData then asks the presenter for data. Each
 * queue from the presenter or from updateBrokerPush is stored and redrawn. createBrokerItemView
 * turns levels and broker seats into cells reused from per-side caches, and appendView lays those
 * cells out in columns. Tapping any cell flips every broker cell between seat number and broker
 * name.
 */
package com.dz.app.main.market.hkstock.teletext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.fragment.page.LevelChoiceHandler;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.presenter.TeletextPresenter;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.PagerMode;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.quote.UpdateBrokerPushView;
import com.velvono.quote.entity.ViewBrokerInfo;
import com.velvono.quote.entity.ViewBrokerQueue;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;
import com.velvono.widget.BuySellSectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * As an UpdateBrokerPushView it also receives pushed broker queues through updateBrokerPush,
 * alongside the presenter's replies.
 */
public class BusinessBrokerHelper implements UpdateBrokerPushView {

    private final Context mContext;
    /**
     * Presenter callbacks are posted through this handler so that view changes run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, broker cells show the seat number instead of a name; tapping any cell flips it.
     */
    private boolean isCodeShown = false;
    private BuySellSectionView bsSectionView;
    /**
     * Maximum cells per side, counting both level headers and broker seats; it comes from the
     * level chooser and also sets container height through setViewHeight.
     */
    private int count = 1;
    private boolean isInit = false;
    private BaseStock mStock;
    /**
     * Last queue drawn, kept so a new level choice can redraw it without a new request.
     */
    private ViewBrokerQueue set;
    private static final int MAX_ROW = 5;

    /**
     * Cell caches reused across redraws: the level maps are keyed by level number, the content
     * maps by the cell's position on that side.
     */
    private SparseArray<View> mBuyContentViewMap;
    private SparseArray<View> mBuyLevelViewMap;
    private SparseArray<View> mSellContentViewMap;
    private SparseArray<View> mSellLevelViewMap;

    private LinearLayout mBrokerLayout;
    private LinearLayout mBuyBrokerLayout;
    private LinearLayout mSellBrokerLayout;
    private TeletextPresenter mPresenter;

    public BusinessBrokerHelper(Context context) {
        this(context, false);
    }

    public BusinessBrokerHelper(Context context, boolean isPkStock) {
        mContext = context;
    }

    protected int getItemWidth() {
        // A quarter of the screen width, e.g. 1080 px gives 270 px per cell.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        return screenWidth / 4;
    }

    protected int getItemHeight() {
        // Multiplied by the font scale so that cells grow with larger text.
        float scale = GlobalConfig.INSTANCE.getFontScale(mContext);
        return (int) (UIUtils.getDimen(mContext, R.dimen.buy_sell_broker_height) * scale);
    }

    protected int getMaxRow(int size) {
        // Half of size rounded up, so two columns hold every cell: 7 gives 4, 8 gives 4, 1 gives
        // 1.
        int result = size / 2;
        if (size % 2 > 0) {
            return result + 1;
        }
        return result;
    }

    private void setViewHeight(View view) {
        ViewGroup.LayoutParams lps = view.getLayoutParams();
        if (lps != null) {
            // Height covers count rows even when fewer cells arrive; a view without layout params
            // keeps its height.
            lps.height = count * getItemHeight();
            view.setLayoutParams(lps);
        }
    }

    private void appendView(LinearLayout parent, List<View> viewList) {
        // Old children are removed first because cached cells are re-added on every redraw.
        parent.removeAllViews();
        int count = viewList.size();
        // A vertical container stacks the cells directly; otherwise they are split into columns of
        // getMaxRow cells, e.g. 7 cells go 4 into the first column and 3 into the second.
        if (parent.getOrientation() == LinearLayout.VERTICAL) {
            for (int i = 0; i < count; i++) {
                parent.addView(viewList.get(i));
            }
        } else {
            LinearLayout addLayout = null;
            for (int i = 0; i < count; i++) {
                int rowCount = getMaxRow(count);
                if (rowCount == 0) {
                    rowCount = MAX_ROW;
                }
                if (i % rowCount == 0) {
                    addLayout = createColumnLayout();
                    // A column holds rowCount cells, so it wraps them instead of one cell height.
                    addLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    parent.addView(addLayout);
                }
                if (addLayout != null) {
                    addLayout.addView(viewList.get(i));
                }
            }
        }
    }

    /**
     * Builds one vertical column a quarter of the screen wide with 10 dp left padding; appendView
     * replaces its fixed height with wrap.
     */
    protected LinearLayout createColumnLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        layout.setPadding(UIUtils.dp2px(mContext, 10), 0, 0, 0);
        return layout;
    }

    /**
     * Builds a blank single-line cell with 1 dp top and bottom margins, ending in an ellipsis when
     * too long and coloured with the theme's broker text colour.
     */
    protected TextView createItemView(final int width, final int height) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.topMargin = BUtils.dp2px(1);
        params.bottomMargin = BUtils.dp2px(1);
        textView.setLayoutParams(params);
        textView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text));
        textView.setTextSize(14);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }


    /**
     * Relabels the broker cell at index after isCodeShown changes; cells tagged with a level
     * number or anything else are left as they are.
     */
    protected void handlerItemView(LinearLayout parent, int index) {
        View itemView = parent.getChildAt(index);
        if (itemView instanceof TextView) {
            TextView item = (TextView) itemView;
            Object tag = item.getTag();
            if (tag instanceof ViewBrokerQueue.ViewBrokerItem) {
                ViewBrokerQueue.ViewBrokerItem broker = (ViewBrokerQueue.ViewBrokerItem) tag;
                String name;
                ViewBrokerInfo info = GlobalConfig.INSTANCE.getBrokerInfoCache().findBrokerInfoBy(broker.getSeat());
                if (info != null) {
                    name = TransferUtils.transferName(info.getName(), info.getNameTw(), info.getNameEn());
                } else {
                    name = String.valueOf(broker.getSeat());
                }
                // The label is the cached broker name, falling back to the seat number when no
                // broker info is cached, when the name is empty, or whenever isCodeShown is set.
                if (isCodeShown) {
                    name = String.valueOf(broker.getSeat());
                } else if (TextUtils.isEmpty(name)) {
                    name = String.valueOf(broker.getSeat());
                }
                item.setText(name);
            }
        }
    }

    /**
     * Does nothing in this class; updateBuySellLevelPush calls it for each child tagged with a
     * level.
     */
    protected void updateLevelPush(LinearLayout parent, int level, boolean isBuy) {

    }

    /**
     * Fills a cell for either a broker item or an Integer level, reusing view when given; level
     * cells come only from the level maps and broker cells only from the content maps, so a cell
     * keeps its kind.
     */
    protected View createItemView(View view, Object object, boolean isBuy) {
        TextView item = (view == null) ? createItemView(getItemWidth(), getItemHeight()) : (TextView) view;
        if (object instanceof ViewBrokerQueue.ViewBrokerItem) {
            ViewBrokerQueue.ViewBrokerItem broker = (ViewBrokerQueue.ViewBrokerItem) object;
            String name;
            ViewBrokerInfo info = GlobalConfig.INSTANCE.getBrokerInfoCache().findBrokerInfoBy(broker.getSeat());
            if (info != null) {
                name = TransferUtils.transferName(info.getName(), info.getNameTw(), info.getNameEn());
            } else {
                name = String.valueOf(broker.getSeat());
            }
            // Same naming rule as handlerItemView, so a fresh cell matches cells relabelled by a
            // toggle.
            if (isCodeShown) {
                name = String.valueOf(broker.getSeat());
            } else if (TextUtils.isEmpty(name)) {
                name = String.valueOf(broker.getSeat());
            }
            item.setText(name);
            item.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text_none));
        } else if (object instanceof Integer) {
            Integer level = (Integer) object;
            if (isBuy) {
                // Level headers read -Ns on the buy side and +Ns on the sell side, e.g. level 2
                // shows -2s or +2s, each with its side's colours.
                item.setText("-" + level + "s");
                item.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_buy));
                item.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_buy_bg));
            } else {
                item.setText("+" + level + "s");
                item.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_sell));
                item.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_sell_bg));
            }
        }
        // The tag tells handlerItemView and updateBuySellLevelPush what the cell holds, and the
        // listener lets any cell toggle names.
        item.setTag(object);
        item.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                changeBrokerCodeName();
            }
        });
        // Detached so that appendView can add it to a fresh column.
        UIUtils.removeParent(item);
        return item;
    }

    /**
     * Detaches every cached view across the levels in the order BUtils.keys gives and collects
     * those that carry a tag.
     */
    private List<View> getVisibleView(SparseArray<List<View>> arr) {
        int[] levels = BUtils.keys(arr);
        List<View> views = new ArrayList<>();

        for (int level : levels) {
            List<View> list = arr.get(level);
            if (list != null) {
                for (View view : list) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (view.getTag() != null) {
                        views.add(view);
                    }
                }
            }
        }
        return views;
    }

    private void changeBrokerCodeName() {
        // Flips the mode first, then relabels both sides in place without rebuilding cells.
        isCodeShown = !isCodeShown;
        changeBrokerCodeName(mBuyBrokerLayout);
        changeBrokerCodeName(mSellBrokerLayout);
    }

    private void changeBrokerCodeName(LinearLayout linearLayout) {
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Expects every child to be a column LinearLayout, as built by appendView's horizontal
            // branch.
            LinearLayout c = (LinearLayout) linearLayout.getChildAt(i);
            int count2 = c.getChildCount();
            for (int j = 0; j < count2; j++) {
                handlerItemView(c, j);
            }
        }
    }

    /**
     * Appends one side's cells to viewList until count cells exist. Each level with brokers adds a
     * header cell and then its brokers; e.g. with count 4 and a first level of 5 brokers, the
     * result is the header plus 3 brokers, and later levels are skipped.
     */
    private void createBrokerItemView(List<ViewBrokerQueue.ViewBrokerLevel> levelList, List<View> viewList, SparseArray<View> arrLevelView, SparseArray<View> arrContentView, boolean isBuy) {
        if (levelList == null || levelList.size() == 0) {
            return;
        }
        List<ViewBrokerQueue.ViewBrokerLevel> dataList = new ArrayList<>();
        // Only the first count levels can contribute, since each one uses at least its header
        // cell.
        for (int i = 0; i < levelList.size(); i++) {
            if (i < count) {
                dataList.add(levelList.get(i));
            }
        }
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        int offset = 0;
        for (ViewBrokerQueue.ViewBrokerLevel level : dataList) {
            List<ViewBrokerQueue.ViewBrokerItem> list = level.getBrokerList();
            // Levels with no brokers get no header cell.
            if (list.size() > 0 && offset < count) {
                int levelIndex = level.getLevel();
                View levelOld = arrLevelView.get(levelIndex);


                View view = createItemView(levelOld, level.getLevel(), isBuy);
                // A reused header is detached from its old column before it is re-added.
                UIUtils.removeParent(levelOld);
                if (view != levelOld) {
                    arrLevelView.put(levelIndex, view);
                }
                viewList.add(view);
                offset++;

                int cs = list.size();
                for (int j = 0; j < cs && offset < count; j++, offset++) {
                    ViewBrokerQueue.ViewBrokerItem broker = list.get(j);

                    // Broker cells are cached by position, so the same TextView is refilled with
                    // whichever broker lands in that slot.
                    View old = arrContentView.get(offset);
                    View v = createItemView(old, broker, isBuy);
                    UIUtils.removeParent(v);
                    if (v != old) {
                        arrContentView.put(offset, v);
                    }
                    viewList.add(v);
                }
            }
        }
    }

    private void createAndAppendBrokerDataList(ViewBrokerQueue set) {
        if (set == null) {
            return;
        }

        List<View> buyViews = new ArrayList<>();
        List<View> sellViews = new ArrayList<>();


        // Both sides are built before heights are set and cells appended.
        createBrokerItemView(set.getBuyBrokerLevelList(), buyViews, mBuyLevelViewMap, mBuyContentViewMap, true);
        createBrokerItemView(set.getSellBrokerLevelList(), sellViews, mSellLevelViewMap, mSellContentViewMap, false);

        setViewHeight(mBuyBrokerLayout);
        setViewHeight(mSellBrokerLayout);

        appendView(mBuyBrokerLayout, buyViews);
        appendView(mSellBrokerLayout, sellViews);
        // Marks that at least one queue has been drawn, which isInitDone reports.
        if (!isInit) {
            isInit = true;
        }
    }


    private void createBrokerDataList(ViewBrokerQueue set) {
        // Stored before drawing so that level changes redraw the newest queue; it also shows the
        // container again after an error or empty reply hid it.
        this.set = set;
        if (mBrokerLayout != null) {
            mBrokerLayout.setVisibility(View.VISIBLE);
        }
        createAndAppendBrokerDataList(set);
    }


    // 经纪排队 start
    public void initData() {
        // Each callback posts to mHandler so that drawing and hiding run on the main thread;
        // errors and empty replies hide the whole broker area.
        mPresenter = new TeletextPresenter(new QuotationContract.SimpleTeletextView() {
            @Override
            public void onUpdateBrokerDataList(final ViewBrokerQueue set) {
                mHandler.post(() -> createBrokerDataList(set));
            }

            @Override
            public void onUpdateError(int err, int requestId, String errMsg) {
                mHandler.post(() -> {
                    if (mBrokerLayout != null) {
                        mBrokerLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onUpdateEmpty(int requestId) {
                mHandler.post(() -> {
                    if (mBrokerLayout != null) {
                        mBrokerLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        mBuyLevelViewMap = new SparseArray<>();
        mBuyContentViewMap = new SparseArray<>();
        mSellLevelViewMap = new SparseArray<>();
        mSellContentViewMap = new SparseArray<>();

        // Needs initLayout and setStock to have run first, since it reads mBrokerLayout,
        // bsSectionView and mStock.marketId.
        LevelChoiceHandler levelChoiceHandler = new LevelChoiceHandler(mContext, mBrokerLayout, bsSectionView, mStock.marketId, 1, new ElementPopupWindow.OnItemSelectedCallback() {
            @Override
            public void onItemClicked(View view, String title) {
                // The chosen title becomes the new cell count and the stored queue is redrawn at
                // once; nothing is drawn if no queue has arrived yet.
                count = Integer.parseInt(title);
                createAndAppendBrokerDataList(set);
            }

            @Override
            public void onDismiss() {

            }
        });
        levelChoiceHandler.initLevel(40);
        levelChoiceHandler.setTitles(R.string.buy_broker, R.string.sell_broker, R.string.buy_broker, R.string.sell_broker, R.string.buy_broker, R.string.sell_broker);
        // The starting cell count comes from the chooser.
        count = levelChoiceHandler.getLevelCount();
    }

    public int getLayoutResource() {
        return R.layout.activity_market_teletext_bottom;
    }

    public void initLayout(View bottomRoot) {

        mBuyBrokerLayout = bottomRoot.findViewById(R.id.buy_broker_container_id);
        mSellBrokerLayout = bottomRoot.findViewById(R.id.sell_broker_container_id);
        mBrokerLayout = bottomRoot.findViewById(R.id.broker_layout_id);
        bsSectionView = bottomRoot.findViewById(R.id.buy_sell_broker_section_id);

        View buySellView = bottomRoot.findViewById(R.id.buy_sell_broker_content_layout_id);
        // In tab pager mode the content area keeps a height of at least 100 dp.
        if (AppManager.INSTANCE.getAppSetting().getStockDetailPagerMode() == PagerMode.TAB) {
            buySellView.setMinimumHeight(UIUtils.dp2px(mContext, 100));
        }
    }


    public void setStock(BaseStock mStock) {
        this.mStock = mStock;
    }

    public void requestBrokerData(SimpleStock sStock) {
        // Does nothing until initData has created the presenter; each request carries the language
        // from ThemeUtil.
        if (mPresenter != null) {
            int language = ThemeUtil.getLanguageForRequest(mContext);
            mPresenter.requestBrokerList(sStock, language);

        }
    }

    @Override
    public void updateBrokerPush(List<ViewBrokerQueue> list) {
        // Only the newest queue in a batch is drawn; unlike presenter replies, this runs on the
        // caller's thread without posting.
        if (list != null && !list.isEmpty()) {
            createBrokerDataList(list.get(list.size() - 1));
        }
    }

    public void updateLevelPush() {
        // Any exception is printed and swallowed; if the buy side throws, the sell side is
        // skipped.
        try {
            updateBuySellLevelPush(mBuyBrokerLayout, true);
            updateBuySellLevelPush(mSellBrokerLayout, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Passes every child tagged with its level number on to updateLevelPush.
    private void updateBuySellLevelPush(LinearLayout linearLayout, boolean isBuy) {
        int c = linearLayout.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = linearLayout.getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof Integer) {
                updateLevelPush((LinearLayout) child, (int) child.getTag(), isBuy);
            }
        }
    }

    /**
     * True once at least one queue has been drawn.
     */
    public boolean isInitDone() {
        return isInit;
    }
}
