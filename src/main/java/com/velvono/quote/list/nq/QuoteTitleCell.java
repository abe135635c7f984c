/*
 * Builds one column header for a quote list: createCellView inflates a title text and sort icon,
 * and when the column's sort type is not OnTitleSortListener.SORT_NONE, a debounced click handler
 * steps sortCount through its states, swaps the icon and reports SORT_DOWN, SORT_UP or SORT_NONE
 * with the sort type to the listener. A click handler or listener must be set before
 * createCellView for it to be attached or to receive onCreate; a listener set later still gets
 * onSort, since it is read at click time. The other setters change the inflated views afterward,
 * and most of them do nothing while those views are null.
 */
package com.velvono.quote.list.nq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.R;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

import java.util.List;

public class QuoteTitleCell implements ViewCell {

    /** 没有任何排序 */
    public static final String SORT_NONE = "N";
    /** 点击二次排序, 顺序排序 */
    public static final String SORT_UP = "A";
    /** 点击一次排序, 逆序排序 */
    public static final String SORT_DOWN = "D";

    /** 点击次数 */
    public static final int SORT_COUNT_NONE = 0;
    public static final int SORT_COUNT_DESC = 1;
    public static final int SORT_COUNT_ASC = 2;

    /**
     * Click-state counter, kept in 0..2 by both the click handler and setSortCount; the
     * SORT_COUNT_* values map it to unsorted, descending and ascending.
     */
    private int sortCount = SORT_COUNT_NONE;
    /**
     * When true, clicks alternate between descending and ascending only; when false, a third click
     * returns to unsorted.
     */
    private boolean isOnlyUpDown = true;
    private final int index;
    private final String mTitle;
    /**
     * Sort key handed back to onSort; OnTitleSortListener.SORT_NONE (-1) marks a column that
     * cannot be sorted.
     */
    private final int sortType;
    private OnTitleSortListener mListener;

    private TextView mTitleView;
    private ImageView mSortView;
    private LinearLayout mTitleLayout;
    private View mView;

    /**
     * Held so that createCellView can attach a handler that was set before the views were
     * inflated.
     */
    private View.OnClickListener mClickListener;

    public QuoteTitleCell(String title, int index, int sort) {
	mTitle = title;
	this.index = index;
	sortType = sort;
    }

    @Override
    @SuppressLint("InflateParams")
    public void createCellView(Context context) {
	View view = LayoutInflater.from(context).inflate(R.layout.dz_item_stock_quote_title, null);
	mTitleLayout = (LinearLayout) view.findViewById(R.id.quote_item_title_layout_id);
	mTitleView = (TextView) view.findViewById(R.id.title_id);
	mSortView = (ImageView) view.findViewById(R.id.sort_id);
	mTitleView.setText(mTitle);
	mView = view;

	// The layout keeps this handler, but for sortable columns addListener below replaces it on the
	// title and sort views, so the order of these two steps decides which handler those views end
	// up with.
	mTitleLayout.setOnClickListener(mClickListener);
	mTitleView.setOnClickListener(mClickListener);
	mSortView.setOnClickListener(mClickListener);

	if (mListener != null)
	    mListener.onCreate(this, mTitleView, mSortView, mTitle);

	addListener(context);
    }

    private void addListener(Context context) {
	if (sortType != OnTitleSortListener.SORT_NONE) {
	    View.OnClickListener listener = new AvoidDoubleClickListener() {

		@Override
		public void onAvoidDoubleClick(View v) {
		    // Worked cycle with isOnlyUpDown true: 0 to 1 (descending), 1 to 2 (ascending), 2 to
		    // 3, which wraps back to 1; with it false, 3 wraps to 0 and the icon returns to
		    // unsorted.
		    sortCount++;
		    if (isOnlyUpDown) {
			if (sortCount > SORT_COUNT_ASC)
			    sortCount = SORT_COUNT_DESC;
		    } else {
			if (sortCount > SORT_COUNT_ASC)
			    sortCount = SORT_COUNT_NONE;
		    }
		    switch (sortCount) {
		    case SORT_COUNT_DESC:
			mSortView.setImageResource(R.mipmap.sort_down);
			if (mListener != null)
			    mListener.onSort(QuoteTitleCell.this, SORT_DOWN, sortType);
			break;
		    case SORT_COUNT_ASC:
			mSortView.setImageResource(R.mipmap.sort_up);
			if (mListener != null)
			    mListener.onSort(QuoteTitleCell.this, SORT_UP, sortType);
			break;
		    case SORT_COUNT_NONE:
		    default:
			mSortView.setImageResource(R.mipmap.sort_none);
			if (mListener != null)
			    mListener.onSort(QuoteTitleCell.this, SORT_NONE, sortType);
			break;
		    }
		}
	    };
	    mSortView.setVisibility(View.VISIBLE);
	    mSortView.setOnClickListener(listener);
	    mTitleView.setOnClickListener(listener);
	} else {
	    // Non-sortable columns hide the icon and drop any click handler on the title and icon,
	    // including one set by setOnClickListener before creation.
	    mSortView.setVisibility(View.GONE);
	    mSortView.setOnClickListener(null);
	    mTitleView.setOnClickListener(null);
	}
    }

    @Override
    public View getCellView() {
	return mView;
    }

    public String getTitle() {
	return mTitleView.getText().toString();
    }

    public int getIndex() {
	return index;
    }

    public int getSortType() {
	return sortType;
    }

    @Override
    public void handlerCell(List<? extends DataCell> dataLst) {
    }

    public interface OnTitleSortListener {

	/**
	 * sortType value that turns sorting off for a cell.
	 */
	int SORT_NONE = -1;

	void onSort(QuoteTitleCell cell, String sort, int sortType);

	/**
	 * Called from createCellView once the views exist, so the listener can style them.
	 */
	void onCreate(QuoteTitleCell cell, TextView title, ImageView sort, String titleStr);

    }

    public void setOnTitleSortListener(OnTitleSortListener listener) {
	mListener = listener;
    }

    public void setOnlyUpDown(boolean isUpDown) {
	isOnlyUpDown = isUpDown;
    }

    public View getView() {
	return mView;
    }

    public void setTitleLayoutGravity(int gravity) {
	if (mTitleLayout != null)
	    mTitleLayout.setGravity(gravity);
    }

    public void setTitleLayoutPadding(int left, int top, int right, int bottom) {
	if (mTitleLayout != null) {
	    // -1 keeps that side's current padding, e.g. (-1, 8, -1, 8) changes only top and bottom;
	    // the horizontal sides are read as start and end.
	    left = (left == -1) ? mTitleLayout.getPaddingStart() : left;
	    top = (top == -1) ? mTitleLayout.getPaddingTop() : top;
	    right = (right == -1) ? mTitleLayout.getPaddingEnd() : right;
	    bottom = (bottom == -1) ? mTitleLayout.getPaddingBottom() : bottom;
	    mTitleLayout.setPadding(left, top, right, bottom);
	}
    }

    public void setDrawable(Drawable drawable, int gravity) {
	if (mTitleView != null) {
	    // Any gravity other than TOP, BOTTOM or START, including LEFT, puts the drawable at the
	    // end; each call clears drawables on the other sides because null is passed for them.
	    switch (gravity) {
	    case Gravity.TOP:
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		break;
	    case Gravity.BOTTOM:
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
		break;
	    case Gravity.START:
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		break;
	    case Gravity.END:
	    default:
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		break;
	    }
	}
    }

    /**
     * Calling this after createCellView replaces the sort handler on the title and sort views, so
     * clicks there stop changing the sort state.
     */
    public void setOnClickListener(View.OnClickListener listener) {
	mClickListener = listener;
	if (mTitleLayout != null)
	    mTitleLayout.setOnClickListener(listener);
	if (mTitleView != null)
	    mTitleView.setOnClickListener(listener);
	if (mSortView != null)
	    mSortView.setOnClickListener(listener);

    }

    public void setTextSize(float textSize) {
	if (mTitleView != null)
	    mTitleView.setTextSize(textSize);
    }

    public void setSortCount(int count) {
	// Out-of-range counts fall back to unsorted, e.g. 5 or -1 become 0; the count is stored even
	// before the views exist, but the icon is left alone then.
	if (count > SORT_COUNT_ASC || count < SORT_COUNT_NONE)
	    count = SORT_COUNT_NONE;
	sortCount = count;
	if (mSortView == null)
	    return;
	switch (count) {
	case SORT_COUNT_ASC:
	    mSortView.setImageResource(R.mipmap.sort_up);
	    break;
	case SORT_COUNT_DESC:
	    mSortView.setImageResource(R.mipmap.sort_down);
	    break;
	case SORT_COUNT_NONE:
	default:
	    mSortView.setImageResource(R.mipmap.sort_none);
	    break;
	}
    }

    public void setSortUpDown(int down) {
	if (mSortView != null) {
	    // 0 selects ascending and any other value selects descending; before the views exist
	    // nothing changes, the count included.
	    sortCount = (down == 0) ? SORT_COUNT_ASC : SORT_COUNT_DESC;
	    mSortView.setImageResource((down == 0) ? R.mipmap.sort_up : R.mipmap.sort_down);
	}
    }

    public void setSortNone(boolean isClearCount) {
	// Non-sortable columns are left untouched; passing false keeps the count, so the next click
	// continues from the earlier state while the icon shows unsorted.
	if (sortType != OnTitleSortListener.SORT_NONE) {
	    if (isClearCount)
		sortCount = SORT_COUNT_NONE;
	    mSortView.setImageResource(R.mipmap.sort_none);
	}
    }

    public void setSortDrawable(Drawable drawable, int width, int height) {
	if (mSortView != null) {
	    mSortView.setImageDrawable(drawable);
	    mSortView.setVisibility(View.VISIBLE);
	    // Only a positive width and height resize the icon; otherwise it keeps its current size.
	    if (width > 0 && height > 0) {
		UIUtils.setViewWidthHeight(mSortView, width, height);
	    }
	}
    }

    public void setTextColor(int color) {
	mTitleView.setTextColor(color);
    }

    public void setTitle(String title) {
	// Null or empty titles are ignored and the current text stays.
	if (!TextUtils.isEmpty(title))
	    mTitleView.setText(title);
    }

}
