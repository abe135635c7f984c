// Replacement for com.youth.banner.loader.ImageLoaderInterface (Banner 1.x library), written from the app's
// use in com/dz/app/main/user/fragment/UserFragment.java: makes a view per image and fills it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
