/*
 * Progress dialog that, once created, sets its window to 80 percent of the screen width and swaps
 * the indeterminate spinner drawable for the app's loading animation.
 */
package com.dz.app.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dz.app.R;

public class CustomColorProgressDialog extends ProgressDialog {
    private Context context;
    public CustomColorProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    public CustomColorProgressDialog(Context context){
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DisplayMetrics dp = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dp);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (dp.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

        // 更改进度条的颜色
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        if (progressBar != null) {
            Drawable drawable=context.getResources().getDrawable(R.drawable.loading_anim);
            // The new drawable takes the old drawable's bounds so the animation fills the same
            // area as the spinner it replaces.
            Rect rect =progressBar.getIndeterminateDrawable().getBounds();
            drawable.setBounds(rect.left,rect.top,rect.right,rect.bottom);
            progressBar.setIndeterminateDrawable(drawable); // 设置ProgressBar的加载动画
        }
    }
}
