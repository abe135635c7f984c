/*
 * Parses the "quotes" array of a warrant/CBBC reply into DZWarrantCBBC objects through parseList,
 * and stores a copy of that list in dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZWarrantCBBC;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 权证和牛熊证
 */
public class DZQueryWarrantCBBCResp extends DZResponse {

    public List<DZWarrantCBBC> dataList = null;

    @Override
    public void parseBody(JSONObject jObj) {
        List<DZWarrantCBBC> list = parseList(jObj, "quotes", DZWarrantCBBC::new);
        dataList = new ArrayList<>(list);
    }
}
