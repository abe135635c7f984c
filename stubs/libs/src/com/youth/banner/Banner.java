// Replacement for com.youth.banner.Banner (Banner 1.x library), written from the app's calls in
// com/dz/app/main/user/fragment/UserFragment.java: setImageLoader, setImages, setOnBannerListener, start.
// start() makes one view per image through the app's loader (createImageView + displayImage), shows one
// at a time and switches to the next every few seconds; a click reports the shown image's position.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /**
     * The switch interval is fixed at three seconds here, while Banner 1.x autoplays every two
     * seconds by default and lets the interval be set.
     */
    private static final long DELAY_MS = 3000;

    private ImageLoaderInterface imageLoader;
    private final List<Object> images = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    private OnBannerListener listener;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                show((current + 1) % imageViews.size());
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        removeCallbacks(next);
        removeAllViews();
        imageViews.clear();
        current = 0;
        if (imageLoader == null) {
            return this;
        }
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            View view = imageLoader.createImageView(getContext());
            if (view == null) {
                continue;
            }
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), images.get(i), view);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            });
            imageViews.add(view);
        }
        show(0);
        if (imageViews.size() > 1) {
            postDelayed(next, DELAY_MS);
        }
        return this;
    }

    /**
     * Only swaps visibility, with no page animation; Banner 1.x pages through a ViewPager that the
     * user can also swipe and draws a position indicator, neither of which happens here.
     */
    private void show(int index) {
        current = index;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (imageViews.size() > 1) {
            postDelayed(next, DELAY_MS);
        }
    }
}
