/*
 * Shows a banner that slides in from above and hides itself after the show time or when swiped up.
 * showTips resets any earlier run and schedules mHideRunnable on the main looper. hideTips runs
 * once per showing, guarded by isHiding, and finishHiding hides the view and calls the callback.
 * Touch handling shares mDownY and isHiding with the hide path, and onDetachedFromWindow drops the
 * pending hide.
 */
package com.dz.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Banner layout of a tip: showTips shows it for the show time and then hides it (sliding it up when
 * animation is enabled) and reports onAnimationEnd. Swiping it up by more than the title height
 * hides it at once; a plain tap still reaches the click listeners.
 */
public class TipsRelativeLayout extends RelativeLayout {

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }

    private static final long ANIMATION_DURATION = 250L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable = this::hideTips;
    private boolean isAnimationEnabled = true;
    private int mTitleHeight;
    private long mShowTime = 3000L;
    private AnimationEndCallback mCallback;
    private float mDownY;
    private boolean isHiding;

    public TipsRelativeLayout(Context context) {
        super(context);
    }

    public TipsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEnabled(boolean enabled) {
        isAnimationEnabled = enabled;
    }

    /** Distance in px a swipe up must cover to hide the tip. */
    public void setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public void setAnimationEnd(AnimationEndCallback callback) {
        mCallback = callback;
    }

    /** How long, in ms, the tip stays before it hides itself. */
    public void setShowTime(long showTime) {
        mShowTime = showTime;
    }

    public void showTips() {
        isHiding = false;
        mHandler.removeCallbacks(mHideRunnable);
        // The listener is cleared before cancel, so a hide animation cut short does not run
        // finishHiding and hide the tip just shown.
        animate().setListener(null).cancel();
        setVisibility(VISIBLE);
        if (isAnimationEnabled) {
            // Posted so the height is read after layout, since a tip that was GONE measures 0
            // until then. For example, a 120 px tip starts at -120 and slides to 0 in 250 ms.
            post(() -> {
                setTranslationY(-getHeight());
                animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
            });
        } else {
            setTranslationY(0);
        }
        // The timer starts at once, so the show time includes the slide-in.
        mHandler.postDelayed(mHideRunnable, mShowTime);
    }

    private void hideTips() {
        // The timer and a swipe can both reach here; only the first starts the hide.
        if (isHiding) {
            return;
        }
        isHiding = true;
        mHandler.removeCallbacks(mHideRunnable);
        if (isAnimationEnabled) {
            animate().translationY(-getHeight()).setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finishHiding();
                        }
                    }).start();
        } else {
            finishHiding();
        }
    }

    private void finishHiding() {
        setVisibility(GONE);
        if (mCallback != null) {
            mCallback.onAnimationEnd();
        }
    }

    /**
     * Follows a touch on the tip or its children: returns true (consumed) once a swipe up has
     * hidden the tip, false otherwise so taps go on to the click listeners.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the slide.
                mDownY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Once hiding has started, the rest of the gesture is consumed, so a swipe never
                // ends as a click.
                if (isHiding) {
                    return true;
                }
                // With mTitleHeight 48, a finger going from 600 to 540 (60 px up) hides the tip,
                // while 600 to 560 (40) does not; an unset height still needs more than 1 px.
                if (mDownY - event.getRawY() > Math.max(mTitleHeight, 1)) {
                    hideTips();
                    return true;
                }
                return false;
            default:
                // Other actions, such as cancel, are consumed only while hiding.
                return isHiding;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handleTouchEvent(event)) {
            return true;
        }
        // Claiming ACTION_DOWN keeps MOVE and UP coming to this view even without a click
        // listener, so a swipe can be tracked.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the pending hide would still run on a view that is no longer shown.
        mHandler.removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}
