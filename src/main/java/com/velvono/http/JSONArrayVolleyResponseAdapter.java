/*
 * Turns a successful response into a List<T> by converting its data array with
 * JsonUtil.jsonToBeanList, then passes the list to the CallbackAdapter with SUCCESS inside
 * ThreadUtils.doSync. A missing, non-array or zero-length data field is reported through empty as
 * EMPTY. A conversion that yields no items is reported the same way.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;
import com.velvono.util.JsonUtil;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 以数组的形式返回列表 */
public class JSONArrayVolleyResponseAdapter<T> extends VolleyResponseAdapter<T> {

  private final Class<T> dataClass;

  public JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback) {

    super(callback);
    this.dataClass = getTClass();
  }

  public JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback, Class<T> dataClass) {

    super(callback);
    this.dataClass = dataClass == null ? getTClass() : dataClass;
  }

  @Override
  public void onSuccessCode(final JSONObject response) {

    ThreadUtils.doSync(new Runnable() {
      @Override
      public void run() {

        List<T> list;
        try {

          JSONArray jsonArray = response.optJSONArray("data");

          if (jsonArray != null && jsonArray.length() > 0) {
            list = JsonUtil.jsonToBeanList(jsonArray, dataClass);

            if (list.isEmpty()) {
              empty(getMessage());
            } else {
              if (mCallback != null) {
                mCallback.callback(list, ResponseListener.SUCCESS, getMessage());
              }
            }
          } else {
            empty(getMessage());
          }

        } catch (Exception e) {
          if (mCallback != null) {
            mCallback.callback(mCallback.createList(0), ResponseListener.ERROR, getMessage());
          }
        }
      }
    });
  }
}
