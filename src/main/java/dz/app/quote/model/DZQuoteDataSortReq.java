/*
 * Builds the sorted-quote request in one of three modes fixed at construction: by explicit symbols
 * (sortMode 0), by markets (1) or by blocks (2). Each constructor sets one params object and nulls
 * the other, so at most one is non-null. getBody writes the matching list key, then the shared
 * sort_field, begin, count and desc from whichever params object is present.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description: 数据排序 请求
 */
public class DZQuoteDataSortReq extends DZRequest {

    public final List<String> fields;
    public final int sortMode;
    public final DZSymbolSortParams symbolParams;
    public final DZMarketSortParams marketParams;

    public DZQuoteDataSortReq(String serverId, String clientId, List<String> fields, DZSymbolSortParams symbolParams) {
        super(serverId, clientId);
        this.fields = fields;
        this.sortMode = 0;
        this.symbolParams = symbolParams;
        this.marketParams = null;
    }

    public DZQuoteDataSortReq(String serverId, String clientId, List<String> fields, DZMarketSortParams marketParams, boolean isBlock) {
        super(serverId, clientId);
        this.fields = fields;
        // isBlock only changes the key the market list goes out under: "blocks" when true,
        // "markets" when false.
        this.sortMode = isBlock ? 2 : 1;
        this.symbolParams = null;
        this.marketParams = marketParams;
    }

    @Override
    public int getSf() {
        return 0x15;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        body.put("fields", createFields(fields));
        // Both params types extend DZSortParams, so the paging and sort keys are read the same way
        // whatever the mode.
        DZSortParams param = symbolParams != null ? symbolParams : marketParams;
        if (symbolParams != null) {
            body.put("symbols", createSymbols(symbolParams.symbols));
        } else if (marketParams != null) {
            // The int market ids are passed to createFields, the same helper the field names use.
            JSONArray array = createFields(marketParams.markets);
            body.put(sortMode == 2 ? "blocks" : "markets", array);
        }
        // If the chosen params object is null, only fields is sent, with no list and no sort or
        // paging keys.
        if (param != null) {
            body.put("sort_field", param.sortField);
            body.put("begin", param.begin);
            body.put("count", param.count);
            body.put("desc", param.desc);
        }
        return body;
    }

    public static class DZSortParams extends DZParams {

        public final String sortField;
        public final int begin;
        public final int count;
        public final int desc;

        /**
         * No range is enforced on begin, count or desc; they are sent exactly as given.
         */
        public DZSortParams(String sortField, int begin, int count, int desc) {
            this.sortField = sortField;
            this.begin = begin;
            this.count = count;
            this.desc = desc;
        }
    }

    public static class DZSymbolSortParams extends DZSortParams {

        /**
         * Always a list owned by this object. The constructor copies the caller's entries, so
         * later edits to the caller's list do not reach the request. A null argument leaves the
         * list empty.
         */
        public final List<DZStockParams> symbols = new ArrayList<>();

        public DZSymbolSortParams(List<DZStockParams> symbols, String sortField, int begin, int count, int desc) {
            super(sortField, begin, count, desc);
            if (symbols != null) {
                this.symbols.clear();
                this.symbols.addAll(symbols);
            }
        }
    }

    public static class DZMarketSortParams extends DZSortParams {

        /**
         * Unlike symbols, markets is kept by reference, so changing the array after construction
         * changes what getBody sends.
         */
        public final int[] markets;

        public DZMarketSortParams(int[] markets, String sortField, int begin, int count, int desc) {
            super(sortField, begin, count, desc);

            this.markets = markets;
        }
    }

    public static class DZField extends DZQuoteSnapshotReq.DZField {
    }
}
