/*
 * Reads the "symbols" array into DZSymbolEx items with the key-based parseList overload, then
 * copies them into a new ArrayList that becomes dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZSymbolEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DZSymbolResp extends DZResponse {

    public List<DZSymbolEx> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        //先将数据存入数据实体类内部
        List<DZSymbolEx> list = parseList(body, "symbols", DZSymbolEx::new);
        //更换为新的集合
        dataList = new ArrayList<>(list);
    }
}
