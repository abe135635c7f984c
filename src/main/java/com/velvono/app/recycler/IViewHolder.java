package com.velvono.app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * 功能描述：RecyclerView item 布局绑定封装<br>
 */

public interface IViewHolder<T> {

	/**
	 * 创建 item View
	 */
	View onCreateView(@NonNull ViewGroup parent, int viewType);

	/**
	 * 绑定View
	 */
	void onBindViewHolder(SimpleViewHolder holder, T item, int pos);
}
