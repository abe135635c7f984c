package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dz.app.R;

/**
 * Pull-to-refresh container that also keeps the load-more state of its list: createFooterView
 * makes the "loading more" footer the owner places under the list, and setLoading shows it while
 * a load-more runs (only when loading is enabled).
 */
public class RefreshAndLoadView extends SwipeRefreshLayout {

    private boolean isEnableLoading = true;
    private boolean isLoading;
    private TextView mFooterView;

    public RefreshAndLoadView(Context context) {
        super(context);
    }

    public RefreshAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsEnableLoading(boolean enable) {
        isEnableLoading = enable;
        // Disabling also ends a running load-more and hides the footer.
        if (!enable) {
            setLoading(false);
        }
    }

    public boolean isEnableLoading() {
        return isEnableLoading;
    }

    public void setLoading(boolean loading) {
        // Loading is never true while loading is disabled.
        isLoading = loading && isEnableLoading;
        // The footer may not exist yet; createFooterView applies the state then.
        if (mFooterView != null) {
            mFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /** Stops the refresh spinner. */
    public void finishRefreshing() {
        setRefreshing(false);
    }

    /** The load-more footer ("loading more" text); created once, placed by the caller. */
    public TextView createFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(getContext());
            mFooterView.setText(R.string.loading_more);
            // A footer made later shows the state already set.
            mFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        return mFooterView;
    }
}
