/*
 * Interface through which a list of broker queue entries is pushed for display.
 */
package com.velvono.quote;

import com.velvono.quote.entity.ViewBrokerQueue;

import java.util.List;

/**
 * 刷新经纪队列Adapter
 */
public interface UpdateBrokerPushView {
	
	public void updateBrokerPush(List<ViewBrokerQueue> brokerBuyList);
}
