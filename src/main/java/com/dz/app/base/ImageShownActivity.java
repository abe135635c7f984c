/*
 * Shows one image full-screen. The static start helpers pack a title, an image URL under "object"
 * and a fallback drawable id under "arg" into a Bundle. readBundle unpacks them, and
 * initContentData loads the URL into the ImageView or, when the URL is empty, shows the drawable
 * instead. Tapping the image closes the activity.
 */
package com.dz.app.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dz.app.R;
import com.velvono.util.ImageUtils;
import com.velvono.util.UIUtils;

/**
 * 显示图片
 */
public class ImageShownActivity extends AppBaseActivity {

    private String mUrl;
    private int mIconId;
    private ImageView mImageShownView;

    /**
     * A null or empty title is replaced by the image_shown string resource before the bundle is
     * built.
     */
    public static void start(Context context, String title, String url, int icon) {
        if (TextUtils.isEmpty(title)){
            title = UIUtils.getString(context, R.string.image_shown);
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("object", url);
        bundle.putInt("arg", icon);
        start(context, bundle, ImageShownActivity.class);

    }

    /**
     * Passes a null title, so the title falls back to the image_shown string.
     */
    public static void start(Context context, String url, int icon) {
        start(context, null, url, icon);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_image_shown;
    }

    @Override
    protected void initContentView(View contentView) {
        mImageShownView = contentView.findViewById(R.id.image_shown_id);
        mImageShownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the image acts as a close button.
                ImageShownActivity.this.finish();
            }
        });
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.image_shown);
        // A null or empty URL skips loading and shows the drawable id read from the bundle.
        if (!TextUtils.isEmpty(mUrl)) {
            ImageUtils.displayImageFitCenter(this, mUrl, mImageShownView, new ImageUtils.Callback() {
                @Override
                public boolean useDefaultIcon(Drawable errorDrawable) {
                    return false;
                }
            });
        } else {
            mImageShownView.setImageResource(mIconId);
        }
    }

    @Override
    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            mUrl = bundle.getString("object");
            // Without an "arg" key the default avatar drawable is used; if the bundle itself is
            // null, both fields keep their defaults, null and 0.
            mIconId = bundle.getInt("arg", R.mipmap.icon_default_avatar);
        }
    }

}
