/*
 * Header cell of a quote table: it inflates a title layout with a sort icon and, when the column
 * is sortable, turns taps into a cycle of sort states. Each tap advances sortCount, updates the
 * icon from custom drawables or default mipmaps, and reports A, D or N to the listener.
 * setSortCount sets the state and the icon directly without notifying the listener.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.R;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

/**
 * 表格标题单元格
 */
public class TitleCell {

    /**
     * Sort states held in sortCount are 0 for none, 1 for descending and 2 for ascending, and a
     * tap moves to the next number.
     */
    public static final int SORT_COUNT_NONE = 0;
    public static final int SORT_COUNT_DESC = 1;
    public static final int SORT_COUNT_ASC = 2;

    private final Context mContext;
    private final int index;
    /**
     * Column sort key passed to the listener; a value below 0 makes the column unsortable.
     */
    private final int sortType;

    private View mView;
    private ImageView mSortView;
    private TextView mTitleView;
    private LinearLayout mTitleLayout;

    private int sortCount = 0;
    /**
     * When true, taps alternate between descending and ascending only; when false, the cycle also
     * returns to none.
     */
    private boolean isOnlyUpDown = true;

    private OnTitleSortListener mListener;

    private Drawable sortUp;
    private Drawable sortDown;
    private Drawable sortNone;

    public TitleCell(Context context, String title, int index, int sortType) {
        this.mContext = context;
        this.index = index;
        this.sortType = sortType;
        this.inflate(title);
    }

    private void addListener() {
        // Unsortable columns hide the icon and clear both click listeners, so a later tap does
        // nothing.
        if (sortType > -1) {
            AvoidDoubleClickListener listener = new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    sortCount++;
                    // With up/down only, 0 goes to 1 (D), then 2 (A), then 3 wraps to 1; otherwise
                    // 3 wraps to 0 (N), giving the cycle D, A, N.
                    if (isOnlyUpDown) {
                        if (sortCount > 2) {
                            sortCount = 1;
                        }
                    } else {
                        if (sortCount > 2) {
                            sortCount = 0;
                        }
                    }
                    switch (sortCount) {
                        case SORT_COUNT_ASC:
                            // Custom drawables are read at tap time, so setSortDrawable called
                            // after construction still takes effect here.
                            if (sortUp == null) {
                                mSortView.setImageResource(R.mipmap.sort_up);
                            } else {
                                mSortView.setImageDrawable(sortUp);
                            }
                            if (mListener != null) {
                                mListener.onSort(TitleCell.this, "A", sortType);
                            }
                            break;
                        case SORT_COUNT_DESC:
                            if (sortDown == null) {
                                mSortView.setImageResource(R.mipmap.sort_down);
                            } else {
                                mSortView.setImageDrawable(sortDown);
                            }
                            if (mListener != null) {
                                mListener.onSort(TitleCell.this, "D", sortType);
                            }
                            break;
                        case SORT_COUNT_NONE:
                        default:
                            if (sortNone == null) {
                                mSortView.setImageResource(R.mipmap.sort_none);
                            } else {
                                mSortView.setImageDrawable(sortNone);
                            }
                            if (mListener != null) {
                                // Clearing the sort reports OnTitleSortListener.SORT_NONE instead
                                // of this column's sortType.
                                mListener.onSort(TitleCell.this, "N", OnTitleSortListener.SORT_NONE);
                            }
                            break;
                    }
                }
            };
            mSortView.setVisibility(View.VISIBLE);
            mSortView.setOnClickListener(listener);
            // The same listener on both the icon and the title lets a tap on either one change the
            // sort.
            mTitleView.setOnClickListener(listener);
        } else {
            mSortView.setVisibility(View.GONE);
            mSortView.setOnClickListener(null);
            mTitleView.setOnClickListener(null);
        }
    }

    /**
     * 加载列表标题布局
     * @param title
     */
    private void inflate(String title) {
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dz_item_stock_quote_title, null);
        TextView titleView = (TextView) view.findViewById(R.id.title_id);
        mTitleLayout = (LinearLayout) view.findViewById(R.id.quote_item_title_layout_id);
        // A null or empty title shows as empty text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        this.mView = view;
        this.mTitleView = titleView;
        this.mSortView = (ImageView) view.findViewById(R.id.sort_id);
        addListener();
    }

    /**
     * 设置排序状态 0-N,1-D,2-A
     * @param sortCount
     */
    public void setSortCount(int sortCount) {
        // Out-of-range values fall back to none, e.g. 3 or -1 both store 0; the listener is not
        // called here.
        if (sortCount > SORT_COUNT_ASC) {
            sortCount = SORT_COUNT_NONE;
        }
        if (sortCount < SORT_COUNT_NONE) {
            sortCount = SORT_COUNT_NONE;
        }
        this.sortCount = sortCount;
        // The icon is chosen from the current drawables, so custom icons must be set before this
        // call to show at once.
        if (mSortView != null) {
            switch (sortCount) {
                case SORT_COUNT_ASC:
                    if (sortUp == null) {
                        mSortView.setImageResource(R.mipmap.sort_up);
                    } else {
                        mSortView.setImageDrawable(sortUp);
                    }
                    break;
                case SORT_COUNT_DESC:
                    if (sortDown == null) {
                        mSortView.setImageResource(R.mipmap.sort_down);
                    } else {
                        mSortView.setImageDrawable(sortDown);
                    }
                    break;
                case SORT_COUNT_NONE:
                default:
                    if (sortNone == null) {
                        mSortView.setImageResource(R.mipmap.sort_none);
                    } else {
                        mSortView.setImageDrawable(sortNone);
                    }
                    break;
            }
        }
    }

    public void setSortDrawable(Drawable sortUp, Drawable sortDown, Drawable sortNone) {
        this.sortUp = sortUp;
        this.sortDown = sortDown;
        this.sortNone = sortNone;
    }

    public void setTitle(String title) {
        // Empty or null titles are ignored, and the previous text is kept.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public void autoFitTextSize() {
        UIUtils.autoFitTextSize(mTitleView);
    }

    public int getIndex() {
        return index;
    }

    public int getSortType() {
        return sortType;
    }

    public String getTitle() {
        // Returns the text currently shown, which may differ from the constructor title after
        // setTitle.
        return mTitleView.getText().toString();
    }

    public View getView() {
        return mView;
    }

    public void setOnTitleSortListener(OnTitleSortListener listener) {
        this.mListener = listener;
    }

    /**
     * This takes effect on the next tap; the current sortCount is not adjusted.
     */
    public void setOnlyUpDown(boolean maybe) {
        isOnlyUpDown = maybe;
    }

    public void setSortIconMinWidth() {
        // The width comes from UIUtils.dp2px with 8.0f.
        UIUtils.setViewWidth(mSortView, UIUtils.dp2px(mContext, 8.0f));
    }

    public void setTextColor(int colorSp) {
        mTitleView.setTextColor(colorSp);
    }

    public void setTextSizeSp(float sizeSp) {
        mTitleView.setTextSize(sizeSp);
    }

    public void setTitleParentGravity(int gravity) {
        mTitleLayout.setGravity(gravity);
    }

    public interface OnTitleSortListener {
        /**
         * 不排序
         */
        int SORT_NONE = -1;
        /**
         * 排序
         * @param cell
         * @param sortType A--asc desc--D  none--N
         * @param sortCell
         */
        void onSort(TitleCell cell, String sortType, int sortCell);
    }

}
