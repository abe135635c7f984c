/*
 * Parses the ETF query response by turning the "quotes" entry into DZETF beans via parseList and
 * copying them into dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZETF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZQueryETFResp extends DZResponse {

    public List<DZETF> dataList = null;

    @Override
    public void parseBody(JSONObject jo) {
        List<DZETF> list = parseList(jo, "quotes", DZETF::new);
        dataList = new ArrayList<>(list);
    }
}
