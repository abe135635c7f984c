/*
 * Entry point for views. Each call builds a fresh MessageModel and wraps the given IUpdatable in
 * an UpdatableCallbackAdapter, so the model's list-and-code callback reaches the view; no state is
 * kept between calls.
 */
package com.dz.app.main.service.alipush;

import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableCallbackAdapter;

/**
 *  消息相关查询服务
 */

public final  class MessagePresenter {

    public void requestNewestNotice(int userId, String appLanguage, IUpdatable<NoticeInfo> viewUpdate) {
        MessageModel messageModel = new MessageModel();
        messageModel.requestNoticeList(userId, appLanguage, new UpdatableCallbackAdapter<>(viewUpdate));
    }

    public void requestSettingMessageRead(int userId, int infoType, int infoId, IUpdatable<String> viewUpdate) {
        MessageModel messageModel = new MessageModel();
        messageModel.requestSettingMessageRead(userId, infoType, infoId, new UpdatableCallbackAdapter<>(viewUpdate));

    }

}
