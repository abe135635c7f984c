/*
 * MVP contract for password recovery and change: the presenter takes SMS-code, forgot-password and
 * change-password requests, and the view gets one success callback per request or an error text
 * through showMessage.
 */
package com.dz.app.main.user.presenter;

import android.content.Context;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface ForgetPasswordContract {
    interface View extends BaseView<Presenter> {
        void codeSuccess();

        void forgetPasswordSuccess(String msg);

        void resetPasswordSuccess(String msg);

        void showMessage(String msg);
    }

    interface Presenter extends BasePresenter {
        void getCode(String mobile, String tranche);

        void forgetPassword(String mobile, String pwd, String verificationCode);

        void resetPassword(Context context, String pwd, String pwdNew);
    }
}
