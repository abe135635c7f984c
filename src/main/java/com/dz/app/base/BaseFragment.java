/*
 * Fragment base that styles its own title bar and sizes its status-bar spacer from the shared
 * Constant.iNotchHeight that the activity measures. Styling runs when initStatusBar is called and
 * on every onFragmentShown, using mMyRootView, which is held from onViewCreated until
 * onDestroyView. Most other members are default hooks for subclasses, such as titles, the right
 * button, back handling and theme events.
 */
package com.dz.app.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dz.app.R;
import com.dz.app.main.market.util.OnGetScrollStateCallback;
import com.dz.common.Constant;
import com.dz.common.ThemeUtil;
import com.velvono.app.AbsBaseFragment;
import com.velvono.app.MessageEvent;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseFragment extends AbsBaseFragment {
    /**
     * Non-null only between onViewCreated and onDestroyView, so onFragmentShown skips styling
     * while no view exists.
     */
    protected View mMyRootView;

    private void initStatusBarImpl(View contentView) {
        View titleLayout = contentView.findViewById(getTitleLayoutId());
        View spaceView = contentView.findViewById(R.id.space_id);
        // Sizing is skipped while the shared inset is still 0. Otherwise the spacer takes the
        // larger of the inset and the status_height dimen: an inset of 96 with a dimen of 72 gives
        // 96.
        if (Constant.iNotchHeight != 0 && spaceView != null) {
            int actHeight = (int) getResources().getDimension(R.dimen.status_height);
            int spaceHeight = Math.max(Constant.iNotchHeight, actHeight);

            LogUtils.DEBUG.d("BaseFragment", getClass().getSimpleName() + ", Constant.iNotchHeight=" + Constant.iNotchHeight +
                    ", statusHeight=" + actHeight + ", max(Constant.iNotchHeight, statusHeight)=" + spaceHeight);

            int originalHeight = spaceView.getLayoutParams().height;
            // Layout params are written only when the height actually differs, and each change is
            // logged.
            if (originalHeight != spaceHeight) {
                LogUtils.DEBUG.e("BaseFragment", getClass().getSimpleName() + ", originalHeight=" + originalHeight + ", spaceHeight=" + spaceHeight);
                spaceView.getLayoutParams().height = spaceHeight;
            }
        }

        if (titleLayout != null) {
            // Mirrors the activity's title styling but only touches the title view; the
            // no-gradient fallback here is plain white.
            if (needSettingTitleDefaultBackgroundResource()) {
                titleLayout.setBackgroundResource(getTitleDefaultBackgroundResource());
            } else {
                if (APIConfig.isGradientAngleFromLeft() || APIConfig.isGradientAngleFromRight()) {//水平渐变
                    titleLayout.setBackgroundResource((APIConfig.isGradientAngleFromLeft() ? R.drawable.bg_user_from_left : R.drawable.bg_user_from_right));
                } else if (APIConfig.isGradientAngleFromTop() || APIConfig.isGradientAngleFromBottom()) {
                    titleLayout.setBackgroundResource((APIConfig.isGradientAngleFromTop() ? R.drawable.bg_user_from_top : R.drawable.bg_user_from_bottom));
                } else {
                    titleLayout.setBackgroundColor(Color.WHITE);
                }
            }
        }

        // Below API 21 the spacer is hidden rather than sized.
        if (!UIUtils.isAPILevelUp21() && spaceView != null) {
            spaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Walks up the parent fragment chain; the nearest ancestor implementing
     * OnGetScrollStateCallback decides, and false is returned when none does.
     */
    public final boolean isParentScrolling() {
        Fragment parentFragment = getParentFragment();
        while (parentFragment != null) {
            if (parentFragment instanceof OnGetScrollStateCallback) {
                return ((OnGetScrollStateCallback) parentFragment).getValue();
            }
            parentFragment = parentFragment.getParentFragment();
        }
        return false;
    }

    @Override
    @CallSuper
    public void onFragmentShown(boolean bShown) {
        if (mMyRootView != null) {
            initStatusBarImpl(mMyRootView);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // The root view is stored before the superclass handles the created view.
        this.mMyRootView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mMyRootView = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Applies the app's language configuration to the context the fragment attaches to.
        ThemeUtil.fitLanguageConfig(context);
    }

    @Override
    public boolean handleMessage(@NotNull Message msg) {
        return false;
    }

    @Override
    public void initStatusBar(@NotNull View v) {
        initStatusBarImpl(v);
    }

    public void onRightClick() {}

    public String getRightTitle() { return ""; }

    public int getRightTitleColor() {
        return Color.WHITE;
    }

    protected int getTitleLayoutId() {
        return R.id.title_layout_id;
    }

    public void onSaveSwitchTheme(@NotNull MessageEvent messageEvent) {
    }

    public void onSwitchTheme(@NotNull MessageEvent messageEvent) {
    }

    public int getPageTitleResId() {
        return 0;
    }

    public String getPageTitle() {
        return "";
    }

    public boolean isIgnoreActivityTitle() {
        return false;
    }

    public boolean onBackClick() {
        return false;
    }

    protected boolean needSettingTitleDefaultBackgroundResource() {
        return true;
    }

    protected int getTitleDefaultBackgroundResource() {
        return R.drawable.bg_user_from_defalut;
    }

    public Bundle restartPageBundle() {
        return null;
    }

    /** Looks a view up in this fragment's root view. */
    public <T extends View> T findViewById(int id) {
        // requireView throws IllegalStateException before the view is created or after it is
        // destroyed, so call this only while the view exists.
        return requireView().findViewById(id);
    }
}
