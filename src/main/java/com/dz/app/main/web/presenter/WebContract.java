/*
 * Two callback contracts for a screen that hosts a web page with a JavaScript bridge. View is the
 * screen side: it gives a context, a font size, and callBackJs methods that take a name and some
 * data. ViewHandler receives browser events such as title, progress, full-screen custom views, URL
 * loading, errors and phone calls, plus bridge commands. Both interfaces declare receiveCommand
 * with the same parameters, and each passes a CallBackFunction along with the command.
 */
package com.dz.app.main.web.presenter;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dz.app.main.web.bean.CommandBean;
import com.velvono.app.IGetWrapData;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface WebContract {
    interface View {
        int VIEW = 1;
        int URL = 2;
        int MSG = 0;
        int UNKNOWN = -1;
        String ACTION_DISMISS_OTHER_DIALOG = "dismiss_other_dialog";

        Context getViewContext();

        void receiveCommand(int cmd, CommandBean command, CallBackFunction function);

        <T> void callBackJs(String name, T data);

        void callBackJs2(String name, Object data);

        int getFontSize();

        void setFontSize(int fontSize);
    }

    interface ViewHandler {
        void onReceivedTitle(WebView view, String title);

        void onReceivedRightTitle(String title, CommandBean command);

        void onLandscapeChanged(boolean isLandscape);

        void onProgressChanged(WebView view, int newProgress);

        /**
         * The fully qualified android.view.View is needed here because inside WebContract the bare
         * name View means the nested interface above.
         */
        void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        /**
         * 收到网络请求异常的回调
         */
        void onError(int error);

        boolean onCallPhone(String phoneNumber);

        boolean receiveCommand(int cmd, CommandBean command, CallBackFunction function);

        void onAction(String action);

        IGetWrapData getWrapDataCallback();

    }
}
