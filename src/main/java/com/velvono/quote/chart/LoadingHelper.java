/*
 * Switches one screen area between loading, empty, error, blank and content displays by showing or
 * hiding a content view, up to three TextViews and up to four optional container layouts. Callers
 * first set texts, drawables, containers and listeners, then call a set*State method; each one
 * goes through the private setState. setState hides every part not used by the chosen state, shows
 * the parts it needs, and notifies the OnStateChangeListener. It then runs afterSettingState. Only
 * the error state adds a retry click handler, and an exception thrown during a switch is reported
 * as onUnknownState.
 */
package com.velvono.quote.chart;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.R;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.LogUtils;

public class LoadingHelper {
    /**
     * SUCCESS has no branch of its own in setState; it falls through to the final else branch,
     * which shows the content view.
     */
    public enum State {
        LOADING, EMPTY, ERROR, SUCCESS, ALL_NONE
    }

    /**
     * Each drawable is placed above the text of its TextView when that state is shown. They stay
     * null until setDrawable is called, and a null drawable clears any top drawable left by an
     * earlier state.
     */
    private Drawable mLoadingDrawable;
    private Drawable mEmptyDrawable;
    private Drawable mErrorDrawable;
    /**
     * These four views are used without null checks, so each must be non-null; otherwise setState
     * ends in its catch block and reports onUnknownState.
     */
    private final View mSuccessView;
    private final TextView mLoadingView;
    private final TextView mEmptyView;
    private final TextView mErrorView;
    /**
     * These containers are optional. Every use is null-checked, and they stay null unless
     * setParentLayout is called.
     */
    private ViewGroup mLoadingLayout;
    private ViewGroup mEmptyLayout;
    private ViewGroup mErrorLayout;
    private ViewGroup mNoneLayout;
    /**
     * String resource ids that are passed to setText only when the matching state is next set.
     * Changing one does not update a view that is already showing.
     */
    private int mLoadingTextId;
    private int mEmptyTextId;
    private int mErrorTextId;
    /**
     * Read at click time rather than when the click handler is built, so a retry listener set
     * after entering the error state still receives clicks.
     */
    private OnRetryListener mListener;
    private OnStateChangeListener mStateChangeListener;

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Each setState call makes one of the first five callbacks, with the container for that state
     * (which may be null). onUnknownState also fires if setState catches an exception, and that
     * includes an exception thrown by one of these callbacks.
     */
    public interface OnStateChangeListener {
        void onEmptyState(LoadingHelper helper, View successView, ViewGroup emptyViewLayout);

        void onErrorState(LoadingHelper helper, View successView, ViewGroup errorViewLayout);

        void onLoadingState(LoadingHelper helper, View successView, ViewGroup loadingViewLayout);

        void onNoneState(LoadingHelper helper, View successView);

        void onSuccessState(LoadingHelper helper, View successView);

        void onUnknownState(LoadingHelper helper, View successView);
    }

    /**
     * The same TextView fills the loading, empty and error roles. setState hides the other roles
     * before it shows the current one, so the shared view ends up visible.
     */
    public LoadingHelper(View successView, TextView loadingEmptyErrorView) {
        this(successView, loadingEmptyErrorView, loadingEmptyErrorView, loadingEmptyErrorView);
    }

    public LoadingHelper(View successView, TextView loadingView,
                         TextView emptyView, TextView errorView) {
        mSuccessView = successView;
        mLoadingView = loadingView;
        mEmptyView = emptyView;
        mErrorView = errorView;

        mLoadingTextId = R.string.loading_data_in_child;
        mEmptyTextId = R.string.no_data_in_today;
        mErrorTextId = R.string.loading_fail_in_child;
    }

    /**
     * Called from setState's finally block after every switch, even one that threw. It does
     * nothing here, so subclasses can add work that runs after each state change.
     */
    protected void afterSettingState(State state) {

    }

    public void setAllNoneState() {
        setState(State.ALL_NONE);
    }

    public void setEmptyState() {
        setState(State.EMPTY);
    }

    /**
     * Only stores the id; the text changes on the next setEmptyState.
     */
    public void setEmptyViewText(int resId) {
        mEmptyTextId = resId;
    }

    public void setErrorState() {
        setState(State.ERROR);
    }

    public void setErrorViewText(int resId) {
        mErrorTextId = resId;
    }

    public void setLoadingState() {
        setState(State.LOADING);
    }

    public void setLoadingViewText(int resId) {
        mLoadingTextId = resId;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    /**
     * Builds a new click handler each time the error state is shown and attaches it to the error
     * layout (if set) and the error TextView. A click does nothing while no retry listener is set.
     */
    private void setRetryListener() {
        AvoidDoubleClickListener listener = new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onRetry();
                }
            }
        };
        if (mErrorLayout != null) {
            mErrorLayout.setOnClickListener(listener);
        }
        mErrorView.setOnClickListener(listener);
    }

    /**
     * Each branch hides the containers and views it does not use, then shows its own, calls the
     * matching callback and logs.
     */
    private void setState(State state) {
        try {
            if (state == State.LOADING) {
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.GONE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                if (mNoneLayout != null) {
                    mNoneLayout.setVisibility(View.GONE);
                }

                // Hiding the empty and error views before showing the loading view matters when
                // one TextView fills every role: the last visibility call wins, so it stays
                // visible.
                mSuccessView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                // Removes any retry handler left from the error state, so tapping the loading text
                // does not trigger a retry.
                mErrorView.setOnClickListener(null);

                mLoadingView.setText(mLoadingTextId);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setCompoundDrawablesWithIntrinsicBounds(
                        null, mLoadingDrawable, null, null);

                if (mStateChangeListener != null) {
                    mStateChangeListener.onLoadingState(this,
                            mSuccessView, mLoadingLayout);
                }

                LogUtils.DEBUG.e(getClass().getSimpleName(), "ui状态设置：加载中");
            } else if (state == State.EMPTY) {
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.GONE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                if (mNoneLayout != null) {
                    mNoneLayout.setVisibility(View.GONE);
                }

                mSuccessView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);

                // When both fields point to the same TextView, hiding it here would only be undone
                // when the empty view is shown below, so the call is skipped.
                if (mEmptyView != mErrorView) {
                    mErrorView.setVisibility(View.GONE);
                }
                mEmptyView.setText(mEmptyTextId);
                mErrorView.setOnClickListener(null);

                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setCompoundDrawablesWithIntrinsicBounds(
                        null, mEmptyDrawable, null, null);

                if (mStateChangeListener != null) {
                    mStateChangeListener.onEmptyState(this,
                            mSuccessView, mEmptyLayout);
                }

                LogUtils.DEBUG.e(getClass().getSimpleName(), "ui状态设置：空数据");
            } else if (state == State.ERROR) {
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                if (mNoneLayout != null) {
                    mNoneLayout.setVisibility(View.GONE);
                }

                mSuccessView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);

                // The loading and empty views are hidden first so that a shared TextView ends up
                // visible with the error text and drawable.
                mErrorView.setVisibility(View.VISIBLE);
                mErrorView.setText(mErrorTextId);
                mErrorView.setCompoundDrawablesWithIntrinsicBounds(
                        null, mErrorDrawable, null, null);

                // The retry handler is attached only in this branch.
                setRetryListener();

                if (mStateChangeListener != null) {
                    mStateChangeListener.onErrorState(this,
                            mSuccessView, mErrorLayout);
                }

                LogUtils.DEBUG.e(getClass().getSimpleName(), "ui状态设置：错误");
            } else if (state == State.ALL_NONE) {
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.GONE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                if (mNoneLayout != null) {
                    mNoneLayout.setVisibility(View.VISIBLE);
                }

                // Unlike the other branches, this one hides every view, including the content
                // view, so only the optional none layout can be visible.
                mSuccessView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mErrorView.setOnClickListener(null);

                mLoadingView.setVisibility(View.GONE);

                if (mStateChangeListener != null) {
                    mStateChangeListener.onNoneState(this, mSuccessView);
                }

                LogUtils.DEBUG.e(getClass().getSimpleName(), "ui状态设置：全隐藏");
            } else {
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.GONE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                if (mNoneLayout != null) {
                    mNoneLayout.setVisibility(View.GONE);
                }

                mSuccessView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);

                // Puts the loading text back on the now-hidden loading view. With a shared
                // TextView, this replaces leftover empty or error text before the next loading
                // state.
                mLoadingView.setText(mLoadingTextId);
                mErrorView.setOnClickListener(null);

                if (mStateChangeListener != null) {
                    mStateChangeListener.onSuccessState(this, mSuccessView);
                }

                LogUtils.DEBUG.e(getClass().getSimpleName(), "ui状态设置：成功");
            }
        } catch (Exception e) {
            // Views changed before the exception keep their new visibility, because nothing is
            // rolled back.
            e.printStackTrace();
            LogUtils.DEBUG.e(getClass().getSimpleName(),
                    "ui状态设置异常，因为：" + e.getMessage());
            if (mStateChangeListener != null) {
                mStateChangeListener.onUnknownState(this, mSuccessView);
            }
        } finally {
            // Runs even after an exception, so the hook sees every requested state.
            afterSettingState(state);
        }
    }

    public void setSuccessState() {
        setState(State.SUCCESS);
    }

    /**
     * Only stores the drawables; each one is applied the next time its state is set.
     */
    public void setDrawable(Drawable loadingDrawable, Drawable emptyDrawable,
                            Drawable errorDrawable) {
        mEmptyDrawable = emptyDrawable;
        mLoadingDrawable = loadingDrawable;
        mErrorDrawable = errorDrawable;
    }

    /**
     * Any argument may be null, and that container is then skipped in every state change.
     */
    public void setParentLayout(ViewGroup loadingLayout, ViewGroup emptyLayout,
                                ViewGroup errorLayout, ViewGroup noneLayout) {
        mLoadingLayout = loadingLayout;
        mEmptyLayout = emptyLayout;
        mErrorLayout = errorLayout;
        mNoneLayout = noneLayout;
    }

    /**
     * Empty implementations of every callback, so a listener can override only the ones it needs.
     */
    public static class SimpleStateChangeAdapter implements OnStateChangeListener {
        @Override
        public void onEmptyState(LoadingHelper helper, View successView,
                                 ViewGroup emptyViewLayout) {

        }

        @Override
        public void onErrorState(LoadingHelper helper, View successView,
                                 ViewGroup errorViewLayout) {

        }

        @Override
        public void onLoadingState(LoadingHelper helper, View successView,
                                   ViewGroup loadingViewLayout) {

        }

        @Override
        public void onNoneState(LoadingHelper helper, View successView) {

        }

        @Override
        public void onSuccessState(LoadingHelper helper, View successView) {

        }

        @Override
        public void onUnknownState(LoadingHelper helper, View successView) {

        }
    }
}
