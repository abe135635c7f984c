/*
 * Builds the warrant and CBBC screening request. DZWarrantParams supplies the filter keys: type,
 * expiry band, issuer names, leverage band and several low/high ranges. The request then adds the
 * requested field list and, when stockParams is given, a "zg_sym" entry. The type, expiry and
 * leverage arrays take their codes from DZWarrantType, and each range is a DZWarrantLowHighParams
 * written as a {low, high} object. getBody writes into the wrapper returned by
 * warrantParams.getBody(), so the filter keys and the request keys end up in one body.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Description: 权证和牛熊证
 */
public class DZQueryWarrantCBBCReq extends DZRequest {

    /**
     * Field names to request, for example the inherited DZField constants; createFields converts
     * the list for the body.
     */
    public final List<String> fields;
    public final DZStockParams stockParams;
    public final DZWarrantParams warrantParams;

    public DZQueryWarrantCBBCReq(String serverId, String clientId, List<String> fields, DZStockParams stockParams, DZWarrantParams warrantParams) {
        super(serverId, clientId);
        this.fields = fields;
        this.stockParams = stockParams;
        this.warrantParams = warrantParams;
    }

    @Override
    public int getSf() {
        return 0x3F;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        // With warrantParams null, no filter key is sent at all, not even the default type,
        // end_date and leverage_ratio arrays.
        DZJSONParamsWrapper body = warrantParams != null ? warrantParams.getBody() : new DZJSONParamsWrapper();
        body.put("fields", createFields(fields));
        if (stockParams != null) {
            // zg_sym takes the array form of DZStockParams from getArrayBody, not its object body.
            body.put("zg_sym", stockParams.getArrayBody());
        }
        return body;
    }

    /**
     * Codes for the DZWarrantParams arrays. The three groups are separate code spaces that
     * overlap. For example, 5 means TYPE_ALL, END_DATE_LEAST_12MONTH and LEVERAGE_RATIO_ALL, so a
     * value only has meaning under its own key. The "all" code also differs per group: 5 for type
     * and leverage, 1 for end date.
     */
    public static class DZWarrantType {
        /**
         * 看涨
         */
        public static final int TYPE_CALL = 1;
        /**
         * 看跌
         */
        public static final int TYPE_PUT = 2;
        /**
         * 牛证
         */
        public static final int TYPE_BULL = 3;
        /**
         * 熊证
         */
        public static final int TYPE_BEAR = 4;
        /**
         * 所有
         */
        public static final int TYPE_ALL = 5;
        /**
         * 看涨+看跌
         */
        public static final int TYPE_CALL_PUT = 6;
        /**
         * 牛证+熊证
         */
        public static final int TYPE_BULL_BEAR = 7;
        /**
         * 所有
         */
        public static final int END_DATE_ALL = 1;
        /**
         * 3个月以内
         */
        public static final int END_DATE_LESS_3MONTH = 2;
        /**
         * 3个月～6个月
         */
        public static final int END_DATE_3MONTH_6MONTH = 3;
        /**
         * 6个月～12个月
         */
        public static final int END_DATE_6MONTH_12MONTH = 4;
        /**
         * 12个月以上
         */
        public static final int END_DATE_LEAST_12MONTH = 5;

        /**
         * 所有
         */
        public static final int LEVERAGE_RATIO_ALL = 5;
        /**
         * 1倍以内
         */
        public static final int LEVERAGE_RATIO_LESS_R1 = 1;
        /**
         * 1倍～5倍
         */
        public static final int LEVERAGE_RATIO_R1_R5 = 2;
        /** 5倍～10倍 */
        public static final int LEVERAGE_RATIO_R5_R10 = 3;
        /**
         * 10倍以上
         */
        public static final int LEVERAGE_RATIO_LEAST_R10 = 4;
    }

    /**
     * Inherits the snapshot request's field name constants for use in the fields list.
     */
    public static class DZField extends DZQuoteSnapshotReq.DZField {
    }

    public static class DZWarrantParams extends DZParams {

        /**
         * The defaults ask for every type, every expiry band and every leverage band. Setting one
         * of these arrays to null drops its key from the body, as putIntArray shows.
         */
        public int type[] = new int[]{DZWarrantType.TYPE_ALL};
        public int end_date[] = new int[]{DZWarrantType.END_DATE_ALL};
        //发行方
        public List<String> publisher_name = null;
        public List<String> publisher_code = null;
        public int leverage_ratio[] = new int[]{DZWarrantType.LEVERAGE_RATIO_ALL};
        //行使价格
        public DZWarrantLowHighParams strike_price;
        //街货占比
        public DZWarrantLowHighParams warrant_in_market_per;
        //兑换比率
        public DZWarrantLowHighParams subscription_rate;
        public DZWarrantLowHighParams premium;
        public DZWarrantLowHighParams recycling;
        public DZWarrantLowHighParams amplitude_explicate;
        public int desc;
        public int begin;
        public int count;
        public String sort_field;

        /**
         * Copies the ints into a JSONArray in order, so {1, 3} becomes [1,3]. A null array writes
         * nothing, while an empty array writes [].
         */
        public final void putIntArray(DZJSONParamsWrapper wrapper, String fieldKey, int[] data) {
            if (data == null) {
                return;
            }
            JSONArray array = new JSONArray();
            for (int tmp : data) {
                array.put(tmp);
            }
            wrapper.put(fieldKey, array);
        }

        @Override
        public DZJSONParamsWrapper getBody() {
            // Starts from what DZParams.getBody contributes and adds the filter keys on top.
            DZJSONParamsWrapper body = super.getBody();

            //type
            putIntArray(body, "type", type);
            //end_date
            putIntArray(body, "end_date", end_date);
            //publisher_name
            body.put("publisher_name", DZUtils.createFields(publisher_name));
            //leverage_ratio
            putIntArray(body, "leverage_ratio", leverage_ratio);
            //strike_price
            putLowHighRange(body, "strike_price", strike_price);
            //warrant_in_market_per
            putLowHighRange(body, "warrant_in_market_per", warrant_in_market_per);
            //subscription_rate
            putLowHighRange(body, "subscription_rate", subscription_rate);

            // These follow the same rule as the ranges above: left out when null, otherwise
            // written as a {low, high} object.
            putLowHighRange(body, "premium", premium);
            putLowHighRange(body, "recycling", recycling);
            putLowHighRange(body, "amplitude_explicate", amplitude_explicate);

            return body;
        }

        /**
         * Stores the value returned by get() on the range's wrapper rather than the wrapper
         * itself, so each range nests inside the body.
         */
        public final void putLowHighRange(DZJSONParamsWrapper wrapper, String fieldKey, DZWarrantLowHighParams data) {
            if (data != null) {
                wrapper.put(fieldKey, data.getBody().get());
            }
        }
    }

    /**
     * Both bounds are always sent, and an unset bound stays at the double default of 0.0. Setting
     * only high = 5 therefore sends low 0.0 and high 5.0.
     */
    public static class DZWarrantLowHighParams extends DZParams {

        public double low;
        public double high;

        @Override
        public DZJSONParamsWrapper getBody() {
            DZJSONParamsWrapper body = new DZJSONParamsWrapper();

            body.put("low", low);
            body.put("high", high);

            return body;
        }
    }
}
