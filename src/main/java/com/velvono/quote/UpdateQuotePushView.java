/*
 * Interface that delivers a pushed list of quotations to a view.
 */
package com.velvono.quote;

import com.velvono.quote.entity.ViewQuotation;

import java.util.List;

public interface UpdateQuotePushView{
	
	public void updatePushList(List<ViewQuotation> list);
}
