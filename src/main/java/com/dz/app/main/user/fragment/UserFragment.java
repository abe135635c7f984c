package com.dz.app.main.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dz.app.R;
import com.dz.app.base.APIConfig;
import com.dz.app.base.BaseFragment;
import com.dz.app.entity.BannerItem;
import com.dz.app.entity.ImageItem;
import com.dz.app.entity.TelItem;
import com.dz.app.entity.UserResItem;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.service.viewmodel.Result;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.main.user.UserMenuSource;
import com.dz.app.main.user.activity.UserInfoActivity;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.app.main.userset.activity.SetActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.dz.app.manager.AppFlavor;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.LoginEnterWay;
import com.dz.app.manager.TradeManager;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.Constant;
import com.dz.common.DzWigetExtKt;
import com.velvono.app.MessageEvent;
import com.velvono.app.SwipeRefreshAdapter;
import com.velvono.util.BitmapLoader;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment {
    private TextView tvName;
    private TextView tvAccount;
    private TextView tvFootprintNum;
    private TextView tvFootprintNum2;
    private TextView tradeAccountView;
    private View layoutFootprintCenter;
    private Group mNormalFootprintGroup;
    //游客组
    private Group mGuestGroup;
    //banner广告
    private Banner userBannerView;
    //广告条View
    private View bannerRootView;
    private ImageView ivIcon;
    private Drawable mIconDownloaded;
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRefreshAdapter refreshAdapter;
    private UserViewModel userViewModel;
    private TextView tvMessageHint;
    private View layoutCustomerService;
    private View ivMyMessage;
    private View layoutFeedback;
    private View layoutUserInfo;
    private View layoutSetting;
    private View layoutHelp;
    private TextView moreBusinessView;
    private View moreBusinessLayout;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_user;
    }

    @Override
    public void initLayout(View mMainView) {
        androidx.fragment.app.FragmentActivity activity = getMyActivity();
        userViewModel = new ViewModelProvider(activity).get(UserViewModel.class);

        layoutUserInfo = mMainView.findViewById(R.id.user_layout_id);
        layoutCustomerService = mMainView.findViewById(R.id.layout_customer_service);
        ivMyMessage = mMainView.findViewById(R.id.iv_user_message);
        layoutFeedback = mMainView.findViewById(R.id.layout_feedback);
        TextView tvCustomerServiceInfo = mMainView.findViewById(R.id.tv_customer_service_info);
        tvName = mMainView.findViewById(R.id.user_name_tv_id);
        tvAccount = mMainView.findViewById(R.id.user_account_tv_id);

        ivIcon = mMainView.findViewById(R.id.iv_icon);
        layoutSetting = mMainView.findViewById(R.id.layout_setting);
        layoutHelp = mMainView.findViewById(R.id.layout_help);
        tvFootprintNum = mMainView.findViewById(R.id.user_footprint_num_id);
        tvFootprintNum2 = mMainView.findViewById(R.id.user_footprint_num2_id);
        layoutFootprintCenter = mMainView.findViewById(R.id.user_footprint_layout2);

        tvMessageHint = mMainView.findViewById(R.id.tv_message_hint);
        mGuestGroup = mMainView.findViewById(R.id.group_guest_id);
        mNormalFootprintGroup = mMainView.findViewById(R.id.group_footprint_id);
        tradeAccountView = mMainView.findViewById(R.id.user_to_login_tv_id);
        userBannerView = mMainView.findViewById(R.id.user_banner);
        bannerRootView = mMainView.findViewById(R.id.user_banner_root);
        mRefreshLayout = mMainView.findViewById(R.id.user_srf_id);
        moreBusinessView = mMainView.findViewById(R.id.user_service_title_tv_id);
        moreBusinessLayout = mMainView.findViewById(R.id.user_service_title_layout_id);
        NestedScrollView svUser = mMainView.findViewById(R.id.user_sv_id);
        svUser.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Pull-to-refresh is allowed only for a logged-in user and only while the scroll view
            // is at the very top, so a downward drag in the middle of the page scrolls the content
            // instead of starting a refresh. The check runs on every scroll change, so a guest
            // never gets refresh enabled.
            mRefreshLayout.setEnabled(!AccountUtil.isGuest(activity) && svUser.getScrollY() == 0);
        });

        tvCustomerServiceInfo.setText(APIConfig.getCustomerServiceTel());

        setClickListener();

        //游客外框
        mMainView.findViewById(R.id.user_login_tv_id).setOnClickListener(v -> AppManager.INSTANCE.toUniformLoginPage(getContext(), LoginEnterWay.VISITOR_TO_SERVICE.getType()));
        //游客 中间提示
        mMainView.findViewById(R.id.user_login_hint_tv_id).setOnClickListener(v -> AppManager.INSTANCE.toUniformLoginPage(getContext(), LoginEnterWay.VISITOR_TO_SERVICE.getType()));

        setupUserMenu(mMainView);

        // Restores the message red dot from stored preferences when the view is created. Only type
        // 200 has a visible effect in showMessageRedPoint.
        if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasNewMsg())) {
            showMessageRedPoint(200);
        }

        View.OnClickListener l = v -> {
            BaseContainerActivity.Companion.start(getContext(), "footprint_page", new Bundle());
        };
        layoutFootprintCenter.setOnClickListener(l);
        tvFootprintNum.setOnClickListener(l);
        mMainView.findViewById(R.id.user_footprint_title_id).setOnClickListener(l);

        tradeAccountView.setText(getString(R.string.user_to_login));
        tradeAccountView.setOnClickListener(v -> {
            LoginEnterWay way = AccountUtil.isGuest(getContext()) ? LoginEnterWay.VISITOR_TO_TRADE : LoginEnterWay.TRADE;
            AppManager.INSTANCE.showLoginDialog(getContext(), way.getType());
        });

        final int[] loadingColor = new int[]{UIUtils.getColorByAttr(getContext(), R.attr.swipe_refresh_color)};
        // On a pull, the cached head image is cleared before reloading, so setUserHeadImg cannot
        // reuse a stale bitmap for the same URL. The click listener set on tradeAccountView just
        // above is replaced by the user-info observer once data arrives.
        refreshAdapter = new SwipeRefreshAdapter(mRefreshLayout, getHandler(), v -> {
            AppManager.INSTANCE.clearUserHeadImg();
            setUserInfo();
        }, loadingColor);
        // The asset panel is removed entirely when the app setting has no asset entrance. This is
        // decided once, at layout time.
        if (!AppManager.INSTANCE.getAppSetting().getHasAssetEntrance()) {
            mMainView.findViewById(R.id.user_panel_layout_id).setVisibility(View.GONE);
        }
    }

    private void setupUserMenu(View v) {
        Context context = getContext();
        UserMenuSource menuSource = new UserMenuSource();
        List<String> menuKeys = menuSource.getMenuKeys();
        int[] menuTitles = menuSource.getTitles();
        int[] menuIcons = menuSource.getIconAttrs();
        int len = menuKeys.size();
        int[] textViewRes = {R.id.user_quote_tv_id, R.id.user_transfer_in_tv_id,
                R.id.user_exchange_tv_id, R.id.user_settlement_tv_id};
        // At most four menu entries are shown, one per slot in textViewRes; extra keys from the
        // menu source are ignored. menuTitles, menuIcons and the drawable-start attrs are indexed
        // by the same i, so they must have at least as many items as the shown entries.
        for (int i = 0; i < len && i < 4; i++) {
            int tvId = textViewRes[i];
            String menuKey = menuKeys.get(i);
            TextView tv = v.findViewById(tvId);
            tv.setText(getString(menuTitles[i]));
            // With exactly one entry, the first slot becomes a full-width row: start icon,
            // trailing arrow, left alignment and 15sp text. The other three slots are hidden here
            // even though the loop after this one would hide them as well.
            if (len == 1) {
                //只有1个入口时显示定制化样式
                Drawable iconEnd = UIUtils.getDrawable(getContext(), R.mipmap.icon_arrow_more);
                Drawable iconStart = UIUtils.getDrawableByAttr(getContext(), menuSource.getDrawableStartAttrs()[i]);
                int compoundStartPadding = UIUtils.dp2px(context, 10);
                int paddingLeft = UIUtils.dp2px(context, 22);
                int paddingRight = UIUtils.dp2px(context, 14);
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconStart, null, iconEnd, null);
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding(compoundStartPadding);
                tv.setPadding(paddingLeft, 0, paddingRight, 0);
                tv.setTextSize(15);
                v.findViewById(R.id.user_transfer_in_tv_id).setVisibility(View.GONE);
                v.findViewById(R.id.user_exchange_tv_id).setVisibility(View.GONE);
                v.findViewById(R.id.user_settlement_tv_id).setVisibility(View.GONE);
            } else {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        UIUtils.getDrawableByAttr(context, menuIcons[i]), null, null);
            }
            final int index = i;
            tv.setOnClickListener(v1 -> {
                // Entries that need no trade login open their URL directly. Otherwise a guest
                // first gets the login dialog, a logged-in user without a trade session goes to
                // the trade login page, and only a user with a trade session opens the post-login
                // URL.
                if (!menuSource.isTradeLoginRequired(index)) {
                    WebActivity.startActivity(getContext(), menuSource.getUrlByMenuKey(menuKey), "");
                    return;
                }
                if (AccountUtil.isGuest(getContext())) {
                    AppManager.INSTANCE.showLoginDialog(getContext(), LoginEnterWay.VISITOR_TO_SERVICE.getType());
                } else if (!TradeManager.INSTANCE.isTradeLogin()) {
                    AppManager.INSTANCE.toUniformLoginPage(getContext(), LoginEnterWay.TRADE.getType());
                } else {
                    WebActivity.startActivity(getContext(), menuSource.getUrlAfterTradeLogin(menuKey), "");
                }
            });
        }

        // Hides the unused slots. For example, with len 2, slots 2 and 3 are hidden. When len is 4
        // or more, this loop does nothing.
        for (int i = len; i < 4; i++) {
            View w = v.findViewById(textViewRes[i]);
            if (w != null) {
                w.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentShown(boolean isVisible) {
        super.onFragmentShown(isVisible);
        if (isVisible) {
            setUserInfo();
        }
    }

    private void setClickListener() {
        Activity activity = this.getMyActivity();
        ivIcon.setOnClickListener(view -> {
            if (AccountUtil.isLogin(getContext())) {
                UserInfoActivity.startActivity(getContext());
            } else {
                AppManager.INSTANCE.showLoginDialog(activity, LoginEnterWay.VISITOR_TO_SERVICE.getType());
            }
        });
        layoutUserInfo.setOnClickListener(view -> {
            if (AccountUtil.isLogin(getContext())) {
                UserInfoActivity.startActivity(getContext());
            } else {
                AppManager.INSTANCE.showLoginDialog(activity, LoginEnterWay.VISITOR_TO_SERVICE.getType());
            }
        });
        layoutCustomerService.setOnClickListener(view -> {
            // activity was captured when the listeners were set up. A null value skips the dialog.
            if (activity != null) {
                String tel1Num = getString(R.string.customer_tel1_num);
                TelItem tel1 = new TelItem(getString(R.string.customer_service_mainland), tel1Num);
                TelItem tel2 = new TelItem(getString(R.string.customer_service_hk), getString(R.string.customer_tel2_num));
                List<TelItem> items = new ArrayList<>();
                // The mainland number is listed only when its string resource is non-empty. The HK
                // number is always added, so the dialog always has at least one entry.
                if (!TextUtils.isEmpty(tel1Num)) {
                    items.add(tel1);
                }
                items.add(tel2);
                DzWigetExtKt.showCallCustomerDialog(view, items);
            }
        });

        ivMyMessage.setOnClickListener(view -> {
            String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy("/message-center-home.html");
            WebActivity.startActivity(getContext(), url, R.string.news_home_center_title);
            clearMessageRedPoint();
        });

        layoutFeedback.setOnClickListener(v -> {
            if (!AccountUtil.isLogin(getContext())) {
                AppManager.INSTANCE.showLoginDialog(activity, LoginEnterWay.VISITOR_TO_SERVICE.getType());
                return;
            }
            String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy("/feedback.html");
            WebActivity.startActivity(getContext(), url, R.string.user_fragment_tv_feedback);
        });


        layoutSetting.setOnClickListener(view -> SetActivity.startActivity(getContext()));

        layoutHelp.setOnClickListener(view -> {
            String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy("/questions-home.html");
            WebActivity.startActivity(getContext(), url, "");
        });

        // One listener is shared by the "more business" title and its layout, and it uses the same
        // guest → trade login → open gate as the menu entries.
        View.OnClickListener moreBusiness = view -> {
            if (AccountUtil.isGuest(activity)) {
                AppManager.INSTANCE.showLoginDialog(getContext(), LoginEnterWay.VISITOR_TO_SERVICE.getType());
            } else if (!TradeManager.INSTANCE.isTradeLogin()) {
                AppManager.INSTANCE.toUniformLoginPage(getContext(), LoginEnterWay.TRADE.getType());
            } else {
                String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy("/trade.html#/trade/all");
                WebActivity.startActivity(activity, url, "");
            }
        };
        //更多业务
        moreBusinessView.setOnClickListener(moreBusiness);
        moreBusinessLayout.setOnClickListener(moreBusiness);
    }


    @Override
    public void initData() {
        // This registration is paired with the unregister in onDestroy. initData must run only
        // once per instance, because EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this);
        Activity activity = getMyActivity();

        // Each user-info emission ends the refresh spinner first, so the spinner stops whether the
        // result is for a guest or a logged-in user. For a guest, the bean's contents are not
        // read.
        userViewModel.getUserInfo().observe(this, userInfoBean -> {
            refreshAdapter.finishRefreshing();

            if (isGuest()) {
                mGuestGroup.setVisibility(View.VISIBLE);
                layoutUserInfo.setVisibility(View.GONE);
                tradeAccountView.setText(getString(R.string.user_to_login));
                tradeAccountView.setOnClickListener(v -> AppManager.INSTANCE.showLoginDialog(activity, LoginEnterWay.VISITOR_TO_SERVICE.getType()));
                //游客默认头像
                int defaultIcon = UIUtils.getResourceIdByAttr(getContext(), R.attr.user_default_icon);
                ivIcon.setImageResource(defaultIcon);
            } else {
                // The logged-in branch reads userInfoBean without a null check, so the view model
                // must emit a non-null bean here.
                AccountUtil.putUniformUserInfo(activity, userInfoBean);
                mGuestGroup.setVisibility(View.GONE);
                layoutUserInfo.setVisibility(View.VISIBLE);
                tvName.setText(userInfoBean.getNickname());
                // In the BASELINE flavor, the account line is hidden and the name is re-anchored.
                // The account text is still set below but stays invisible.
                if (AppManager.INSTANCE.getAppSetting().getAppFlavor() == AppFlavor.BASELINE) {
                    hideAccountAndChangeLayout();
                }
                String account = getString(R.string.csci_num) + ": " + userInfoBean.getCusNo();
                tvAccount.setText(account);
                String avatar = userInfoBean.getAvatar();
                setUserHeadImg(ivIcon, avatar);

                List<String> tradeAccounts = userInfoBean.getTradeAccounts();
                // A null or empty trade account list means the user has not opened an account, and
                // clickMyAsset(2) sends them to account opening. With accounts present, type 0
                // opens assets when a trade session exists, and type 1 leads to trade login.
                if (tradeAccounts == null || tradeAccounts.isEmpty()) {
                    tradeAccountView.setText(getString(R.string.user_to_open_account));
                    tradeAccountView.setOnClickListener(view -> clickMyAsset(2));
                } else if (TradeManager.INSTANCE.isTradeLogin()) {
                    String tradeAccount = getString(R.string.user_fund_account) + TradeManager.INSTANCE.getTradeAccount();
                    tradeAccountView.setText(tradeAccount);
                    tradeAccountView.setOnClickListener(view -> clickMyAsset(0));
                } else {
                    tradeAccountView.setText(getString(R.string.user_to_login));
                    tradeAccountView.setOnClickListener(view -> clickMyAsset(1));
                }
            }
        });

        userViewModel.getBannerResult().observe(this, bannerListEntityResult -> {
            // A null result, null data or a null image list hides the banner row. An empty list is
            // handled in setBannerList, which hides it too.
            if (bannerListEntityResult != null
                    && bannerListEntityResult.data != null
                    && ((BannerItem) bannerListEntityResult.data).getImages() != null) {
                setBannerList(((BannerItem) bannerListEntityResult.data).getImages());
            } else {
                bannerRootView.setVisibility(View.GONE);
            }
        });
        userViewModel.getUnreadMsgCount().observe(this, integer -> {
            tvMessageHint.setVisibility(integer > 0 ? View.VISIBLE : View.GONE);
        });
        setUserInfo();
        //初始化获取banner
        userViewModel.queryUserBanner();
    }

    /**
     * Types 0, 1 and 2 are the only ones handled; any other value does nothing.
     */
    private void clickMyAsset(int type) {
        if (type == 0) {
            String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy("/my-asset.html");
            WebActivity.startActivity(getMyActivity(), url, "");
        } else if (type == 1) {
            AppManager.INSTANCE.toUniformLoginPage(getMyActivity(), LoginEnterWay.TRADE.getType());
        } else if (type == 2) {
            AppManager.INSTANCE.toUniformLoginPage(getMyActivity(), LoginEnterWay.OPEN_ACCOUNT.getType());
        }
    }

    private void setBannerList(List<ImageItem> bannerList) {
        Activity activity = getMyActivity();
        if (!bannerList.isEmpty()) {
            bannerRootView.setVisibility(View.VISIBLE);
            // The banner height is one fifth of the root's current width; for example, a 1080px
            // wide root gives 216px. If the root has not been laid out yet, getWidth() is 0 and
            // the height becomes 0.
            UIUtils.setViewHeight(userBannerView, bannerRootView.getWidth() / 5);
            //设置图片加载器
            userBannerView.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    if (path instanceof ImageItem) {
                        ImageItem imageItem = (ImageItem) path;
                        String imgUrl = imageItem.getImageUrl();
                        Glide.with((Activity)activity).load(imgUrl).into(imageView);
                    }
                }
            });
            userBannerView.setOnBannerListener(position -> {
                // position indexes the same bannerList passed to setImages, so the click target
                // matches the image shown.
                WebActivity.startActivity(activity, bannerList.get(position).getAddressUrl(), "");
            });
            if (userBannerView != null) {
                userBannerView.setImages(bannerList);
                userBannerView.start();
            }
        } else {
            bannerRootView.setVisibility(View.GONE);
        }
    }

    private void hideAccountAndChangeLayout() {
        tvAccount.setVisibility(View.GONE);
        mNormalFootprintGroup.setVisibility(View.GONE);
        //使tvName居中于中间线
        layoutFootprintCenter.setVisibility(View.VISIBLE);
        // The name's top and bottom are both constrained to the centre guideline, which centres it
        // vertically on that line. The params object is changed in place, with no explicit
        // requestLayout call.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
        layoutParams.bottomToBottom = R.id.user_gl_center;
        layoutParams.topToTop = R.id.user_gl_center;
    }

    /**
     * A null newUser never counts as a change. A null oldUser with a non-null newUser always does.
     * The customer id is compared with !=, which compares by value only if it is a primitive.
     */
    private boolean isChanged(UserInfoBean oldUser, UserInfoBean newUser) {
        return newUser != null && (oldUser == null
                || newUser.getCustomerId() != oldUser.getCustomerId()
                || !TextUtils.equals(oldUser.getIconUrl(), newUser.getIconUrl())
                || !TextUtils.equals(oldUser.getNickName(), newUser.getNickName())
                || !TextUtils.equals(oldUser.getMobile(), newUser.getMobile()));
    }

    /**
     * The footprint count is refreshed in both branches. A guest gets no network query, and the
     * spinner is stopped here directly. A logged-in user triggers queryUserInfo, whose observer
     * stops the spinner.
     */
    private void setUserInfo() {
        refreshFootprintNum();
        if (isGuest()) {
            mRefreshLayout.setRefreshing(false);
            mGuestGroup.setVisibility(View.VISIBLE);
            layoutUserInfo.setVisibility(View.GONE);
        } else {
            mGuestGroup.setVisibility(View.GONE);
            layoutUserInfo.setVisibility(View.VISIBLE);
            //请求信息后刷新头像
            userViewModel.queryUserInfo();
        }
    }

    boolean isGuest() {
        return AccountUtil.isGuest(getContext());
    }

    private void setUserHeadImg(ImageView ivHead, String imageUrl) {
        // The head image cache is keyed by URL. A hit skips decoding and downloading.
        Bitmap bitmap = (Bitmap) AppManager.INSTANCE.getUserHeaderMap().get(imageUrl);
        if (bitmap != null) {
            ivHead.setImageBitmap(bitmap);
        } else {
            // defaultBitmap is decoded before the empty check but only used when the URL is empty.
            int ivHeadResource = R.mipmap.icon_default_avatar;
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), ivHeadResource);
            if (TextUtils.isEmpty(imageUrl)) {
                ivHead.setImageBitmap(defaultBitmap);
            } else {
                // On failure, the default avatar bitmap is cached under this URL, so later calls
                // with the same URL show the default image without retrying until the cache is
                // cleared, as it is on pull-to-refresh.
                BitmapLoader.downloadImage(imageUrl, ivHead, ivHeadResource, (success, code, msg) -> {
                    if (code != 0 || success == null) {
                        Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(), ivHeadResource);
                        AppManager.INSTANCE.saveUserHeadImg(imageUrl, emptyBitmap);
                    } else {
                        AppManager.INSTANCE.saveUserHeadImg(imageUrl, success);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, so no event reaches the fragment after
        // destruction starts.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        // Type 2 reloads the user state and recomputes the red dot from preferences: new_msg shows
        // type 200, the second key shows type 1000, and neither clears it. Type 1000 has no case
        // in showMessageRedPoint, so it leaves the dot unchanged. Type 3 only reloads the user
        // state.
        if (event.getType() == 2) {
            setUserInfo();
            if (AccountUtil.isGuest(getMyActivity())) {
                clearMessageRedPoint();
                tradeAccountView.setText(getString(R.string.user_to_login));
                tradeAccountView.setOnClickListener(view -> AppManager.INSTANCE.showLoginDialog(getMyActivity(), LoginEnterWay.VISITOR_TO_SERVICE.getType()));
            } else {
                if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasNewMsg())) {
                    showMessageRedPoint(200);
                } else if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasFiwNewMsg())) {
                    showMessageRedPoint(1000);
                } else {
                    clearMessageRedPoint();
                }
            }
        } else if (event.getType() == 3) {
            setUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isInitDone guard keeps refreshFootprintNum from touching views before initLayout has
        // set them.
        if (isInitDone()) {
            refreshFootprintNum();
        }
    }

    private void refreshFootprintNum() {
        // The count shown is the current size of the in-memory footprint list, written to both the
        // normal label and the centred label.
        String footPrintNumText = AppManager.INSTANCE.getFootPrintList().size() + "";
        tvFootprintNum.setText(footPrintNumText);
        tvFootprintNum2.setText(footPrintNumText);
    }

    public void showMessageRedPoint(int type) {
        // Only 200 makes the hint visible. Every other value is ignored.
        switch (type) {
            case 200:
                if (tvMessageHint != null) {
                    tvMessageHint.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void clearMessageRedPoint() {
        if (tvMessageHint != null) {
            tvMessageHint.setVisibility(View.GONE);
        }
        // Besides hiding the local hint, a local broadcast tells other listeners to clear the push
        // red dot. It is sent even when tvMessageHint is null.
        AppUtil.sendLocalBroadcast(getContext(), "action.clear_msg_push_red_point");
    }
}
