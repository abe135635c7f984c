/*
 * Parses a push message into one of three lists, chosen by the sf value. A value of 101 fills
 * dataQuoteList from "quotes", 102 fills dataTickList with a single tick read by DZQuoteTickResp,
 * and 103 fills dataBrokerQueueList through DZBrokerQueueResp. Only the list for the matching sf
 * is set. Any other sf, or a missing or null key, leaves all three lists untouched.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZBrokerQueue;
import dz.app.quote.bean.DZQuotePushSnapshots;
import dz.app.quote.bean.DZQuoteTick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZSubscribePushResp extends DZResponse {

    public List<DZQuotePushSnapshots> dataQuoteList;

    public List<DZQuoteTick> dataTickList;

    public List<DZBrokerQueue> dataBrokerQueueList;

    @Override
    public void parseBody(JSONObject body) {
        DZQuotePushSnapshots tem;
        if (sf == 101 && !body.isNull("quotes")) {//返回行情数据集合
            JSONArray quotes = body.optJSONArray("quotes");
            if (quotes != null) {
                int size = quotes.length();
                List<DZQuotePushSnapshots> tempList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject quote = quotes.optJSONObject(i);
                    tem = new DZQuotePushSnapshots();
                    tem.parseSkipNullValue(quote);
                    tempList.add(tem);
                }
                dataQuoteList = new ArrayList<>(tempList);
            }
        } else if (sf == 102 && !body.isNull("ticks")) {//返回Tick数据集合
            DZQuoteTick dzQuoteTick = DZQuoteTickResp.readQuoteTick(this, body);
            dataTickList = new ArrayList<>(1);
            dataTickList.add(dzQuoteTick);
        } else if (sf == 103 && !body.isNull("bqs")) {//返回经纪数据集合
            dataBrokerQueueList = new ArrayList<>();
            dataBrokerQueueList.addAll(DZBrokerQueueResp.readBrokerQueue(body));
        }
    }
}
