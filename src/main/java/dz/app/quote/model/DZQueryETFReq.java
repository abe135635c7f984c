/*
 * Builds the ETF screening request. When DZETFParams is given, the body starts from it, supplying
 * sort, paging, category filters and numeric ranges. The requested fields are always added last,
 * and the reply is parsed by DZQueryETFResp.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

import org.json.JSONArray;

public class DZQueryETFReq extends DZRequest {

    public final List<String> fields;
    public final DZETFParams params;

    public DZQueryETFReq(String reqType, String code, List<String> fields,
                         DZETFParams params) {
        super(reqType, code);
        this.fields = fields;
        this.params = params;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper dzWrapper;
        // With no params, the body carries only the field list and no sort or paging keys.
        if (params != null) {
            dzWrapper = params.getBody();
        } else {
            dzWrapper = new DZJSONParamsWrapper();
        }
        dzWrapper.put("fields", createFields(fields));
        return dzWrapper;
    }

    @Override
    public int getSf() {
        return 78;
    }

    @Override
    public String getRespClass() {
        return DZQueryETFResp.class.getName();
    }

    public static class DZField extends DZQuoteSnapshotReq.DZField {

    }

    public static class DZETFLowHighParams extends DZQueryWarrantCBBCReq.DZWarrantLowHighParams {

    }

    /**
     * Filter and sort settings for the ETF query. The five category lists map in order to keys
     * type_01 through type_05, and the two ranges go under their own keys. Any list or range left
     * null is omitted from the body.
     */
    public static class DZETFParams extends DZQuoteDataSortReq.DZSortParams {
        public List<String> types = null;
        public List<String> publishers = null;
        public List<String> assetTypes = null;
        public List<String> investAreas = null;
        public List<String> investDirections = null;

        public DZETFLowHighParams f_regular_pay;
        public DZETFLowHighParams f_asset_size;

        /**
         * Defaults: sort by "code", start at 0, 20 rows, desc 0.
         */
        public DZETFParams() {
            super("code", 0, 20, 0);
        }

        public DZETFParams(String sortField, int begin, int count, int desc) {
            super(sortField, begin, count, desc);
        }

        /**
         * An empty list still sends an empty array, whereas a null list sends nothing.
         */
        public final void putList(DZJSONParamsWrapper w, String key, List<String> list) {
            if (list != null) {
                JSONArray array = new JSONArray();
                for (String item : list) {
                    array.put(item);
                }
                w.put(key, array);
            }
        }

        @Override
        public DZJSONParamsWrapper getBody() {
            DZJSONParamsWrapper js = new DZJSONParamsWrapper();
            js.put("sort_field", sortField);
            js.put("begin", begin);
            js.put("count", count);
            js.put("desc", desc);
            putList(js, "type_01", types);
            putList(js, "type_02", publishers);
            putList(js, "type_03", assetTypes);
            putList(js, "type_04", investAreas);
            putList(js, "type_05", investDirections);
            putRange(js, "f_regular_pay", f_regular_pay);
            putRange(js, "f_asset_size", f_asset_size);
            return js;
        }

        /**
         * NaN marks an open bound. A range with low 1.5 and high NaN sends only low 1.5, and one
         * with both bounds NaN still sends an object with no bounds under the key.
         */
        public final void putRange(DZJSONParamsWrapper js, String key,
                                   DZETFLowHighParams range) {
            if (range == null) {
                return;
            }
            DZJSONParamsWrapper w = new DZJSONParamsWrapper();
            if (!Double.isNaN(range.low)) {
                w.put("low", range.low);
            }
            if (!Double.isNaN(range.high)) {
                w.put("high", range.high);
            }
            js.put(key, w.get());
        }
    }
}
