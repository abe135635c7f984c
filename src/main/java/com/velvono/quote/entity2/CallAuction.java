/*
 * Serializable begin/end pair for the call auction, both in seconds counted from the trading day's
 * midnight.
 */
package com.velvono.quote.entity2;

import java.io.Serializable;

/**
 * 集合竞价
 */
public class CallAuction implements Serializable {

	public long begin;             // 集合竞价开始时间, 单位:s
	public long end;             // 集合竞价结束时间, 单位:s

	public CallAuction() {}

	public CallAuction(long begin, long end) {
		this.begin = begin;
		this.end = end;
	}
}
