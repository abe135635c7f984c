/*
 * Base for dialogs whose subclasses supply a layout resource and a view setup step. onCreate sets
 * the layout, calls initView, then sizes the window to a share of the screen width. The
 * one-argument constructor applies the app's white rounded-corner theme and makes a Handler on the
 * main looper for subclasses to post work to.
 */
package com.dz.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dz.app.R;

public abstract class BaseDialog extends AlertDialog {
    protected Handler mHandler;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.WhiteRoundCornerDialog);
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so subclasses can find their views. setSize runs
        // last so it acts on the created window.
        setContentView(getLayoutResource());
        initView();
        setSize();
    }


    protected BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected abstract void initView();

    /**
     * 指定宽度，占水平方向宽度的比例缩放
     *
     * @return 宽度占屏幕宽度的比例
     */
    protected float getWidthScale() {
        return 0.95f;
    }


    public final int getColor(int res) {
        return getContext().getResources().getColor(res);
    }

    public final String getString(int res) {
        return getContext().getResources().getString(res);
    }

    private void setSize() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        // AlertDialog sets this flag when its content has no text editor, which keeps the soft
        // keyboard away. Clearing it lets editable views in a subclass layout show the keyboard.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        DisplayMetrics dp = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // With the default scale of 0.95 on a screen 1080 pixels wide, the width becomes 1026
        // pixels.
        p.width = (int) (dp.widthPixels * getWidthScale()); // 宽度按 getWidthScale() 的比例设置
        dialogWindow.setAttributes(p);
    }
}
