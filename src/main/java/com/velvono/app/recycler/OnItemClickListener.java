/*
 * Receives the clicked row's holder, its item and its adapter position.
 */
package com.velvono.app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener<G> {
    void onItemClick(RecyclerView.ViewHolder holder, G item, int pos);
}
