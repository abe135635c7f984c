/*
 * Read access to one open/close pair of a trading segment.
 */
package com.velvono.quote.entity2;

public interface IOCTime {

    int getClose();

    int getOpen();
}
