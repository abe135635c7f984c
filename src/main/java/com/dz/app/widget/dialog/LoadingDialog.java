/*
 * Static helpers build non-cancelable loading dialogs through Builder. create() uses
 * dialog_loading with an optional message, and create2() uses dialog_loading2 with no message.
 * show() and showProgressDialog() create the dialog and display it straight away. The caller keeps
 * the returned dialog to close it later.
 */
package com.dz.app.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dz.app.R;

/**
 * 加载对话框
 */
public class LoadingDialog {

    /**
     * Goes through create2, so no message is shown.
     */
    public static AlertDialog showLoading(Context context) {
        Builder loadingDialogBuilder = new Builder(context);
        loadingDialogBuilder.setCancelable(false);
        return loadingDialogBuilder.showProgressDialog();
    }

    /**
     * An empty message falls back to the layout without text, at the wider size.
     */
    public static AlertDialog showLoadingDialog(Context context, String message) {
        Builder loadingDialogBuilder = new Builder(context);
        loadingDialogBuilder.setCancelable(false);
        loadingDialogBuilder.setMessage(message);
        return loadingDialogBuilder.show();
    }

    public static AlertDialog showLoginDialog(Context context) {
        return showLoadingDialog(context, context.getResources().getString(R.string.loading_login));
    }

    public static AlertDialog showLogoutDialog(Context context) {
        return showLoadingDialog(context, context.getResources().getString(R.string.loading_logout));
    }

    public static class Builder {
        final Context mContext;

        private String mMessage;
        /**
         * False unless set, so a plain Builder dialog ignores back presses.
         */
        private boolean mCancelable;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setMessage(String msg) {
            mMessage = msg;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.dialog_loading, null);

            TextView messageTextView = layout.findViewById(R.id.message_id);
            // Width argument for DialogManager.setDialogWidth: 120 without a message, 60 with one.
            int size = 120;
            if (!TextUtils.isEmpty(mMessage)) {
                messageTextView.setText(mMessage);
                messageTextView.setVisibility(View.VISIBLE);
                size = 60;
            } else {
                messageTextView.setText("");
                // GONE removes the view from layout, so an empty message leaves no blank gap.
                messageTextView.setVisibility(View.GONE);
            }
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(layout)
                    .setCancelable(mCancelable)
                    .create();

            DialogManager.setDialogWidth(mContext, dialog.getWindow(), size);
            // A transparent decor view lets only the inflated layout's own background show.
            dialog.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            return dialog;
        }

        /**
         * Ignores mMessage; it uses a separate layout and always passes width 120.
         */
        public AlertDialog create2() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.dialog_loading2, null);
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(layout)
                    .setCancelable(mCancelable)
                    .create();

            DialogManager.setDialogWidth(mContext, dialog.getWindow(), 120);
            dialog.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog showProgressDialog() {
            AlertDialog dialog = create2();
            dialog.show();
            return dialog;
        }
    }

}
