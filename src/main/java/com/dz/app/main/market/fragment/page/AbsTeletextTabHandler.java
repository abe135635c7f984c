/*
 * Base for the teletext tab handlers: a subclass gives a layout id and an initView hook, and
 * inflate() builds the view and tags it with its handler. Data arrives through the IUpdatable
 * callbacks, which do nothing here, and through the abstract updateSymbol. startCheckStatus
 * schedules a one-shot check two seconds later that reads the listener's quote status and, when it
 * has just become 5, calls onQuoteStatusChanged, which by default calls onViewVisibleToUser.
 * close() drops all pending work on the shared main-looper Handler.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.util.UpdateStatusListener;
import com.velvono.common.IUpdatable;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.LogUtils;

import java.util.List;

/**
 * 快讯易读的一级页面Tab的Handler
 */
public abstract class AbsTeletextTabHandler<T> implements IUpdatable<T> {
    /** 刷新快照检验时长 */
    private static final int DELAY_CHECK_STATUS = 2000;

    protected Context mContext;
    protected Handler mHandler;
    protected SimpleStock mSimpleStock;
    protected LevelChoiceHandler levelChoiceHandler = null;
    protected UpdateStatusListener updateStatusListener = null;
    private View mRootView;
    /**
     * Last status seen by checkQuoteStatusTask; because it starts at 0, a first reading of 5
     * counts as a change.
     */
    private int quoteStatus = 0;
    /** 是否已接受过行情数据 */
    protected boolean isInit = false;

    AbsTeletextTabHandler(Context context) {
        this(context, null);
    }

    AbsTeletextTabHandler(Context context, SimpleStock simpleStock) {
        this.mContext = context;
        // Work posted here runs on the main thread, where views may be touched.
        this.mHandler = new Handler(Looper.getMainLooper());
        // A null stock becomes SimpleStock.EMPTY, so subclasses can read fields such as marketId
        // without null checks.
        this.mSimpleStock = simpleStock == null ? SimpleStock.EMPTY : simpleStock;
    }

    public void inflate(Context context) {
        // Inflated with no parent; if inflation yields null, mRootView stays null and getView
        // returns null.
        View rootView = LayoutInflater.from(context).inflate(getTabResourceId(), null);
        if (rootView != null) {
            initView(rootView);
            // 设置Tag，以便从视图找回所属的Handler
            rootView.setTag(this);
            this.mRootView = rootView;
        }
    }

    /**
     * 检查行情状态，状态变为收盘（5）时刷新页面
     */
    private final Runnable checkQuoteStatusTask = () -> {
        if (updateStatusListener != null) {
            int currentStatus = updateStatusListener.getQuoteStatus();
            if (currentStatus == 5) {
                //收盘后以缓存刷新
                if (currentStatus != quoteStatus) {
                    LogUtils.DEBUG.e("买卖盘", "已收盘，使用缓存刷新页面");
                    onQuoteStatusChanged();
                }
            }
            // Recorded on every run, so the status must leave 5 and come back before another
            // refresh fires.
            quoteStatus = currentStatus;
        }
    };

    /**
     * 启动稍后自检，可清除
     */
    protected void startCheckStatus() {
        // Removing first keeps a single pending check, so repeated calls push it back to two
        // seconds after the last call.
        mHandler.removeCallbacks(checkQuoteStatusTask);
        mHandler.postDelayed(checkQuoteStatusTask, DELAY_CHECK_STATUS);
    }

    /**
     * 界面不可见时是否更新视图
     * <p>
     * 当数据流量过大时选择是否刷新界面以优化性能
     */
    protected boolean isViewUpdateEnable() {
        return true;
    }

    public void close() {
        // A null token clears every callback and message, including the status check and any
        // posted view updates.
        mHandler.removeCallbacksAndMessages(null);
    }

    abstract int getTabResourceId();

    public final View getView() {
        return mRootView;
    }

    abstract void initView(View rootView);

    public boolean isInitDone() {
        return isInit;
    }

    /**
     * 行情状态变更时重新获取
     */
    protected void onQuoteStatusChanged() {
        onViewVisibleToUser();
    }

    public abstract void updateSymbol(ViewQuotation symbol);

    @Override
    public void onUpdateDataList(List<T> list, int count, String message) {
        // do nothing
    }

    @Override
    public void onUpdateError(int errorCode, String message) {
        // do Nothing
    }

    @Override
    public void onUpdateEmptyList(String message) {
        // do Nothing
    }

    /**
     * 当前视图对用户可见
     */
    public void onViewVisibleToUser() {
    };

    public void setUpdateStatusListener(UpdateStatusListener listener) {
        this.updateStatusListener = listener;
    }
}
