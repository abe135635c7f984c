/*
 * Base activity whose screen is always activity_app_base: a shared title bar plus a content
 * container into which each subclass inflates its own layout. initView binds the title-bar views,
 * sets the title from the intent's title extra, and hands the inflated content to initContentView.
 * initData attaches the title-bar click handlers to fields set in initView, then calls
 * initContentData. Title text, WrapData and search/help button visibility are routed to the title
 * bar, and onSaveInstanceState stores nothing.
 */
package com.dz.app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.dz.app.R;
import com.dz.app.main.search.GlobalSearchActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.velvono.app.WrapData;
import com.velvono.util.LogUtils;

/**
 * Activity基类 - 浅色主题<br>主要作用：
 * <ul>
 *     <li>规范界面格式</li>
 *     <li>初始化通用Title</li>
 * </ul>
 */
public abstract class AppBaseActivity extends LightModeActivity {

    protected TextView mBackView;
    protected LinearLayout mContentLayout;
    protected ImageView mQuestionView;
    protected View mQuestionViewLayout;
    protected TextView mRightTextView;
    protected ImageView mSearchView;
    protected View mSearchViewLayout;
    protected TextView mTitleView;
    protected View mBackLayout;
    /**
     * 获取默认标题值，如果不特殊指定，则显示app的名称
     */
    protected String getDefaultAppTitle() {
        // Fallback used when the intent's title extra is missing or empty.
        return getString(R.string.app_name);
    }

    @Override
    public void initData() {
        // Uses fields bound in initView; if initView has not run, these are null and this throws.
        mBackLayout.setOnClickListener(view -> onBackClicked());
        mSearchViewLayout.setOnClickListener(v -> onSearchClicked());
        mQuestionViewLayout.setOnClickListener(v -> onTipsClicked());
        mRightTextView.setOnClickListener(view -> onRightTextClicked());
        initContentData();
    }

    protected abstract void initContentData();

    protected abstract void initContentView(View view);

    /**
     * 点击返回键的操作
     */
    protected void onBackClicked() {
        finish();
    }

    /**
     * 点击搜索按钮
     */
    protected void onSearchClicked() {
        // Default search action; subclasses override onSearchClicked to change it.
        GlobalSearchActivity.Companion.start(this, -1, 0);
    }

    /**
     * 点击帮助按钮
     */
    protected void onTipsClicked() {
        WebActivity.startHelpCenter(this);
    }

    /**
     * 点击Title文字按钮
     */
    protected void onRightTextClicked() {
    }

    /**
     * 初始化View
     */
    @Override
    protected final void initView() {
        View titlebarView = findViewById(R.id.app_base_title_layout_id);
        mBackLayout = titlebarView.findViewById(R.id.back_icon_layout_id);
        mBackView = titlebarView.findViewById(R.id.back_text_id);
        mTitleView = titlebarView.findViewById(R.id.title_id);
        mSearchView = titlebarView.findViewById(R.id.search_id);
        mSearchViewLayout = titlebarView.findViewById(R.id.search_layout_id);
        mQuestionView = titlebarView.findViewById(R.id.tips_id);
        mQuestionViewLayout = titlebarView.findViewById(R.id.tips_layout_id);
        mRightTextView = titlebarView.findViewById(R.id.right_text_id);
        mContentLayout = findViewById(R.id.app_base_content_layout_id);

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, setTitle is not called here and the title bar keeps its layout
        // text.
        if (bundle != null) {
            String title = bundle.getString("title");
            // An extra of "" or a missing key falls back to getDefaultAppTitle; "Orders", for
            // example, is used as given.
            title = TextUtils.isEmpty(title) ? getDefaultAppTitle() : title;
            setTitle(title);
        }
        try {
            // With a non-null root, inflate attaches the layout and returns the root.
            // initContentView therefore receives mContentLayout itself, and child lookups still
            // work through it.
            initContentView(LayoutInflater.from(this).inflate(getContentLayoutResource(), mContentLayout));
        } catch (Exception e) {
            e.printStackTrace();
            // If inflation throws, the stack trace is printed and initContentView is called with
            // null instead of the exception propagating.
            initContentView(null);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the activity's own title and the title bar's text in step.
        super.setTitle(title);
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitleView.setText(titleId);
    }

    @Override
    public void setWrapData(WrapData data) {
        super.setWrapData(data);
        // Also passes the title view to the two-argument overload, so the WrapData reaches the
        // title bar.
        setWrapData(data, mTitleView);
    }

    protected void hideQuestionButton() {
        // GONE removes the button's space from the title bar; showQuestionButton restores it.
        mQuestionViewLayout.setVisibility(View.GONE);
    }

    protected void showQuestionButton() {
        mQuestionViewLayout.setVisibility(View.VISIBLE);
    }

    protected void hideSearchButton() {
        mSearchViewLayout.setVisibility(View.GONE);
    }

    protected void showSearchButton() {
        mSearchViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 返回子类ContentLayout
     */
    public final LinearLayout getChildContentView() {
        return mContentLayout;
    }

    /**
     * 返回子类内容布局资源
     */
    @LayoutRes
    protected abstract int getContentLayoutResource();

    @Override
    public final int getLayoutResource() {
        // Final so every screen keeps the shared title bar; subclasses choose content only through
        // getContentLayoutResource.
        return R.layout.activity_app_base;
    }

    /**
     * super is not called, so no view or fragment state is saved; the lint suppression silences
     * the missing-super warning.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // 不保存实例状态
        LogUtils.DEBUG.d(getClass().getSimpleName(), "ignore onSaveInstanceState()");
    }
}
