/*
 * Interface that delivers a pushed list of tick items to a view.
 */
package com.velvono.quote;

import com.velvono.quote.entity.ViewTickItem;

import java.util.List;

public interface UpdateTickPushView {
	public void updateTickPushList(List<ViewTickItem> list);
}
