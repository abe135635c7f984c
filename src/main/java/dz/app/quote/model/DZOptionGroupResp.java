/*
 * Parses the option group response: the "data" entry becomes DZOptionGroup beans via parseList,
 * copied into a new dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZOptionGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZOptionGroupResp extends DZResponse {
    public List<DZOptionGroup> dataList;

    @Override
    public void parseBody(JSONObject jo) {
        List<DZOptionGroup> list = parseList(jo, "data", DZOptionGroup::new);
        dataList = new ArrayList<>(list);
    }
}
