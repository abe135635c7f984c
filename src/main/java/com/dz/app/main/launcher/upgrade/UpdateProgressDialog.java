/*
 * Shows download progress for an upgrade with a themed progress bar and a cancel button whose
 * click is forwarded to a caller-set listener.
 */
package com.dz.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dz.app.R;
import com.dz.common.ThemeUtil;
import com.velvono.util.UIUtils;

public class UpdateProgressDialog extends AlertDialog {

    private Button btnCancel;
    private ProgressBar pb;
    private View.OnClickListener cancelClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_progress);

        // Transparent decor, so the layout's own background defines the dialog's look.
        if(getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(0x00000000);
        }

        Context context = getContext();
        pb = (ProgressBar) findViewById(R.id.pb);

        boolean isBlackTheme = ThemeUtil.isBlackTheme(context);
        // Uses the dark-theme progress drawable when ThemeUtil reports the black theme, otherwise
        // the plain blue one.
        pb.setProgressDrawable(UIUtils.getDrawable(context, isBlackTheme ? R.drawable.shape_progressbar_app_upgrade_blue_black : R.drawable.shape_progressbar_app_upgrade_blue));
        btnCancel = (Button) findViewById(R.id.cancel);
        setClickListener();
    }

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    private void setClickListener(){
        // Unlike UpdateDialog, cancel does not dismiss; the listener must close the dialog itself.
        btnCancel.setOnClickListener(v -> {
            if(cancelClickListener != null){
                cancelClickListener.onClick(v);
            }
        });
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * pb is assigned only in onCreate, so call this only after the dialog has been shown.
     */
    public void setProgress(int progress) {
        pb.setProgress(progress);
    }
}
