/*
 * Requests the trading days of one market, optionally bounded by a start and an end day given as
 * strings and converted with DZUtils.toLong. The range is sent as "day_range" with zero, one or
 * two entries.
 */
package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.ArrayList;
import java.util.List;

public class DZTradeDayReq extends DZRequest {
    public final int marketId;
    public final List<Long> dayRange;

    public DZTradeDayReq(String requestID, String target, int marketId, String yyyyddMMStart, String yyyyddMMEnd) {
        super(requestID, target);
        this.marketId = marketId;
        // With both strings empty the range is empty. With only a start it is [start], and with
        // both it is [start, end].
        dayRange = new ArrayList<>(2);
        // An empty start with a non-empty end is sent as 0, so the end stays in the second slot.
        if (!TextUtils.isEmpty(yyyyddMMStart) || !TextUtils.isEmpty(yyyyddMMEnd)) {
            dayRange.add(DZUtils.toLong(yyyyddMMStart));
        }
        if (!TextUtils.isEmpty(yyyyddMMEnd)) {
            dayRange.add(DZUtils.toLong(yyyyddMMEnd));
        }
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("market_id", marketId);
        wrapper.put("day_range", DZUtils.createFields(dayRange));
        return wrapper;
    }

    @Override
    public int getSf() {
        return 3;
    }
}
