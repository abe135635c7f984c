/*
 * Shows an upgrade prompt with release notes, a version heading and cancel/confirm buttons, built
 * in onCreate from values fixed at construction. Callers attach listeners through the two setters,
 * and the button handlers read those fields on each click, so a listener set before or after
 * showing is used. A forced update hides the cancel area, leaving confirm as the only button.
 */
package com.dz.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dz.app.R;
import com.velvono.util.UIUtils;

public class UpdateDialog extends AlertDialog {

    /**
     * When true, onCreate hides the cancel layout and its divider.
     */
    private final boolean isForceUpdate;
    private final String contentStr;
    private final String newVersion;
    private Button btnCancel;
    private Button btnConfirm;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener updateClickListener;

    public UpdateDialog(Context context, String contentStr, String newVersion, boolean isForceUpdate) {
        super(context);
        this.contentStr = contentStr;
        this.newVersion = newVersion;
        this.isForceUpdate = isForceUpdate;
    }

    /**
     * Cancel runs the caller's listener and then always dismisses. Confirm only forwards the click
     * and leaves the dialog open, so the caller must close or replace it.
     */
    private void setClickListener(){
        btnCancel.setOnClickListener(v -> {
            if(cancelClickListener != null){
                cancelClickListener.onClick(v);
            }
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            if(updateClickListener != null){
                updateClickListener.onClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView content = (TextView) findViewById(R.id.content);

        TextView newVersionTv = (TextView) findViewById(R.id.dialog_new_version_id);

        ScrollView dialogContentLayout = (ScrollView) findViewById(R.id.dialog_content_scroll_id);

        ImageView headIv = (ImageView)findViewById(R.id.dialog_head_iv_id);

        View divide2View = findViewById(R.id.divide2_id);

        View divide3View = findViewById(R.id.cancel_layout_id);

        btnCancel = (Button) findViewById(R.id.cancel);
        btnConfirm = (Button) findViewById(R.id.confirm);
        content.setText(contentStr);

        UIUtils.setViewHeightBy(headIv, 640f/288);

        String tip = UIUtils.getString(getContext(), R.string.dialog_find_new_version);
        // A null or empty newVersion shows only the tip; otherwise the version follows the tip
        // after one space, e.g. version X gives "tip X".
        newVersionTv.setText(TextUtils.isEmpty(newVersion) ? tip : tip + " " + newVersion);

        // Posted so it runs after layout, when the content's measured height is known. Text at
        // least 180dp tall caps the scroll view at 180dp so it scrolls; shorter text keeps its own
        // height.
        dialogContentLayout.post(() -> {
            float contentHeight = content.getMeasuredHeight();
            float originHeight = UIUtils.dp2px(getContext(), 180);
            if(contentHeight >= originHeight){
                UIUtils.setViewHeight(dialogContentLayout, (int) originHeight);
            }
        });

        divide3View.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
        divide2View.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);

        setClickListener();
        // The decor view is made fully transparent, so only the inflated layout's own background
        // is drawn.
        if(getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(0x00000000);
        }

    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setUpdateClickListener(View.OnClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }

}
