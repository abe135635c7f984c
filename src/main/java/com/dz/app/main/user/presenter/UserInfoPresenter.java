/*
 * Uploads a user's avatar and changes the stored avatar URL, then reports the outcome to a view.
 * uploadFile Base64-encodes the file and posts it through the nested UploadFileModel. On success
 * it asks ModifyUserInfoModel for the user's info, so the view gets the icon URL the server now
 * holds. modHeadUrl sends a URL straight to ModifyUserInfoModel. Each network step runs inside
 * ThreadUtils.requestSync, and every view callback is guarded by a null check on the view held
 * since construction.
 */
package com.dz.app.main.user.presenter;

import android.text.TextUtils;

import com.dz.app.base.APIConfig;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.common.AccountUtil;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyCompleteListener;
import com.velvono.util.EncryptUtil;
import com.velvono.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoPresenter implements UserInfoContract.Presenter{
    /**
     * Receives every outcome; it may be null, so the callbacks check it before each call.
     */
    private final UserInfoContract.View view;
    private final UploadFileModel uploadFileModel;
    private final ModifyUserInfoModel modifyUserInfoModel;

    public UserInfoPresenter(UserInfoContract.View view) {
        this.view = view;
        uploadFileModel =new UploadFileModel();
        modifyUserInfoModel=new ModifyUserInfoModel();
    }


    @Override
    public void modHeadUrl(int userId,String headUrl) {
        // An empty or null URL makes no request and sends no callback to the view.
        if(TextUtils.isEmpty(headUrl)){
            return;
        }

        ThreadUtils.requestSync(()->
                modifyUserInfoModel.modifyIconUrl(userId,headUrl,new UpdatableAdapter<JSONObject>(){
                    @Override
                    public void onUpdateError(int rspCode, String message) {
                        if(view!=null){
                            view.showMessage(message);
                        }
                    }

                    @Override
                    public void onUpdateDataList(List<JSONObject> list, int rspCode, String message) {
                        if(view!=null){
                            view.modSuccess();
                        }
                    }
                }));
    }

    @Override
    public void uploadFile(int userId,File file) {
        // The file is read and encoded before the request is queued, in URL-safe Base64, and the
        // resulting string is sent as the "file" field.
        String fileContent= EncryptUtil.getFileBase64StringByUrlSafe(file);

        ThreadUtils.requestSync(()->
                uploadFileModel.uploadFile(userId,fileContent,new UpdatableAdapter<JSONObject>(){
                    @Override
                    public void onUpdateError(int rspCode, String message) {
                        if(view!=null){
                            view.showMessage(message);
                        }
                    }

                    @Override
                    public void onUpdateDataList(List<JSONObject> list, int rspCode, String message) {

                        // The upload response is not read for the new URL; instead the user info
                        // is fetched again with the current session code to learn the icon URL the
                        // server now stores.
                        modifyUserInfoModel.queryUserInfo(AccountUtil.getSessionCode(), new CallbackAdapter<UserInfoBean>(){
                            @Override
                            public void callback(List<UserInfoBean> data, int rspCode, String message) {
                                if(view!=null){
                                    // Only a zero code with at least one record yields a URL;
                                    // otherwise uploadSuccess still fires, with null, so the view
                                    // is told the upload itself succeeded.
                                    if(data.size()>0&&rspCode==0){
                                        view.uploadSuccess(data.get(0).getIconUrl());
                                    }else{
                                        view.uploadSuccess(null);
                                    }
                                }
                            }
                        });
                    }
                }));
    }

    //直接调用上传文件接口
    private static class UploadFileModel extends AbstractModel {

        /**
         * Posts the params to the set_headImg path, with cid sent as customerId; for each response
         * exactly one listener method is called, if a listener is given.
         */
        public void uploadFile(int cid,String fileContent, IUpdatable<JSONObject> listener){

            HttpContentParams2 params=new HttpContentParams2();

            params.put("customerId",cid);

            // The suffix is always "png", whatever format the source file has.
            params.put("suffix","png");

            params.put("file",fileContent);

            params.put("language", ThemeUtil.getLanguageForParams(BUtils.getApp()));

            String url= APIConfig.getServerPath()+"/customer/set_headImg";

            HttpUtils.post(url,params.toString(),new VolleyCompleteListener(){

                @Override
                public void onErrorCode(int rspCode, String message) {
                    // The force-offline handling runs before the listener hears of the error.
                    UploadFileModel.this.handleForceOffline(BUtils.getApp(),rspCode,message);
                    if (listener != null) {
                        listener.onUpdateError(rspCode, message);
                    }
                }

                @Override
                public void onSuccessCode(JSONObject obj) {
                    if(listener!=null&&obj!=null){
                        // A non-null response object is passed on as a one-element list; a null
                        // object goes to onUpdateEmptyList instead.
                        List<JSONObject> emtyList = new ArrayList<>(1);
                        emtyList.add(obj);
                        listener.onUpdateDataList(emtyList,getCode(),getMessage());
                    }else{
                        if(listener!=null){
                            listener.onUpdateEmptyList(getMessage());
                        }
                    }
                }
            });
        }
    }



}
