/*
 * Wraps a title bar view whose subtitle switches between a stock code and a price plus
 * change-percent line. The constructor registers this object as the click listener of the title,
 * subtitle and icon areas, and onAvoidDoubleClick routes each click by view id to a
 * caller-supplied OnCommonDetailTitleClickListener. showMode records which subtitle content was
 * last requested, and isAnimationEnd holds back price updates until the switch from code to price
 * has finished animating. Both subtitle handlers do nothing while the subtitle is not VISIBLE, and
 * then they also leave showMode unchanged.
 */
package com.dz.app.main.market.widget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.dz.app.R;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.velvono.util.AvoidDoubleClickListener;

public class CommonDetailTitleHandler extends AvoidDoubleClickListener {
    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final View mLeftLayout;
    private final View mRightLayout;
    private final View mOpenOtherAppLayout;

    private OnCommonDetailTitleClickListener mListener;
    /**
     * Cleared when a code-to-price animation starts and set in its end callback; in price mode,
     * updates are written only once this is true, so updates that arrive while that animation runs
     * are dropped.
     */
    private boolean isAnimationEnd = false;
    //显示股票代码 or 涨跌额 和 涨跌幅
    //0--代码 1--涨跌幅
    private int showMode = 0;

    private static final int STOCK_CODE = 0;
    private static final int CHANGE_PCT = 1;

    public CommonDetailTitleHandler(View view) {
        mTitleView = view.findViewById(R.id.title_id);
        mSubtitleView = view.findViewById(R.id.sub_title_id);
        mLeftLayout = view.findViewById(R.id.left_icon_layout_id);
        mRightLayout = view.findViewById(R.id.right_icon_layout_id);
        mOpenOtherAppLayout = view.findViewById(R.id.refresh_layout_id);

        view.findViewById(R.id.back_icon_layout_id).setOnClickListener(this);
        view.findViewById(R.id.back_icon_id).setOnClickListener(this);
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mOpenOtherAppLayout.setOnClickListener(this);
        view.findViewById(R.id.search_layout_id).setOnClickListener(this);

        // Starts hidden and appears only after hideOrShowOpenOtherAppView(true); GONE also frees
        // its space in the layout.
        mOpenOtherAppLayout.setVisibility(View.GONE);

        mTitleView.setOnClickListener(this);
        mSubtitleView.setOnClickListener(this);
    }

    /**
     * Coming from code mode, this starts the subtitle animation and writes the text and color only
     * in onAnimationEnd. Example: a call with "10.50" and "+1.2%" starts the animation, and a
     * second call before it ends finds showMode 1 and isAnimationEnd false, so its values are
     * discarded and the first text is what appears.
     */
    public void handlePriceAndChangePct(String price, String changePct, @ColorInt int color) {
        if (mSubtitleView.getVisibility() != View.VISIBLE) {
            return;
        }

        final String text = price + "\t\t" + changePct;
        if (showMode == STOCK_CODE) {
            isAnimationEnd = false;
            AppUtil.startAnimationForView(mSubtitleView, 1f, 0f, 200, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationEnd = true;
                    mSubtitleView.setTextColor(color);
                    mSubtitleView.setText(text);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (isAnimationEnd) {
            mSubtitleView.setTextColor(color);
            mSubtitleView.setText(text);
        }

        showMode = CHANGE_PCT;
    }

    /**
     * The code is shown in the theme's app_subtitle color. It changes at once in code mode and
     * only after the animation in price mode; isAnimationEnd is not touched here.
     */
    public void handleStockCode(String code) {
        if (mSubtitleView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (showMode == CHANGE_PCT) {
            AppUtil.startAnimationForView(mSubtitleView, 1f, 0f, 200, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSubtitleView.setTextColor(BUtils.getColorByAttr(mSubtitleView.getContext(), R.attr.app_subtitle));
                    mSubtitleView.setText(code);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            mSubtitleView.setTextColor(BUtils.getColorByAttr(mSubtitleView.getContext(), R.attr.app_subtitle));
            mSubtitleView.setText(code);
        }
        showMode = STOCK_CODE;
    }

    public void hideLeftRightChangeIcon() {
        if (mLeftLayout != null) {
            mLeftLayout.setVisibility(View.INVISIBLE);
        }

        if (mRightLayout != null) {
            mRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAvoidDoubleClick(View v) {
        // Clicks are ignored until a listener is set; the back icon and its layout share
        // onBackClicked, and the title and subtitle share onTitleClicked.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.back_icon_id || id == R.id.back_icon_layout_id) {
                mListener.onBackClicked(v);
            } else if (id == R.id.left_icon_layout_id) {
                mListener.onLeftIconClicked(v);
            } else if (id == R.id.right_icon_layout_id) {
                mListener.onRightIconClicked(v);
            } else if (id == R.id.search_layout_id) {
                mListener.onSearchClicked(v);
            } else if (id == R.id.refresh_layout_id) {
                mListener.onOpenOtherAppClicked(v);
            } else if (id == R.id.sub_title_id || id == R.id.title_id){
                mListener.onTitleClicked(v);
            }
        }
    }

    public void setTitle(final String _title) {
        if (mTitleView != null) {
            // post queues the change on the view's UI thread, so a getTitle call made right after
            // this may still return the old text.
            mTitleView.post(() -> mTitleView.setText(_title));
        }
    }

    public String getTitle() {
        return mTitleView.getText().toString();
    }

    public void hideOrShowOpenOtherAppView(boolean isShow) {
        mOpenOtherAppLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setOnCommonDetailTitleClickListener(OnCommonDetailTitleClickListener _listener) {
        mListener = _listener;
    }

    /**
     * Writes the text directly and leaves showMode alone, so the next handler call still follows
     * the last mode it recorded.
     */
    public void setSubtitle(String title) {
        mSubtitleView.setText(title);
    }

    public void setSubtitleVisible(int visibility) {
        mSubtitleView.setVisibility(visibility);
    }

    public interface OnCommonDetailTitleClickListener {
        void onBackClicked(View _v);

        void onLeftIconClicked(View _v);

        void onSearchClicked(View _v);

        void onRightIconClicked(View _v);

        void onOpenOtherAppClicked(View _v);

        void onTitleClicked(View _v);
    }
}
