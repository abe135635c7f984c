/*
 * Converts each entry of the "days" array to the decimal string of its long value, so 123 becomes
 * "123", and a non-numeric entry becomes "0" through the default of optLong. Without a "days"
 * array, dataList stays null.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZTradeDayResp extends DZResponse {

    public List<String> dataList = null;

    @Override
    public void parseBody(JSONObject body) {
        try {
            JSONArray days = body.optJSONArray("days");
            if (days != null) {
                int size = days.length();
                dataList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    dataList.add(String.valueOf(days.optLong(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
