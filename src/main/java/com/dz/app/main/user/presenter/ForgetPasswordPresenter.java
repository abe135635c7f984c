/*
 * Presenter for password recovery and change. Each public method hands a task to
 * ThreadUtils.requestSync, which calls one of two private model classes and maps the model's
 * listener callbacks onto the view. CodeModel posts the SMS-code request, and ResetPwdModel posts
 * the forgot-password and change-password requests; each adds the UI language to the body. Server
 * errors pass through AbstractModel.handleForceOffline before reaching view.showMessage. A success
 * with a JSON body reaches the matching success callback.
 */
package com.dz.app.main.user.presenter;

import android.content.Context;

import com.dz.app.base.APIConfig;
import com.dz.common.AccountUtil;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.EncryptUtil;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {
    /**
     * Set once and never cleared; every callback checks it for null before use.
     */
    private final ForgetPasswordContract.View view;
    private final CodeModel codeModel;
    private final ResetPwdModel resetPwdModel;

    /**
     * Both models have no fields, so one instance of each serves every request this presenter
     * makes.
     */
    public ForgetPasswordPresenter(ForgetPasswordContract.View view) {
        this.view = view;
        resetPwdModel = new ResetPwdModel();
        codeModel = new CodeModel();
    }

    @Override
    public void forgetPassword(String mobile, String pwd, String verificationCode) {
        ThreadUtils.requestSync(() -> {
            try {
                resetPwdModel.forgetPassword(mobile, APIConfig.getOrgCode(), EncryptUtil.encryptSHA256Str(pwd), verificationCode, new UpdatableAdapter<JSONObject>() {
                    @Override
                    public void onUpdateDataList(List<JSONObject> objects, int totalSize, String msg) {
                        if (view != null) view.forgetPasswordSuccess(msg);
                    }

                    @Override
                    public void onUpdateError(int errCode, String errMsg) {
                        if (view != null) view.showMessage(errMsg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void getCode(String mobile, String tranche) {
        ThreadUtils.requestSync(() -> codeModel.getForgetPasswordCode(mobile, APIConfig.getOrgCode(), tranche, new UpdatableAdapter<JSONObject>() {
            @Override
            public void onUpdateDataList(List<JSONObject> objects, int totalSize, String msg) {
                if (view != null) view.codeSuccess();
            }

            @Override
            public void onUpdateError(int errCode, String errMsg) {
                if (view != null) view.showMessage(errMsg);
            }
        }));
    }

    @Override
    public void resetPassword(Context context, String pwd, String pwdNew) {
        ThreadUtils.requestSync(() -> {
            final int customerId = AccountUtil.getCustomerId(context);
            try {
                // The current and new passwords are both SHA-256-hashed, so the current one
                // matches the form in which the server stores the password.
                resetPwdModel.resetPassword(customerId, EncryptUtil.encryptSHA256Str(pwd), EncryptUtil.encryptSHA256Str(pwdNew), new UpdatableAdapter<JSONObject>() {
                    @Override
                    public void onUpdateDataList(List<JSONObject> objects, int totalSize, String msg) {
                        if (view != null) view.resetPasswordSuccess(msg);
                    }

                    @Override
                    public void onUpdateError(int errCode, String errMsg) {
                        if (view != null) view.showMessage(errMsg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Static nested, so it holds no reference to the presenter or its view, and results flow back
     * only through the listener argument.
     */
    private static class ResetPwdModel extends AbstractModel {

        /**
         * Posts mobile, orgCode, pwd, verificationCode and language to /customer/reset_pwd.
         * password is sent exactly as given, so the caller must hash it first.
         */
        void forgetPassword(String mobile, String orgCode, String password, String code, final IUpdatable<JSONObject> listener) {
            HttpContentParams2 contentParams = new HttpContentParams2();
            contentParams.put("mobile", mobile);
            contentParams.put("orgCode", orgCode);
            contentParams.put("pwd", password);
            contentParams.put("verificationCode", code);
            String language = ThemeUtil.getLanguageForParams(BUtils.getApp());
            contentParams.put("language", language);
            HttpUtils.post(APIConfig.getServerPath() + "/customer/reset_pwd",
                    contentParams.toString(), new VolleyResponseListener() {

                        @Override
                        public void onErrorCode(int errCode, String errMsg) {
                            // The forced-offline check runs before the listener is told, so the
                            // offline dialog may already be up when the error text reaches the
                            // view.
                            handleForceOffline(BUtils.getApp(), errCode, errMsg);
                            if (listener != null)
                                listener.onUpdateError(errCode, errMsg);
                        }

                        @Override
                        public void onSuccessCode(JSONObject jsonObject) {
                            if (listener != null) {
                                // A single JSON body is wrapped in a one-element list to fit
                                // IUpdatable's list callback. getCode() and getMessage() belong to
                                // the response listener, and getCode() fills the totalSize slot. A
                                // null body goes to onUpdateEmptyList, which none of the
                                // presenter's adapters override, so the view gets no callback from
                                // this presenter for that case.
                                if (jsonObject != null) {
                                    List<JSONObject> jsonObjects = new ArrayList<>(1);
                                    jsonObjects.add(jsonObject);
                                    listener.onUpdateDataList(jsonObjects, getCode(), getMessage());
                                } else {
                                    listener.onUpdateEmptyList(getMessage());
                                }
                            }
                        }
                    });
        }

        /**
         * Posts customerId, pwd, pwdNew and language to /customer/modify_pwd. Both passwords are
         * sent as given, so the caller hashes them first.
         */
        void resetPassword(int customerId, String password, String newPassword, final IUpdatable<JSONObject> listener) {
            HttpContentParams2 contentParams = new HttpContentParams2();
            contentParams.put("customerId", customerId);
            contentParams.put("pwd", password);
            contentParams.put("pwdNew", newPassword);
            String language = ThemeUtil.getLanguageForParams(BUtils.getApp());
            contentParams.put("language", language);
            HttpUtils.post(APIConfig.getServerPath() + "/customer/modify_pwd",
                    contentParams.toString(), new VolleyResponseListener() {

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
                                    listener.onUpdateEmptyList(getMessage());
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Exposes only getForgetPasswordCode; the general getCode stays private.
     */
    private static class CodeModel extends AbstractModel {
        /**
         * Posts mobile, orgCode, funId as the "use" field, tranche and language to
         * /customer/sendSmsCaptcha. Error and success handling match ResetPwdModel: the offline
         * check runs first, and a null body goes to onUpdateEmptyList.
         */
        private void getCode(String mobile, String orgCode, int funId, String tranche,
                             final IUpdatable<JSONObject> listener) {
            HttpContentParams2 contentParams = new HttpContentParams2();

            contentParams.put("mobile", mobile);
            contentParams.put("orgCode", orgCode);
            contentParams.put("use", funId);
            contentParams.put("tranche", tranche);
            String language = ThemeUtil.getLanguageForParams(BUtils.getApp());
            contentParams.put("language", language);
            HttpUtils.post(APIConfig.getServerPath() + "/customer/sendSmsCaptcha",
                    contentParams.toString(), new VolleyResponseListener() {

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
                                    listener.onUpdateEmptyList(getMessage());
                                }
                            }
                        }
                    });
        }

        /**
         * Fixes funId at 2, which getCode sends as "use".
         */
        public void getForgetPasswordCode(String mobile, String orgCode, String tranche, IUpdatable<JSONObject> listener) {
            getCode(mobile, orgCode, 2, tranche, listener);
        }
    }
}
