/*
 * Builds a push subscription request whose body carries up to three operations, "set", "remove"
 * and "add", each a JSON array of per-stock entries. Each entry is the stock's market id and code
 * followed by its push types, which are checked against the five PUSH_TYPE constants when the item
 * is created. An operation whose params are null is left out of the body, and the reply is read as
 * a DZResultResp.
 */
package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class DZSubscribePushReq extends DZRequest {


    //仅支持set add remove
    public static final String FIELD_KEY_SET = "set";
    public static final String FIELD_KEY_REMOVE = "remove";
    public static final String FIELD_KEY_ADD = "add";

    public static final String PUSH_TYPE_QUOTE = "quote";
    public static final String PUSH_TYPE_TICK = "tick";
    public static final String PUSH_TYPE_TICK_PREV = "tick_prev"; //美股盘前Tick
    public static final String PUSH_TYPE_TICK_POST = "tick_post"; //美股盘后Tick
    public static final String PUSH_TYPE_BROKER = "bq";
    public final DZPushParams setParams, removeParams, addParams;
    public DZSubscribePushReq(String requestId, String target, DZPushParams setParams) {
        this(requestId, target, setParams, (DZPushParams) null, null);
    }

    /**
     * @param params 按f放入set、remove或add
     * @param f      set/add/remove
     */
    public DZSubscribePushReq(String requestId, String target, DZPushParams params, String f) {
        // Routes params to the slot whose key equals f. Any other f, including null, leaves all
        // three slots null, so getBody sends no operations.
        this(requestId, target, FIELD_KEY_SET.equals(f) ? params : null,
                FIELD_KEY_REMOVE.equals(f) ? params : null,
                FIELD_KEY_ADD.equals(f) ? params : null);
    }

    /**
     * @param setParams    set行为
     * @param removeParams remove行为
     * @param addParams    add行为
     */
    public DZSubscribePushReq(String requestId, String target, DZPushParams setParams,
                              DZPushParams removeParams, DZPushParams addParams) {
        super(requestId, target);
        this.setParams = setParams;
        this.removeParams = removeParams;
        this.addParams = addParams;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        if (setParams != null) {
            wrapper.put(FIELD_KEY_SET, setParams.getArrayBody());
        }
        if (removeParams != null) {
            wrapper.put(FIELD_KEY_REMOVE, removeParams.getArrayBody());
        }
        if (addParams != null) {
            wrapper.put(FIELD_KEY_ADD, addParams.getArrayBody());
        }
        return wrapper;
    }

    @Override
    public int getSf() {
        return 100;
    }

    @Override
    public String getRespClass() {
        return DZResultResp.class.getName();
    }

    public static class DZPushParams extends DZParams {

        public final List<DZPushItemParams> items;

        public DZPushParams(List<DZPushItemParams> items) {
            // A null list is replaced by an empty one, so getArrayBody can iterate without a null
            // check and sends an empty array.
            this.items = items == null ? Collections.emptyList() : items;
        }

        @Override
        public JSONArray getArrayBody() {
            JSONArray body = new JSONArray();
            DZParams param;
            for (DZPushItemParams item : items) {
                // Null entries are skipped, so a list of [item, null] yields a one-element array.
                if (item == null)
                    continue;
                param = (DZParams) item;
                body.put(param.getArrayBody());
            }
            return body;
        }
    }

    public static class DZPushItemParams extends DZParams {
        public final int marketId;
        public final String code;
        public final String[] pushTypes;

        public DZPushItemParams(int marketId, String code, String... pushTypes) {
            this.marketId = marketId;
            this.code = code;
            this.pushTypes = pushTypes;
            // A market id of -1 or an empty code is rejected before any push type is checked.
            if (marketId == -1 || TextUtils.isEmpty(code)) {
                throw new IllegalArgumentException("market is -1 or code is empty.");
            }
            if (pushTypes != null) {
                for (String pushType : pushTypes) {
                    checkPushType(pushType);
                }
            } else {
                // A null pushTypes array is rejected by checking the empty string, which matches
                // no push type. Calling with no varargs passes an empty array instead, which is
                // accepted and adds no types.
                checkPushType("");
            }
        }

        /**
         * Accepts only the exact strings quote, tick, tick_prev, tick_post and bq. The check is
         * case-sensitive, so "Quote" throws IllegalArgumentException.
         */
        public final void checkPushType(String pushType) {
            if (!PUSH_TYPE_QUOTE.equals(pushType)
                    && !PUSH_TYPE_BROKER.equals(pushType)
                    && !PUSH_TYPE_TICK.equals(pushType)
                    && !PUSH_TYPE_TICK_PREV.equals(pushType)
                    && !PUSH_TYPE_TICK_POST.equals(pushType)) {
                throw new IllegalArgumentException("push type must be one of quote/tick/broker.");
            }
        }

        @Override
        public JSONArray getArrayBody() {
            // Values are appended after whatever the base getArrayBody returns. For market 1, code
            // "00700" and types quote and tick, the entry ends with [1, "00700", "quote", "tick"].
            JSONArray body = super.getArrayBody();
            body.put(marketId);
            body.put(code);
            for (String pushType : pushTypes) {
                body.put(pushType);
            }
            return body;
        }
    }
}
