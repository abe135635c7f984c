/*
 * Wraps one inflated tick row and holds its time, price and volume text views, whose text, colour
 * and size can be set together or one at a time.
 */
package com.dz.app.main.market.fragment.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;

public class TickItemHandler {
    private final View mRootView;
    private final TextView mTimeView;
    private final TextView mPriceView;
    private final TextView mVolumeView;

    public TickItemHandler(Context context) {
        // Inflating with a null parent leaves the layout params from the XML root unapplied; the
        // caller must add getView() to a container to show the row.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.dz_item_tick, null);
        mRootView = view;
        mTimeView = mRootView.findViewById(R.id.time_id);
        mPriceView = mRootView.findViewById(R.id.price_id);
        mVolumeView = mRootView.findViewById(R.id.volume_id);
    }

    private void setView(TextView view, final String text, final int color, final int textSize) {
        view.setText(text);
        view.setTextColor(color);
        // The int size widens to the single-argument float overload, which treats the value as
        // scaled sp units.
        view.setTextSize(textSize);
    }

    public View getView() {
        return mRootView;
    }

    /**
     * This combined setter and the other two combined setters go through setView, so each applies
     * text, colour and size together.
     */
    public void setPriceView(String text, int color, int size) {
        setView(mPriceView, text, color, size);
    }

    public void setPriceViewColor(int color) {
        mPriceView.setTextColor(color);
    }

    public void setPriceViewText(String text) {
        mPriceView.setText(text);
    }

    public void setPriceViewTextSize(int size) {
        mPriceView.setTextSize(size);
    }

    public void setTimeView(String text, int color, int size) {
        setView(mTimeView, text, color, size);
    }

    public void setTimeViewColor(int color) {
        mTimeView.setTextColor(color);
    }

    public void setTimeViewText(String text) {
        mTimeView.setText(text);
    }

    public void setTimeViewTextSize(int size) {
        mTimeView.setTextSize(size);
    }

    public void setVolumeView(String text, int color, int size) {
        setView(mVolumeView, text, color, size);
    }

    public void setVolumeViewColor(int color) {
        mVolumeView.setTextColor(color);
    }

    public void setVolumeViewText(String text) {
        mVolumeView.setText(text);
    }

    public void setVolumeViewTextSize(int size) {
        mVolumeView.setTextSize(size);
    }
}
