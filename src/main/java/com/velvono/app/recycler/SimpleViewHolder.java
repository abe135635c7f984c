/*
 * Row holder that records its view type and caches child views by id. The first getView for an id
 * runs findViewById, and later calls for that id reuse the stored view.
 */
package com.velvono.app.recycler;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> views    = new SparseArray<>();
	private final int               viewType;

	public SimpleViewHolder(@NonNull View itemView, int viewType) {
		super(itemView);
		this.viewType = viewType;
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(int id) {
		View view = views.get(id);
		if (null == view) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		// Unchecked cast: a caller that asks for the wrong view class gets a ClassCastException at
		// the call site.
		return (T) view;
	}

	public final int getViewType() {
		return viewType;
	}
}
