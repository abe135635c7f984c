/*
 * Sends two message requests, one fetching the newest system notice and one marking a message as
 * read, as posts to the server path read from APIConfig, and turns each response into a call on a
 * CallbackAdapter. Both requests report errors as an empty list with the error code and message,
 * and report successes as a list built by the adapter. Only classes in this package can create it,
 * because the constructor is package-private.
 */
package com.dz.app.main.service.alipush;

import com.dz.app.base.APIConfig;
import com.dz.app.main.user.presenter.AbstractModel;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/** 消息获取相关
 */

public class MessageModel extends AbstractModel{
    private static final String MSG_QUERY_INFO = "/message/query_sys_notice";
    private static final String MSG_READ = "/message/read";
    /**
     * Read once per instance when the model is built, so a changed server path only affects models
     * created afterwards.
     */
    private final String mOnlyUrl = APIConfig.getServerPath();


    MessageModel() {
    }

    void requestNoticeList(int userId, String appLanguage, CallbackAdapter<NoticeInfo> callback) {
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("customerId", userId);
        httpContentParams.put("language", appLanguage);
        HttpUtils.post(mOnlyUrl + MSG_QUERY_INFO, httpContentParams.get(), new VolleyResponseListener() {
            @Override
            public void onErrorCode(int code, String message) {
                if (callback != null) {
                    final List emptyList = callback.createList(0);
                    callback.callback(emptyList, code, message);
                }
            }

            @Override
            public void onSuccessCode(JSONObject resObj) {
                try {
                    // The whole response object, not a nested field, is mapped onto NoticeInfo.
                    final String data = resObj.toString();
                    if (callback != null) {
                        final NoticeInfo noticeInfo = JsonUtil.jsonToBean(data, NoticeInfo.class);
                        if (noticeInfo != null) {
                            final List list = callback.createList(1);
                            list.add(noticeInfo);
                            callback.callback(list, getCode(), getMessage());
                        } else {
                            // A null parse result goes through this listener's own error path with
                            // code 2018 and the listener's current message.
                            onErrorCode(2018, this.getMessage());
                        }
                    }
                }catch(Exception e){
                    // Any exception from parsing or from the callback lands here and is reported
                    // with code -2018, with the exception text appended to the message.
                    onErrorCode(-2018, this.getMessage() + "/" + e.toString());
                }

            }
        });

    }

    void requestSettingMessageRead(int userId, int infoType, int infoId, CallbackAdapter<String> callback) {
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("customerId", userId);
        httpContentParams.put("infoType", infoType);
        httpContentParams.put("infoId", infoId);
        HttpUtils.post(mOnlyUrl + MSG_READ, httpContentParams.get(), new VolleyResponseListener() {
            @Override
            public void onErrorCode(int code, String message) {
                if (callback != null) {
                    List emptyList = callback.createList(0);
                    callback.callback(emptyList, code, message);
                }
            }

            @Override
            public void onSuccessCode(JSONObject resObj) {
                CallbackAdapter<String> callbackAdapter = callback;
                if (callbackAdapter != null) {
                    List<String> list = callbackAdapter.createList(1);
                    // Only code 0 counts as read, and the list then carries the server message as
                    // its single item; otherwise the list is empty and the server code is passed
                    // on.
                    if (getCode() == 0) {
                        list.add(getMessage());
                        callback.callback(list, 0, getMessage());
                    } else {
                        callback.callback(callback.createList(0), getCode(), getMessage());
                    }
                }

            }
        });
    }
}
