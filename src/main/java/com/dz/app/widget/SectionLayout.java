/*
 * Builds a vertical section that can collapse. Its header is inflated from a layout, and below it
 * sit a thin top divider, a loading label, a content container and a bottom divider. Clicks on the
 * title, the icon or the whole view share one listener, which drops clicks while a height
 * animation is running, may be vetoed by an OnExpandClickListener, and otherwise toggles the
 * section in performClickEvent. Collapsing records the container's measured height and animates it
 * down to zero. A later expansion reuses that height to animate the container open, or shows the
 * loading label when the container has no children yet. Callers fill the container through the
 * addContentChildView overloads and describe the header with a Section.
 */
package com.dz.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dz.app.R;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.io.Serializable;

public class SectionLayout<T> extends LinearLayout {

    protected ImageView mIconView;
    protected LinearLayout mContentView;
    protected TextView mLoadingView;
    protected TextView mTitleView;
    protected TextView mSubTitleView;
    protected TextView mMarkView;
    protected ImageView mMoreView;
    protected View mMoreLayout;

    protected View mSectionView;
    protected View mSectionLayout;
    protected View mDivideView;
    protected View mSectionDivideView;
    /**
     * Starts false to match the container being GONE after init.
     */
    private boolean isExpanded = false;
    /**
     * Height recorded at the last collapse. It stays zero until the first collapse, so the first
     * expansion shows the content at wrap-content height with no height animation.
     */
    private int contentViewHeight = 0;
    private View.OnClickListener mListener;
    private OnExpandClickListener mOnExpandClickListener;
    protected OnItemSelectedListener<T> mOnItemSelectedListener;
    /**
     * Read and written only through the synchronized accessors. It is set true before a height
     * animation starts and false in that animation's end listener.
     */
    private boolean isAnimRunning = false;

    public SectionLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SectionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SectionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the loading label: full width, 35dp tall, centred 12sp text, with its colour taken
     * from a theme attribute.
     */
    private TextView createTextView(@NonNull Context context) {
        TextView textView = new TextView(context);
        textView.setText(R.string.loading_data_in_child);
        textView.setTextSize(12);
        int loadingColor = BUtils.getColorByAttr(context, R.attr.market_ranking_loading);
        textView.setTextColor(loadingColor);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(context, 35)
        ));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void init(@NonNull Context context) {
        this.setOrientation(VERTICAL);
        // Inflating with this as the root attaches the header to this layout, and LayoutInflater
        // then returns the root itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_section, this);
        mTitleView = inflate.findViewById(R.id.title_id);
        mSubTitleView = inflate.findViewById(R.id.sub_title_id);
        mMarkView = inflate.findViewById(R.id.mark_id);
        mIconView = inflate.findViewById(R.id.icon_id);
        mMoreView = inflate.findViewById(R.id.more_id);
        mMoreLayout = inflate.findViewById(R.id.more_layout_id);
        // Because inflate returned the root, this field refers to this SectionLayout, so
        // setSection tags the whole view.
        mSectionView = inflate;
        mSectionLayout = inflate.findViewById(R.id.section_layout_id);
        this.mContentView = new LinearLayout(context);
        mContentView.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mContentView.setOrientation(VERTICAL);
        mContentView.setVisibility(GONE);
        mLoadingView = createTextView(context);
        mLoadingView.setVisibility(GONE);
        mDivideView = new View(context);
        mDivideView.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(context, 1)
        ));
        mDivideView.setBackgroundColor(BUtils.getColorByAttr(context, R.attr.market_ranking_section_divider));
        mDivideView.setVisibility(GONE);
        mSectionDivideView = new View(context);
        mSectionDivideView.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));
        mSectionDivideView.setBackgroundColor(BUtils.getColorByAttr(context, R.attr.market_ranking_section_divider));
        // Children after the header are added in this order: section divider, loading label,
        // content container, bottom divider. The show and hide methods below depend on these fixed
        // positions.
        addView(mSectionDivideView);
        addView(mLoadingView);
        addView(mContentView);
        addView(mDivideView);
        // Subclasses that return true from shutdownExpandingListener get no click wiring and must
        // toggle through performExpandClick.
        if (!shutdownExpandingListener()) {
            setExpandingListener();
        }
        // Widens the icon's touch area by 20dp on every side.
        int expandHitOutsets = UIUtils.dp2px(context, 20);
        UIUtils.expandViewTouchDelegate(mIconView, expandHitOutsets, expandHitOutsets, expandHitOutsets, expandHitOutsets);
        // The subclass hook runs last, once every child view exists.
        afterInitialization();
    }

    /**
     * Toggles the section. Example: with a 200px container, collapsing records 200 and animates
     * 200 to 0 over 300ms; the next expansion animates 0 to 200. If the measured height is 0, the
     * container is simply set GONE.
     */
    private void performClickEvent(@NonNull View v) {
        if (isExpanded) {
            isExpanded = false;
            contentViewHeight = mContentView.getMeasuredHeight();
            if (contentViewHeight != 0) {
                setAnimRunning(true);
                AppUtil.startAnimationByHeight(mContentView, contentViewHeight, 0, 300)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setAnimRunning(false);
                            }
                        });
            } else {
                mContentView.setVisibility(GONE);
            }
            // The loading label and bottom divider are hidden straight away, while the icon
            // rotates back from 90 to 0 degrees over 200ms.
            hideFirstContentChild();
            hideBottomDivideView();
            AppUtil.startAnimationByRotating(mIconView, 90, 0, 200);
        } else {
            isExpanded = true;
            mContentView.setVisibility(VISIBLE);
            showBottomDivideView();
            AppUtil.startAnimationByRotating(mIconView, 0, 90, 200);
            // The open animation needs both a recorded height and at least one child; otherwise
            // the container appears at wrap-content height at once.
            if (contentViewHeight != 0 && mContentView.getChildCount() > 0) {
                setAnimRunning(true);
                AppUtil.startAnimationByHeight(mContentView, 0, contentViewHeight, 300)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setAnimRunning(false);
                            }
                        });
            }
            // With an empty container, the loading label stands in until content is added.
            if (mContentView.getChildCount() == 0) {
                showFirstContentChild();
            }
            // The plain click listener is notified only on expansion, and it receives this section
            // as the view.
            if (mListener != null)
                mListener.onClick(this);
        }
    }

    private synchronized boolean isAnimRunning() {
        return isAnimRunning;
    }

    private synchronized void setAnimRunning(boolean running) {
        this.isAnimRunning = running;
    }

    private void setExpandingListener() {
        // Clicks are ignored while animating or when the listener reports this section as the last expanded one
        View.OnClickListener listener = (v) -> {
            if (isAnimRunning()) {
                return;
            }
            OnExpandClickListener expandClickListener = mOnExpandClickListener;
            // The parent is passed as a ViewGroup, so the veto check assumes this view sits inside
            // one.
            if (expandClickListener == null || !expandClickListener.isLastExpandedView((ViewGroup) getParent(), this)) {
                performClickEvent(v);
            }
        };
        // The same listener instance serves the title, the icon and the whole layout, so each of
        // them toggles the same state.
        mTitleView.setOnClickListener(listener);
        mIconView.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    public void addContentChildView(@NonNull View view) {
        this.mContentView.addView(view);
    }

    /**
     * Returns null for an index outside 0 to count-1 rather than throwing.
     */
    @Nullable
    public View getContentChild(int childIndex) {
        int childCount = mContentView.getChildCount();
        if (childIndex < 0 || childIndex >= childCount) {
            return null;
        }
        return mContentView.getChildAt(childIndex);
    }

    protected void afterInitialization() {

    }

    public int getContentChildCount() {
        return mContentView.getChildCount();
    }

    public void hideBottomDivideView() {
        mDivideView.setVisibility(GONE);
    }

    /**
     * Despite the name, this hides the loading label, not an entry of the content container.
     */
    public void hideFirstContentChild() {
        mLoadingView.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Programmatic toggle. It respects the running-animation guard but skips the
     * OnExpandClickListener veto.
     */
    public void performExpandClick() {
        if (isAnimRunning()) {
            return;
        }
        performClickEvent(mIconView);
    }

    /**
     * An out-of-range index is ignored silently.
     */
    public void removeContentChild(int childIndex) {
        int childCount = mContentView.getChildCount();
        if (childIndex < 0 || childIndex >= childCount) {
            return;
        }
        mContentView.removeViewAt(childIndex);
    }

    public void setImageResource(int resId) {
        mIconView.setImageResource(resId);
    }

    /**
     * This overload stores the listener told after an expansion. The OnExpandClickListener
     * overload instead sets the veto consulted before any click toggles.
     */
    public void setOnExpandClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.mOnItemSelectedListener = listener;
    }

    public void setTitle(@NonNull String title) {
        mTitleView.setText(title);
    }

    public void showBottomDivideView() {
        mDivideView.setVisibility(VISIBLE);
    }

    public void showFirstContentChild() {
        mLoadingView.setVisibility(VISIBLE);
    }

    public void showSectionDivideView(boolean show) {
        mSectionDivideView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The more area and the subtitle share one listener; each is tagged with the current Section
     * in setSection.
     */
    public void setOnMoreClickListener(@NonNull View.OnClickListener listener) {
        mMoreLayout.setOnClickListener(listener);
        mSubTitleView.setOnClickListener(listener);
    }

    /**
     * An empty title shows "--" and an empty subtitle shows as blank. Icon ids of 0 leave the
     * current images in place. The tags are set even for null, which clears a previous section
     * from the header, subtitle and more area.
     */
    public void setSection(@Nullable Section section) {
        if (section != null) {
            String title = TextUtils.isEmpty(section.title) ? "--" : section.title;
            setTitle(title);
            String subTitle = TextUtils.isEmpty(section.subTitle) ? "" : section.subTitle;
            setSubTitle(subTitle);
            if (section.markIconId != 0) {
                setImageResource(section.markIconId);
            }
            if (section.moreIconId != 0) {
                mMoreView.setImageResource(section.moreIconId);
            }
        }
        mSectionView.setTag(section);
        mSubTitleView.setTag(section);
        mMoreLayout.setTag(section);
    }

    /**
     * A non-null subtitle makes the view visible; null changes the text but leaves visibility as
     * it was.
     */
    public void setSubTitle(String subTitle) {
        mSubTitleView.setText(subTitle);
        if (subTitle != null) {
            mSubTitleView.setVisibility(VISIBLE);
        }
    }

    public void addContentChildView(@NonNull View view, int index) {
        this.mContentView.addView(view, index);
    }

    public void setOnExpandClickListener(OnExpandClickListener listener) {
        this.mOnExpandClickListener = listener;
    }

    public void addContentChildView(@NonNull View view, @NonNull ViewGroup.LayoutParams params) {
        this.mContentView.addView(view, params);
    }

    public void addContentChildView(@NonNull View view, int index, @NonNull ViewGroup.LayoutParams params) {
        this.mContentView.addView(view, index, params);
    }

    /**
     * Serializable description of the header. The type is fixed at construction, while the text
     * and icon ids are public and can be changed.
     */
    public static class Section implements Serializable {

        private final int type;
        public String title;
        public String subTitle;
        public int moreIconId;
        public int markIconId;

        public int getType() {
            return type;
        }

        public Section(int type) {
            this.type = type;
        }
    }

    /**
     * Hook called from init. The default of false keeps the built-in click toggling.
     */
    protected boolean shutdownExpandingListener() {
        return false;
    }

    /**
     * Consulted before each click toggle; returning true for this section under its parent blocks
     * the toggle.
     */
    public interface OnExpandClickListener {
        boolean isLastExpandedView(ViewGroup parent, View selfFrom);
    }
}
