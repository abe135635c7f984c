/*
 * Builds and controls a small overlay view whose only wired control is a button that requests
 * landscape mode. inflate creates the view once and caches it. The visibility and icon methods act
 * on that cached view and do nothing before inflate. Clicks are forwarded to the
 * OnItemCheckListener as LANDSCAPE.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velvono.R;

public class IndexInChartHandler {
    private boolean isInflated = false;
    private View mRootView;
    private ImageView mGo2LandscapeView;
    private final Context mContext;
    private OnItemCheckListener mListener;

    /**
     * Codes passed to onItemChecked; only LANDSCAPE is sent by this class.
     */
    public final static int ZOOM_OUT = 0, MOVE_LEFT = 1, MOVE_RIGHT = 2, LANDSCAPE = 3, ZOOM_IN = 4,
            AB_HANDICAP = 5;

    public View inflate() {
        if (isInflated) {return mRootView;}
        // Inflated without a parent, so the caller must attach the returned view.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dz_item_index_in_chart, null);
        mGo2LandscapeView = rootView.findViewById(R.id.chart_landscape_id);
        // The listener is read at click time, so it may be set before or after inflate.
        mGo2LandscapeView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemChecked(LANDSCAPE);
            }
        });
        isInflated = true;
        mRootView = rootView;
        return rootView;
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position);
    }

    public IndexInChartHandler(Context context) {
        this.mContext = context;
    }

    public void invisible() {
        if (mRootView != null) {mRootView.setVisibility(View.GONE);}
    }

    private void setInvisible2() {}

    public void setLandscapeIcon(Drawable drawable) {
        if (mGo2LandscapeView != null) {
            mGo2LandscapeView.setImageDrawable(drawable);
        }
    }

    public void setVisible(boolean showStatus2) {
        if (showStatus2) {
            setVisible();
        } else {
            setInvisible2();
        }
    }

    private void setVisible() {}

    public void showLandscapeView(boolean show) {
        if (mGo2LandscapeView != null) {
            mGo2LandscapeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void visible() {
        if (mRootView != null) {mRootView.setVisibility(View.VISIBLE);}
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.mListener = listener;
    }
}
