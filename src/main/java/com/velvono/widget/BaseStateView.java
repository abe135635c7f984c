/*
 * A two-child ViewSwitcher that shows either a status frame or the subclass's data view. The
 * status frame sits at index 0 and stacks the loading, empty and error views in one FrameLayout;
 * the data view sits at index 1. Subclasses supply all four views. setState stores the state,
 * shows the matching child and, for LOADING, calls loadData. Clicking the error view reports ERROR
 * through onClick and then starts loading again.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

public abstract class BaseStateView extends ViewSwitcher {

	public View loadingView, emptyView, errorView, dataView;
	public ViewState state;

	public BaseStateView(Context context) {
		super(context);
		init();
	}

	public BaseStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The three status views are added to the frame and hidden without null checks, so their
	 * getters must return views; only the data view may be null.
	 */
	private void init() {
		View view;
		FrameLayout frameLayout = new FrameLayout(getContext());

		loadingView = getLoadingView();
		emptyView = getEmptyView();
		errorView = getErrorView();
		frameLayout.addView(loadingView);
		frameLayout.addView(emptyView);
		frameLayout.addView(errorView);
		loadingView.setVisibility(GONE);
		emptyView.setVisibility(GONE);
		errorView.setVisibility(GONE);
		dataView = view = getDataView();
		// The order of the two children matters: showPagerView switches to child 0 for the status
		// states and child 1 for SUCCESS.
		addView(frameLayout, 0);
		if (view != null)
			addView(view, 1);
		initListener();
	}

	private void initListener() {
		if (errorView != null)
			errorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// onClick runs before the state changes, so the callback still sees ERROR as
					// the state; setState then shows the loading view and calls loadData.
					BaseStateView.this.onClick(ViewState.ERROR);
					setState(ViewState.LOADING);
				}
			});
		if (emptyView != null)
			emptyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseStateView.this.onClick(ViewState.EMPTY);
				}
			});
		if (loadingView != null)
			loadingView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseStateView.this.onClick(ViewState.LOADING);
				}
			});
	}

	/**
	 * 加载数据（加载会显示初始view）
	 */
	protected abstract void loadData();

	/**
	 * 点击事件回调
	 */
	protected void onClick(ViewState state) {

	}

	/**
	 * 显示pageView
	 */
	private void show() {

		showPagerView();

		// Only LOADING starts a load, and only after the loading view is already showing.
		if (state == ViewState.LOADING) {
			loadData();
		}
	}

	/**
	 * 显示pageView
	 */
	private void showPagerView() {
		if (state == ViewState.LOADING && loadingView != null) {
			// Each status branch hides the other two views, so the frame shows just one status
			// view at a time.
			errorView.setVisibility(GONE);
			emptyView.setVisibility(GONE);
			loadingView.setVisibility(VISIBLE);
			setDisplayedChild(0);
		} else if (state == ViewState.ERROR && errorView != null) {
			errorView.setVisibility(VISIBLE);
			emptyView.setVisibility(GONE);
			loadingView.setVisibility(GONE);
			setDisplayedChild(0);
		} else if (state == ViewState.EMPTY && emptyView != null) {
			errorView.setVisibility(GONE);
			emptyView.setVisibility(VISIBLE);
			loadingView.setVisibility(GONE);
			setDisplayedChild(0);
		} else if (state == ViewState.SUCCESS && dataView != null) {
			setDisplayedChild(1);
		}
	}

	/**
	 * 获取加载图标
	 */
	public abstract View getLoadingView();

	/**
	 * 获取空数据图标
	 */
	public abstract View getEmptyView();

	/**
	 * 获取错误页面
	 */
	public abstract View getErrorView();

	/**
	 * 获取dataView
	 */
	public abstract View getDataView();

	/**
	 * @param state 设置View状态
	 */
	public void setState(ViewState state) {
		this.state = state;
		show();
	}

	public enum ViewState {
		/**
		 * 加载页面
		 */
		LOADING,
		/**
		 * 错误页面
		 */
		ERROR,
		/**
		 * 空白页面
		 */
		EMPTY,
		/**
		 * 正常显示页面
		 */
		SUCCESS
	}
}
