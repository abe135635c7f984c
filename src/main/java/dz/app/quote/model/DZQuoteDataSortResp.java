/*
 * Parses the "quotes" array of a sort reply into DZQuoteDataSort objects through parseList, and
 * stores a copy of that list in dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteDataSort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 数据排序 回复
 */
public class DZQuoteDataSortResp extends DZResponse {

    public List<DZQuoteDataSort> dataList = null;

    @Override
    public void parseBody(JSONObject jObj) {
        List<DZQuoteDataSort> list = parseList(jObj, "quotes", DZQuoteDataSort::new);
        dataList = new ArrayList<>(list);
    }
}
