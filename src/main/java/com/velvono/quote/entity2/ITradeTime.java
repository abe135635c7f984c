/*
 * Serializable contract for a market's trading schedule: segments by index or time, first and last
 * open/close, segment and line counts, night session and JSON export.
 */
package com.velvono.quote.entity2;

import java.io.Serializable;

public interface ITradeTime extends Serializable {

    int findNightPlateFirstOpen();

    IOCTime findOCTimeBy(int line);

    IOCTime findOCTimeBy(long time);

    IOCTime findOCTimeBy(long now, long serverTime);

    int getFirstClose();

    int getFirstOpen();

    int getLastClose();

    int getLastOpen();

    int getLineCount();

    int getOCTimeCount();

    int getOtherClose(int startMin);

    int getOtherOpen(int startMin);

    boolean hasNightPlate();

    String toJsonString();

}
