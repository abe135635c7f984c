/*
 * MVP contract for a nickname change: the view gets modSuccess on success or showMessage with the
 * error text.
 */
package com.dz.app.main.user.presenter;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface ModifyNickNameContract {
    interface Presenter extends BasePresenter {
        void modNickName(int customerId, String name);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(String message);

        void modSuccess();
    }

}
