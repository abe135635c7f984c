/*
 * Posts productKey, childProductKey, orgCode and the UI language to the query_lastProductVer
 * endpoint under the configured server path, then reports through the CallbackAdapter. Success
 * gives a one-element list with code 0. A transport or server error code, or data that does not
 * parse into a VersionBean, gives an empty list with a nonzero code. A null adapter still sends
 * the request but drops the result.
 */
package com.dz.app.main.userset.presenter;

import com.dz.app.base.APIConfig;
import com.dz.app.main.user.presenter.AbstractModel;
import com.dz.app.main.userset.bean.VersionBean;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class VersionModel extends AbstractModel {
    
    /**
     * query the newest version of the app.
     * @param productKey identify the app type
     * @param childProductKey identify the channel of the app.
     * @param orgCode identify the organization.
     * @param callbackAdapter receives the version bean, or an empty list on failure.
     */
    public void getVersion(String productKey, String childProductKey, String orgCode, 
                           final CallbackAdapter<VersionBean> callbackAdapter) {
        HttpContentParams2 httpParams = new HttpContentParams2();
        httpParams.put("productKey", productKey);
        httpParams.put("childProductKey", childProductKey);
        httpParams.put("orgCode", orgCode);
        httpParams.put("language", ThemeUtil.getLanguageForParams(BUtils.getApp()));
        String path = APIConfig.getServerPath() + "/customer/query_lastProductVer";
        HttpUtils.post(path, httpParams.toString(), new VolleyResponseListener() {

            @Override
            public void onErrorCode(int errorCode, String message) {
                // Error codes go through the base model's forced-offline handling first, and then
                // the caller gets the same code and message with an empty list.
                handleForceOffline(BUtils.getApp(), errorCode, message);
                if (callbackAdapter != null) {
                    callbackAdapter.callback(callbackAdapter.createList(0), errorCode, message);
                }
            }

            @Override
            public void onSuccessCode(JSONObject dataJsonObj) {
                if (callbackAdapter != null) {
                    // The whole data object is mapped onto VersionBean; a null result means it
                    // could not be turned into a bean.
                    VersionBean versionInfo = JsonUtil.jsonToBean(dataJsonObj.toString(), VersionBean.class);
                    if (versionInfo != null) {
                        List<VersionBean> beanList = callbackAdapter.createList(1);
                        beanList.add(versionInfo);
                        callbackAdapter.callback(beanList, 0, getMessage());
                    }  else {
                        // Code 2018 is nonzero, so SetPresenter treats this case as a failure and
                        // may retry.
                        callbackAdapter.callback(callbackAdapter.createList(0), 2018, "empty data:" + getMessage());
                    }
                }
            }
        });
    }
}
