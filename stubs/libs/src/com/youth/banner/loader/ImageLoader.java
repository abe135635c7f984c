// Replacement for com.youth.banner.loader.ImageLoader (Banner 1.x library), written from the app's
// anonymous subclass in com/dz/app/main/user/fragment/UserFragment.java: the app fills displayImage,
// the default image view is a plain ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
