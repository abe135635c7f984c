// Replacement for com.youth.banner.listener.OnBannerListener (Banner 1.x library), written from the app's
// call in com/dz/app/main/user/fragment/UserFragment.java: a click on the banner reports the image's position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
