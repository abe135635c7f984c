/*
 * MVP contract for profile editing: the presenter uploads an avatar file and saves an image URL,
 * and the view gets uploadSuccess, modSuccess or showMessage.
 */
package com.dz.app.main.user.presenter;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

import java.io.File;

public interface UserInfoContract {
    interface View extends BaseView<Presenter> {

        void uploadSuccess(String url);

        void modSuccess();

        void showMessage(String message);
    }

    interface Presenter extends BasePresenter {


        void modHeadUrl(int customerId, String url);

        void uploadFile(int customerId, File file);

    }
}
