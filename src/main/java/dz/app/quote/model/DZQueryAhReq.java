/*
 * Builds the A/H share list request. Three field lists choose the columns returned for the A, Hong
 * Kong and A/H sections. Optional sort parameters add a nested sort descriptor plus paging values.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

public class DZQueryAhReq extends DZRequest {

    public final List<String> aFields;
    public final List<String> hkFields;
    public final List<String> ahFields;
    public final DZAhSortParams sortParams;

    public DZQueryAhReq(String reqType, String code, List<String> aFields, List<String> hkFields, List<String> ahFields,
                        DZAhSortParams params) {
        super(reqType, code);
        this.aFields = aFields;
        this.hkFields = hkFields;
        this.ahFields = ahFields;
        this.sortParams = params;
    }

    @Override
    public int getSf() {
        return 75;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper paramsWrapper = new DZJSONParamsWrapper();
        paramsWrapper.put("a_fields", createFields(aFields));
        paramsWrapper.put("hk_fields", createFields(hkFields));
        paramsWrapper.put("ah_fields", createFields(ahFields));
        // Without sort parameters the body holds only the three field lists, with no sort_field,
        // begin, count or desc keys.
        if (sortParams != null) {
            DZJSONParamsWrapper js = new DZJSONParamsWrapper();
            js.put("type", sortParams.type);
            js.put("name", sortParams.sortField);
            paramsWrapper.put("sort_field", js);
            paramsWrapper.put("begin", sortParams.begin);
            paramsWrapper.put("count", sortParams.count);
            paramsWrapper.put("desc", sortParams.desc);
        }
        return paramsWrapper;
    }

    /**
     * Adds a sort type to the inherited sort field, begin, count and desc. getBody sends type and
     * field together as the "sort_field" object.
     */
    public static class DZAhSortParams extends DZQuoteDataSortReq.DZSortParams {
        public final String type;

        public DZAhSortParams(String type, String sortField, int begin, int count,
                              int desc) {
            super(sortField, begin, count, desc);
            this.type = type;
        }
    }
}
