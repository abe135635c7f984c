/*
 * Decodes broker-queue responses: each entry of bqs becomes a DZBrokerQueue with a code, a market
 * id, and buy and sell lists of DZBroker. For each entry, bq_fields names the columns, and DZUtils
 * turns the buys and sells rows into field-name maps. addBrokers then parses each map into a
 * broker. readBrokerQueue is static and returns the list; parseBody copies it into dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZBaseBean;
import dz.app.quote.DZResponse;
import dz.app.quote.DZUtils;
import dz.app.quote.bean.DZBrokerQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZBrokerQueueResp extends DZResponse {

    public List<DZBrokerQueue> dataList = null;

    /**
     * Appends in input order; brokers must be a mutable list, since items are added to it.
     */
    public static void addBrokers(List<Map<String, Object>> contents, List<DZBrokerQueue.DZBroker> brokers) {
        for (Map<String, Object> content : contents) {
            DZBaseBean item = new DZBrokerQueue.DZBroker();
            item.parse(content);
            brokers.add((DZBrokerQueue.DZBroker) item);
        }
    }

    public static List<DZBrokerQueue> readBrokerQueue(JSONObject body) {
        // isNull is true both when bqs is absent and when it is JSON null, so either case returns
        // an empty list.
        if (body != null && !body.isNull("bqs")) {
            ArrayList<DZBrokerQueue> dataList = new ArrayList<>();
            JSONArray bqs = body.optJSONArray("bqs");
            // If bqs is present but not an array, the result is an empty ArrayList rather than the
            // shared empty list.
            if (bqs != null) {
                int len = bqs.length();
                List<String> fields;
                List<Map<String, Object>> buyContents;
                List<Map<String, Object>> sellContents;
                for (int i = 0; i < len; i++) {
                    JSONObject item = bqs.optJSONObject(i);
                    DZBrokerQueue broker = new DZBrokerQueue();
                    broker.code = item.optString("code");
                    broker.market_id = item.optInt("market_id");
                    JSONArray fieldsObj = item.optJSONArray("bq_fields");
                    JSONArray buysArray = item.optJSONArray("buys");
                    JSONArray sellsArray = item.optJSONArray("sells");
                    // One bq_fields list serves both the buys and the sells of the same entry, so
                    // both sides are read with the same column names.
                    fields = DZUtils.readFields(fieldsObj);
                    buyContents = DZUtils.readContents(fields, buysArray);
                    sellContents = DZUtils.readContents(fields, sellsArray);

                    // Presized to the row counts, then filled by addBrokers.
                    broker.buys = new ArrayList<>(buyContents.size());
                    broker.sells = new ArrayList<>(sellContents.size());

                    addBrokers(buyContents, broker.buys);
                    addBrokers(sellContents, broker.sells);
                    dataList.add(broker);
                }
            }
            return dataList;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void parseBody(JSONObject body) {
        List<DZBrokerQueue> queues = readBrokerQueue(body);
        // Copying makes dataList a mutable ArrayList even when readBrokerQueue returned
        // Collections.emptyList(), which rejects additions.
        dataList = new ArrayList<>(queues);
    }
}
