/*
 * Forwards a nickname change through ThreadUtils.requestSync to a ModifyUserInfoModel supplied by
 * the caller, and turns the result into modSuccess or showMessage on the view.
 */
package com.dz.app.main.user.presenter;

import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class ModifyNickNamePresenter implements ModifyNickNameContract.Presenter {

    ModifyNickNameContract.View view;
    ModifyUserInfoModel modifyUserInfoModel;

    public ModifyNickNamePresenter(ModifyNickNameContract.View view, ModifyUserInfoModel model) {
        modifyUserInfoModel = model;
        this.view = view;
    }

    @Override
    public void modNickName(int customerId, String name) {
        // With no model, the call returns silently and the view never hears back.
        if (modifyUserInfoModel == null) return;
        // On success the server message is dropped; only modSuccess() reaches the view.
        ThreadUtils.requestSync(() -> modifyUserInfoModel.modifyNickName(customerId, name, new UpdatableAdapter<JSONObject>() {
            @Override
            public void onUpdateDataList(List<JSONObject> objects, int totalSize, String msg) {
                if (view != null)
                    view.modSuccess();
            }

            @Override
            public void onUpdateError(int errCode, String errMsg) {
                if (view != null)
                    view.showMessage(errMsg);
            }
        }));
    }

}
