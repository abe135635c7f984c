/*
 * Passes the response's fields and brokers arrays to the inherited parseList, creating each
 * DZBrokerInfo through its constructor, and stores the result in a new ArrayList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZBrokerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZBrokerInfoResp extends DZResponse {

    public List<DZBrokerInfo> dataList;

    @Override
    public void parseBody(JSONObject body) {
        List<DZBrokerInfo> dataList = parseList(body.optJSONArray("fields"), body.optJSONArray("brokers"), DZBrokerInfo::new);
        this.dataList = new ArrayList<>(dataList);
    }
}
