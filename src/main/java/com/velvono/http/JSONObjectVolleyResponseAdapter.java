/*
 * Converts the whole response object, not a data field, into one T with JsonUtil.jsonToBean. The
 * bean goes to the CallbackAdapter as a one-item list with SUCCESS, inside ThreadUtils.doSync. A
 * null bean is reported through empty as EMPTY, and any exception as ERROR with an empty list.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;
import com.velvono.util.JsonUtil;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class JSONObjectVolleyResponseAdapter<T> extends VolleyResponseAdapter<T> {

  private final Class<T> dataClass;

  public JSONObjectVolleyResponseAdapter(CallbackAdapter<T> callback) {

    super(callback);
    this.dataClass = getTClass();
  }

  public JSONObjectVolleyResponseAdapter(CallbackAdapter<T> callback, Class<T> dataClass) {

    super(callback);
    this.dataClass = dataClass == null ? getTClass() : dataClass;
  }

  @Override
  public void onSuccessCode(final JSONObject response) {

    ThreadUtils.doSync(new Runnable() {
      @Override
      public void run() {

        try {
          T bean = JsonUtil.jsonToBean(response.toString(), dataClass);

          if (bean != null) {

            if (mCallback != null) {
              List<T> list = mCallback.createList(1);
              list.add(bean);
              mCallback.callback(list, ResponseListener.SUCCESS, getMessage());
              // Returning here keeps the success path from falling through to empty and calling
              // the callback a second time.
              return;
            }
          }
          empty(getMessage());

        } catch (Exception e) {
          if (mCallback != null) {
            mCallback.callback(mCallback.createList(0), ResponseListener.ERROR, getMessage());
          }
        }
      }
    });
  }
}
