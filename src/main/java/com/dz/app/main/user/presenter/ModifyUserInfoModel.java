/*
 * HTTP model for the customer profile. queryUserInfo fetches the profile for a session code and
 * parses it into a UserInfoBean. modifyIconUrl and modifyNickName both go through the private
 * modifyUserInfo, which posts only the fields it is given to /customer/update_cust. Every error
 * first passes through handleForceOffline and then reaches the listener or callback.
 */
package com.dz.app.main.user.presenter;

import android.text.TextUtils;

import com.dz.app.base.APIConfig;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseAdapter;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.EncryptUtil;
import com.velvono.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModifyUserInfoModel extends AbstractModel {

    /**
     * Leaves a null or empty nickName or iconUrl out of the body instead of sending it blank. This
     * is how modifyIconUrl (passing "") and modifyNickName (passing null) each change a single
     * field. With both empty, only customerId and language are posted.
     */
    private void modifyUserInfo(int customerId, String nickName, String iconUrl, final IUpdatable<JSONObject> listener) {
        HttpContentParams2 contentParams2 = new HttpContentParams2();
        contentParams2.put("customerId", customerId);
        contentParams2.put("language", ThemeUtil.getLanguageForParams(BUtils.getApp()));

        if (!TextUtils.isEmpty(iconUrl)) {
            contentParams2.put("iconUrl", iconUrl);
        }

        if (!TextUtils.isEmpty(nickName)) {
            // The nickname goes through EncryptUtil.encodeUrlParam before it is put in the body,
            // while iconUrl is sent as given.
            contentParams2.put("nickName", EncryptUtil.encodeUrlParam(nickName));
        }
        HttpUtils.post(APIConfig.getServerPath() + "/customer/update_cust",
                contentParams2.toString(), new VolleyResponseListener() {

                    @Override
                    public void onErrorCode(int errCode, String errMsg) {
                        handleForceOffline(BUtils.getApp(), errCode, errMsg);
                        if (listener != null)
                            listener.onUpdateError(errCode, errMsg);
                    }

                    @Override
                    public void onSuccessCode(JSONObject jsonObject) {
                        if (listener != null) {
                            if (jsonObject != null) {
                                List<JSONObject> jsonObjects = new ArrayList<>(1);
                                jsonObjects.add(jsonObject);
                                listener.onUpdateDataList(jsonObjects, getCode(), getMessage());
                            } else {
                                // A null body goes to onUpdateEmptyList with the response message
                                // instead of onUpdateDataList.
                                listener.onUpdateEmptyList(getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Errors run the forced-offline check and then the VolleyResponseAdapter's own handling
     * through super, which is bound to the same callback.
     */
    public void queryUserInfo(String sessionCode, final CallbackAdapter<UserInfoBean> callback) {
        HttpContentParams2 contentParams = new HttpContentParams2();
        contentParams.put("sessionCode", sessionCode);
        String language = ThemeUtil.getLanguageForParams(BUtils.getApp());
        contentParams.put("language", language);
        HttpUtils.post(APIConfig.getServerPath() + "/customer/query_custInfo",
                contentParams.build(), new VolleyResponseAdapter<UserInfoBean>(callback) {

                    @Override
                    public void onErrorCode(int errCode, String msgContent) {
                        handleForceOffline(BUtils.getApp(), errCode, msgContent);
                        super.onErrorCode(errCode, msgContent);
                    }

                    @Override
                    public void onSuccessCode(JSONObject jsonObject) {
                        // The whole JSON body is mapped onto one UserInfoBean and put into a
                        // one-element list from callback.createList(1). That list is delivered
                        // with 0 as the second argument and the response message.
                        if (callback != null) {
                            UserInfoBean kLineInfoList = JsonUtil.jsonToBean(jsonObject.toString(), UserInfoBean.class);
                            List<UserInfoBean> kLineInfoBeans = callback.createList(1);
                            kLineInfoBeans.add(kLineInfoList);
                            callback.callback(kLineInfoBeans, 0, getMessage());
                        }
                    }
                });
    }

    /**
     * Passes "" as the nickname, which modifyUserInfo drops, so only iconUrl changes.
     */
    public void modifyIconUrl(int customerId, String iconUrl, IUpdatable<JSONObject> listener) {
        modifyUserInfo(customerId, "", iconUrl, listener);
    }

    /**
     * Passes null as iconUrl, so only the nickname is sent.
     */
    public void modifyNickName(int customerId, String nickName, IUpdatable<JSONObject> listener) {
        modifyUserInfo(customerId, nickName, null, listener);
    }

}
