/*
 * Adapter that hands view creation and binding to an IViewHolder callback instead of requiring a
 * subclass. Each non-footer row gets a SimpleViewHolder that wraps the callback's view and records
 * its view type. Binding passes the item looked up by position.
 */
package com.velvono.app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 功能描述：简单的Adapter<br>
 */

public class SimpleRecyclerViewAdapter<T> extends AbsRecyclerViewAdapter<T, SimpleViewHolder> {
	private final IViewHolder<T> mCallback;

	public SimpleRecyclerViewAdapter(Context context, List<T> list, IViewHolder<T> callback) {
		super(context, list);
		mCallback = callback;
	}

	@Override
	protected final void onBindViewHolderImpl(@NonNull SimpleViewHolder holder, int position) {
		if (null != mCallback){
			// getItem returns null for a position outside the list, so the callback can receive a
			// null item.
			mCallback.onBindViewHolder(holder, getItem(position), position);
		}
	}

	@Override
	protected final SimpleViewHolder onCreateViewHolderImpl(@NonNull ViewGroup viewGroup, int viewType) {
		if (null != mCallback) {
			// 创建View
			View view = mCallback.onCreateView(viewGroup, viewType);
			// SimpleViewHolder
			SimpleViewHolder holder = new SimpleViewHolder(view, viewType);
			return holder;
		}
		// Without a callback no holder is produced.
		return null;
	}
}
