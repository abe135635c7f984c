/*
 * A ViewPager whose height follows the page currently shown. Selecting a page requests a new
 * layout. onMeasure then finds the child holding the current item, measures it with the pager's
 * own specs, and sets the pager's height from it according to the height spec's mode. An optional
 * interceptor can claim touch events before the pager's own drag handling sees them.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velvono.common.TouchEventInterceptor;

import java.lang.reflect.Field;

public class AutoFitViewPager extends ViewPager {

    private TouchEventInterceptor mInterceptor;

	public AutoFitViewPager(Context context) {
		this(context, null);
	}

	public AutoFitViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The layout pass is needed because the height depends on the selected page;
				// without it the previous page's height would stay until something else caused a
				// layout.
				requestLayout();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * With EXACTLY the spec size is used outright; otherwise the page's measured height is used,
	 * capped under AT_MOST. For example, AT_MOST 500 with a 620px page gives 500, and UNSPECIFIED
	 * with no current view gives 0.
	 */
	private int measureHeight(int heightMeasureSpec, View curView) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (curView != null) {
                result = curView.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cur = getCurrentItem();
        // Uses the child showing the current item: ViewPager adds and removes page views as the
        // user pages, so the children are not in page order.
        View curView = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (pageOf(getChildAt(i)) == cur) {
                curView = getChildAt(i);
            }
        }
        if (curView != null) {
            // The page is measured again with the pager's own height spec, so it reports its
            // natural height rather than the height super.onMeasure forced on it.
            curView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, curView));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptor != null) {
            // The interceptor is asked first; if it claims the event, the || short-circuits and
            // the pager's own interception is skipped.
            return mInterceptor.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    /**
     * A reflective handle to the LayoutParams position field, looked up once on first use and then
     * reused.
     */
    private static Field pagePosition;

    /** The page a child shows: ViewPager keeps it in the child's layout params without exposing it. */
    static int pageOf(View child) {
        try {
            if (pagePosition == null) {
                pagePosition = LayoutParams.class.getDeclaredField("position");
                pagePosition.setAccessible(true);
            }
            return pagePosition.getInt(child.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            // A lookup failure is rethrown unchecked, so measuring fails outright instead of
            // guessing a page.
            throw new IllegalStateException(e);
        }
    }

}
