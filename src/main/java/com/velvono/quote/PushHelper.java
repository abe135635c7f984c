/*
 * Keeps a screen's list of push subscriptions and registers or unregisters them with the global
 * PushManager.INSTANCE under this helper's module name. When a LifecycleOwner is given, an inner
 * observer forwards its events: resume binds the quote url and then registers every stored item,
 * pause unregisters them, and destroy drops the list. In FRAGMENT mode, fragment hidden and shown
 * also stop and start the items. register and clearAndRegister store an item and register it at
 * once. addPushItemOnly only stores one, and registerAllType registers without storing, so the
 * lifecycle never re-registers or unregisters that subscription.
 */
package com.velvono.quote;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.velvono.http.BusinessLifeCycleCallback;
import com.velvono.http.PLog;
import com.velvono.quote.entity.ViewSimpleStock;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送Helper
 */
public final class PushHelper {
    /**
     * Activity
     */
    public static final int ACTIVITY = 0;
    /**
     * Fragment
     */
    public static final int FRAGMENT = 1;

    /**
     * 股票详情
     */
    public static final Module STOCK_DETAIL = new Module("stock_detail");
    /**
     * Has its own name, separate from STOCK_DETAIL; each helper's key also gets a hash suffix.
     */
    public static final Module STOCK_LAND_DETAIL = new Module("stock_land_detail");
    /**
     * 自选
     */
    public static final Module OPTIONALS = new Module("optionals");
    /**
     * 行情报价
     */
    public static final Module QUOTE_LIST = new Module("quotation_list");
    /**
     * 指数成份股
     */
    public static final Module INDEX_STOCKS = new Module("index_stocks");
    /**
     * 窝轮列表
     */
    public static final Module WARRANT_LIST = new Module("WarrantList");
    /**
     * 港股
     */
    public static final Module HK_MARKET = new Module("hk_market");
    /**
     * 港股 AH 股
     */
    public static final Module HK_AH_LIST = new Module("hk_ah_list");
    /**
     * 港股 期权
     */
    public static final Module HK_OPTIONS = new Module("hk_options");
    public static final Module HK_OPTION_STOCK = new Module("hk_option_stock");

    /**
     * 推送所属的模块名称（附加实例哈希值）
     */
    @NonNull
    private final String moduleName;

    /**
     * One subscription: stocks, receiver and push types. The stock list is copied into a new list,
     * so later changes to the caller's list do not reach it, and null or empty gives an empty
     * list. The types array is kept as passed.
     */
    public static class PushItem {
        @NonNull
        private final List<ViewSimpleStock> stocks;
        private final Push pushReceiver;
        private final String[] pushTypes;

        public PushItem(@Nullable List<ViewSimpleStock> stocks, Push pushReceiver, String[] pushTypes) {
            this.stocks = new ArrayList<>();
            this.pushReceiver = pushReceiver;
            this.pushTypes = pushTypes;
            if (stocks != null && stocks.size() > 0) {
                this.stocks.addAll(stocks);
            }
        }
    }

    /**
     * Records whether mObserver is attached to the owner's lifecycle, so addObserver never
     * attaches it twice.
     */
    private boolean isAddObserver = false;
    @Nullable
    private QuoteUrl<?> mQuoteUrl = null;
    /**
     * Holds only ACTIVITY or FRAGMENT, because the constructor maps any other value to ACTIVITY.
     */
    private final int mode;
    /**
     * The items re-registered on resume or shown and unregistered on pause or hidden.
     */
    private final List<PushItem> mPushItemList = new ArrayList<>();
    private final LifecycleOwner mOwner;
    /**
     * Stays null when no owner is given, which makes addObserver a no-op.
     */
    private PushLifecycleObserver mObserver;

    public static class Module {
        @NonNull
        private final String name;

        private Module(String name) {
            // Null or empty names become "DefaultModule". The private constructor limits modules
            // to the constants above.
            this.name = TextUtils.isEmpty(name) ? "DefaultModule" : name;
        }

        @NonNull
        public final String getName() {
            return name;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }
    }

    private String getTag() {
        return PushHelper.class.getSimpleName() + ">>" + moduleName;
    }

    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @Nullable LifecycleOwner owner, @NonNull Module moduleName, int mode) {
        this(quoteUrl, owner, moduleName.getName(), mode);
    }

    /**
     * The name gets this instance's hashCode appended, for example "optionals" plus the hash, so
     * two helpers for the same module keep separate keys. Null or empty becomes "PushHelper" plus
     * the hash. The observer attaches immediately, and the log shows the raw parameter without the
     * suffix.
     */
    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @Nullable LifecycleOwner owner, @Nullable String moduleName, int mode) {
        this.mode = mode == FRAGMENT ? FRAGMENT : ACTIVITY;
        this.moduleName = (TextUtils.isEmpty(moduleName) ? "PushHelper" : moduleName) + hashCode();
        this.mOwner = owner;
        if (owner != null) {
            mObserver = new PushLifecycleObserver();
            owner.getLifecycle().addObserver(mObserver);
            isAddObserver = true;
        }
        setQuoteUrl(quoteUrl);
        PLog.d(getTag(), "初始化推送>>moduleName=" + moduleName);
    }

    /**
     * No owner means no lifecycle forwarding, so the caller must drive onResume/onPause or
     * register/unregister itself.
     */
    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @NonNull Module moduleName, int mode) {
        this(quoteUrl, null, moduleName, mode);
    }

    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @Nullable String moduleName, int mode) {
        this(quoteUrl, null, moduleName, mode);
    }

    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @Nullable String moduleName) {
        this(quoteUrl, moduleName, ACTIVITY);
    }

    public PushHelper(@Nullable QuoteUrl<?> quoteUrl, @NonNull Module moduleName) {
        this(quoteUrl, moduleName, ACTIVITY);
    }

    /**
     * Calls PushManager without a module name, and leaves this helper's item list untouched.
     */
    public void clear() {
        clearAllRegisterPush();
    }

    public void clearAllRegisterPush() {
        PushManager.INSTANCE.clearAllRegisterPush();
    }

    @NonNull
    public String[] getAllPushType() {
        // Builds a new array on each call, so callers may change it safely.
        return new String[]{
                "quote",
                "tick",
                "bq"
        };
    }

    @NonNull
    public String[] getBrokerPushType() {
        return new String[]{"bq"};
    }

    @NonNull
    public String[] getQuotePushType() {
        return new String[]{
                "quote"
        };
    }

    @NonNull
    public String[] getQuoteTickType() {
        return new String[]{
                "quote",
                "tick"
        };
    }

    @NonNull
    public String[] getTickPushType() {
        return new String[]{"tick"};
    }

    /**
     * The annotated methods are invoked by the Lifecycle. The three BusinessLifeCycleCallback
     * methods run only when something calls that callback.
     */
    private class PushLifecycleObserver implements LifecycleObserver, BusinessLifeCycleCallback {
        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_CREATE)");
            PushHelper.this.onCreate();
        }

        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_START)");
            PushHelper.this.onStart();
        }

        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_RESUME)");
            PushHelper.this.onResume();
        }

        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_PAUSE)");
            PushHelper.this.onPause();
        }

        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_STOP)");
            PushHelper.this.onStop();
        }

        @Override
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "@OnLifecycleEvent(Event.ON_DESTROY)");
            PushHelper.this.onDestroy();
        }

        @Override
        public void onFragmentHidden() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "onFragmentHidden()");
            PushHelper.this.onFragmentHidden();
        }

        @Override
        public void onFragmentShown() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "onFragmentShown()");
            PushHelper.this.onFragmentShown();
        }

        @Override
        public void onDestroyView() {
            PLog.d("PushLifecycleObserver>>" + moduleName, "onDestroyView()");
            PushHelper.this.onDestroyView();
        }
    }

    public void onCreate() {

    }

    /**
     * Drops the items without unregistering them. Pause runs before destroy, so they were already
     * unregistered there.
     */
    public void onDestroy() {
        mPushItemList.clear();
    }

    public void onDestroyView() {
        PLog.d(getTag(), "onDestroyView()");
    }

    public void onFragmentHidden() {
        PLog.d(getTag(), "onFragmentHidden()");
        // In ACTIVITY mode, hidden and shown only log.
        if (mode == FRAGMENT) {
            /*
             * Fragment隐藏的时候直接注销这个模块已登记的推送
             */
            stopPushingRequest();
        }
    }

    public void onFragmentShown() {
        PLog.d(getTag(), "onFragmentShown()");
        if (mode == FRAGMENT) {
            /*
             * Fragment显示的时候直接恢复推送
             */
            startPushingRequest();
        }
    }

    public void onPause() {
        stopPushingRequest();
    }

    public void onResume() {
        // Binds the listener before registering, so the pushes that follow have a listener in
        // place.
        PushManager.INSTANCE.binderListener(mQuoteUrl);
        startPushingRequest();
    }

    public void onStart() {
    }

    public void onStop() {

    }

    private void startPushingRequest() {
        for (PushItem push : mPushItemList) {
            PushManager.INSTANCE.register(moduleName, push.stocks, push.pushReceiver, push.pushTypes);
        }
    }

    private void stopPushingRequest() {
        for (PushItem push : mPushItemList) {
            PushManager.INSTANCE.unregister(moduleName, push.stocks, push.pushReceiver, push.pushTypes);
        }
    }

    public void addObserver() {
        if (mOwner != null && mObserver != null && !isAddObserver) {
            mOwner.getLifecycle().addObserver(mObserver);
            isAddObserver = true;
        }
    }

    /**
     * Stored items take effect only at the next resume, shown or register() call.
     */
    public void addPushItemOnly(List<ViewSimpleStock> codes, Push push) {
        PushItem pushItem = new PushItem(codes, push, getQuotePushType());
        mPushItemList.add(pushItem);
    }

    public void clearAndRegister(List<ViewSimpleStock> codes, Push push) {
        clearAndRegister(codes, push, getQuotePushType());
    }

    /**
     * 清除已有推送后重新注册
     *
     * @param codes       代码集合
     * @param push        推送接收器
     * @param types       推送类型，为空时使用行情推送类型
     */
    public void clearAndRegister(List<ViewSimpleStock> codes, Push push, @Nullable String[] types) {
        // Old items must be unregistered before the list is cleared, or they would stay registered
        // with no record left to unregister them. Null types default to quote.
        stopPushingRequest();
        mPushItemList.clear();
        mPushItemList.add(new PushItem(codes, push, types == null ? getQuotePushType() : types));
        PushManager.INSTANCE.register(this.moduleName, codes, push, types == null ? getQuotePushType() : types);
    }

    public void register(List<ViewSimpleStock> codes, Push push) {
        // Appends without removing duplicates: two calls with the same arguments store two items.
        PushItem item = new PushItem(codes, push, getQuotePushType());
        mPushItemList.add(item);
        PushManager.INSTANCE.register(moduleName, codes, push, getQuotePushType());
    }

    public void register() {
        startPushingRequest();
    }

    public void registerAllType(List<ViewSimpleStock> codes, Push push) {
        // Not stored, so pause, resume and unregister() never touch this subscription.
        PushManager.INSTANCE.register(moduleName, codes, push, getAllPushType());
    }

    public synchronized void setNeedInterceptPush(boolean needIntercept) {
    }

    public void setQuoteUrl(@Nullable QuoteUrl<?> quoteUrl) {
        mQuoteUrl = quoteUrl;
    }

    /**
     * Keeps the items, so a later register() or resume restores them.
     */
    public void unregister() {
        stopPushingRequest();
    }
}
