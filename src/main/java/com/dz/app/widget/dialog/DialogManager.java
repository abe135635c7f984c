/*
 * Builds and shows the app's dialogs and popups: plain alert dialogs, template dialogs wrapping a
 * caller's view, confirm, message and input dialogs built through CommonDialog.Builder, image and
 * update dialogs, a reusable wait dialog, and a bottom font-size popup. Most helpers call show()
 * themselves and then adjust the window or the inflated views, because those only exist once the
 * dialog is shown. Button clicks are turned into TCallback or IReactCallback calls. Each button's
 * result code and tag string is fixed per helper. Several showTextConfirmDialog overloads fill in
 * defaults and pass them down to the one overload that builds the dialog.
 */
package com.dz.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.launcher.upgrade.UpdateDialog;
import com.velvono.common.IReactCallback;
import com.velvono.common.TCallback;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.lang.reflect.Field;

public class DialogManager {

    /**
     * Null-tolerant dismissal: a null dialog is skipped, and any exception thrown by dismiss() is
     * logged under the DialogManager tag instead of reaching the caller.
     */
    public static void dismissDialog(Dialog dialog) {
        if (null != dialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.ERROR.e("DialogManager", "dismissDialog() 异常：" + e.getMessage(), e);
            }
        }
    }

    /**
     * 获取对话框实例
     */
    public static AlertDialog getTemplateDialog(Context ctx, View v,
                                                boolean cancelable, int width) {
        // The caller's view becomes the whole content of the dialog; a width of zero or less
        // leaves the platform's default width.
        AlertDialog mDialog = new AlertDialog.Builder(ctx).setView(v)
                .setCancelable(cancelable).create();
        try {
            // show() runs before the window is adjusted, so the width and background changes are
            // made to the live window. If show() throws, the exception is logged and the dialog is
            // still returned, possibly unshown.
            mDialog.show();
            Window mWindow = mDialog.getWindow();
            if (mWindow != null) {
                if (width > 0) {
                    setDialogWidth(ctx, mWindow, width);

                }
                // A transparent decor background lets the caller's view draw its own shape and
                // corners.
                mWindow.getDecorView().setBackgroundColor(
                        UIUtils.getColor(ctx, android.R.color.transparent));
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("模板Dialog", "对话框调用show()异常：" + e.getMessage(), e);
        }
        return mDialog;
    }

    /**
     * <pre>
     * 设置Dialog的宽度
     *
     * 参数：
     * margin ：dp
     * </pre>
     */
    public static void setDialogWidth(Context ctx, Window mWindow, int margin) {
        if (mWindow != null) {
            // The margin is in dp and is removed from both sides. For example, on a 1080px-wide
            // screen where dp2px turns 40dp into 120px, a margin of 20 gives a width of 960px. A
            // margin wider than half the screen gives a negative width, which the platform reads
            // as a layout constant rather than a size.
            final int width = ctx.getResources().getDisplayMetrics().widthPixels
                    - UIUtils.dp2px(ctx, 2 * margin);
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = width;
            mWindow.setAttributes(lp);
        }
    }

    /**
     * Shows a list dialog whose rows come from the upload_file string array. The listener gets the
     * index of the tapped row.
     */
    public static void showCameraOrPhotoDialog(
            Context ctx,
            DialogInterface.OnClickListener listener) {

        String[] stringArray = UIUtils.getStringArray(ctx.getResources(), R.array.upload_file);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, R.layout.dialog_list_item, stringArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setAdapter(adapter, listener);
        AlertDialog dlg = builder.create();
        // The window is styled only after show(), once the dialog has a window to adjust.
        dlg.show();
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_rect_corner_frame_gray_fill_white);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // A dimAmount of 0 leaves the screen behind the dialog undimmed; the width is fixed at
            // 300dp whatever the screen size.
            attrs.dimAmount = 0f;
            attrs.width = (UIUtils.dp2px(ctx, 300f));

            window.setAttributes(attrs);
        }
    }


    /**
     * 显示确认对话框
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context,
                                                                       final String message, String title,
                                                                       String leftText, String rightText,
                                                                       boolean isCenter, boolean isCloseable,
                                                                       CommonDialog.ParamWrap paramWrap,
                                                                       final TCallback<String> callback) {

        // The cancel button is enabled only when leftText is non-empty, so a null or empty
        // leftText yields a single-button dialog.
        return new CommonDialog.Builder(context)
                .setTitle((title))
                .setMessage((message))
                .setLeftButton(leftText)
                .setRightButton(rightText)
                .setCloseable(isCloseable)
                .setParamWrap(paramWrap)
                .setContentGravity(isCenter ? Gravity.CENTER : Gravity.START)
                .setCancelButtonEnable(!TextUtils.isEmpty(leftText))
                .setListener((dialog, which) -> {

                    // The positive button reports the tag "exit". Every other button reports
                    // leftText as its tag, so callers tell the buttons apart by the which value or
                    // by this string.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null)
                            callback.nextStep(message, which, "exit");
                    } else {
                        if (callback != null) {
                            callback.nextStep(message, which, leftText);
                        }
                    }

                    // The dialog is dismissed after the callback on every button, whether or not a
                    // callback was given.
                    dialog.dismiss();
                }).show();


    }

    /**
     * 编辑框弹窗
     */
    public static Pair<EditText, androidx.appcompat.app.AlertDialog> showInputDialog(
            Context context,
            String title,
            String hint,
            String defaultText,
            String leftText,
            String rightText,
            boolean cancelable,
            int maxLines,
            final IReactCallback<String> callback) {

        // The EditText is built in code, not inflated, and passed to the dialog as its common
        // view. Its text and hint colours and its background come from theme attributes.
        final EditText editText = new EditText(context);
        int margin = UIUtils.dp2px(context, 10f);
        editText.setMinHeight(UIUtils.dp2px(context, 40f));
        editText.setPadding(margin, margin / 2, margin, margin / 2);
        editText.setTextSize(16f);

        editText.setTextColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_text));
        editText.setHintTextColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_hint));
        editText.setHint(hint);

        editText.setText(defaultText);
        editText.setMaxLines(maxLines);

        editText.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_bg));
        // The layout height equals the 40dp minimum height. The 10dp side margins match the
        // horizontal padding.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editText.getMinHeight());
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        editText.setLayoutParams(lp);
        editText.setSingleLine(true);
        editText.setLongClickable(false);

        // The private TextView field mCursorDrawableRes is set by reflection to swap in the black
        // cursor drawable. If the field cannot be found or set, the failure is logged and the
        // default cursor is kept.
        try {
            final Field mCursorDrawableResField = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            mCursorDrawableResField.setAccessible(true);
            mCursorDrawableResField.set(editText, R.drawable.text_black_cursor);
        } catch (final Exception e) {
            LogUtils.DEBUG.e(">>获取mCursorDrawableRes属性失败：" + e);
        }


        androidx.appcompat.app.AlertDialog alertDialog = new CommonDialog.Builder(context)
                .setTitle(title)
                .setRightButton((rightText == null || rightText.isEmpty()) ? UIUtils.getString(context, R.string.btn_ok) : rightText)
                .setCancelButtonEnable(!TextUtils.isEmpty(leftText))
                .setLeftButton(leftText)
                .setCommonView(editText)
                .setCancelable(cancelable)
                .setDialogListener((dialog, which) -> {
                    // The callback's boolean result is handed back to the dialog for every button,
                    // together with the current text. With no callback, true is returned.
                    if (callback != null)
                        return callback.onAction(editText.getText().toString(), which, "");

                    return true;
                })
                .setOnDismissListener((dialog) -> {
                    // Any dismissal reports action -3 with null text, including the close-button
                    // path below.
                    if (callback != null)
                        callback.onAction(null, -3, "");
                })
                .create();

        // These window attributes are changed in place before show(), so they apply when the
        // window is added: full screen width, 70% of screen height, pinned to the bottom with no
        // decor padding. For example, a 2400px-tall screen gives a height of 1680px.
        alertDialog.getWindow().getAttributes().width = UIUtils.getScreenRect(context).width();
        alertDialog.getWindow().getAttributes().height = (int) (UIUtils.getScreenRect(context).height() * 0.7f);
        alertDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        alertDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        alertDialog.show();

        // These views exist only after show() has installed the dialog's content. findViewById
        // would return null before that, and the calls below would throw.
        View mainView = alertDialog.findViewById(R.id.dialog_common_main_id);
        // The main content view is given the same 70% height as the window, so the rounded top
        // background fills the whole bottom sheet.
        mainView.getLayoutParams().height = (int) (UIUtils.getScreenRect(context).height() * 0.7f);
        mainView.setBackgroundResource(R.drawable.bg_popup_top_round);
        View bottom = mainView.findViewById(R.id.dialog_bottom_layout_id);
        bottom.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_group_bottom_bg));
        RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom button bar is re-anchored to the parent bottom with its ALIGN_TOP rule
        // removed. The divider is then placed above the bar instead of below its earlier anchor,
        // so the buttons sit at the sheet's foot.
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBarLayoutParams.removeRule(RelativeLayout.ALIGN_TOP);

        View divide = mainView.findViewById(R.id.divide_id);

        RelativeLayout.LayoutParams divideLayoutParams = (RelativeLayout.LayoutParams) divide.getLayoutParams();
        divideLayoutParams.addRule(RelativeLayout.ABOVE, R.id.dialog_bottom_layout_id);
        divideLayoutParams.removeRule(RelativeLayout.BELOW);
        View closeBtn = mainView.findViewById(R.id.title_close);
        closeBtn.setVisibility(View.VISIBLE);
        // The close button dismisses the dialog and reports -2 with null text; the dismiss
        // listener also fires and reports -3.
        closeBtn.setOnClickListener((v) -> {
            alertDialog.dismiss();
            if (callback != null)
                callback.onAction(null, -2, "");
        });
        // The EditText is returned with the dialog so the caller can read or change the input
        // directly.
        return new Pair<>(editText, alertDialog);
    }

    /**
     * 显示提示消息的对话框
     */
    public static androidx.appcompat.app.AlertDialog showNetDialog(Context context, String msg, String title,
                                                                   String defaultLeftText, String defaultRightText,
                                                                   boolean cancelable, final TCallback<String> callback) {
        // With no left text there is one button, and it gets the bg_gradient_bottom_6dp
        // background. Otherwise the right button gets the bg_gradient_bottom_right_8dp variant.
        int buttonLayoutDrawableRes = (defaultLeftText == null || defaultLeftText.isEmpty()) ? R.drawable.bg_gradient_bottom_6dp : R.drawable.bg_gradient_bottom_right_8dp;
        // The message colour uses the dialog_only_content attribute when the title is null or
        // empty, and dialog_content otherwise.
        int messageTextColor = UIUtils.getColorByAttr(context, (title == null || title.isEmpty()) ? R.attr.dialog_only_content : R.attr.dialog_content);
        return new CommonDialog.Builder(context)
                .setTitle((title))
                .setMessage(msg)
                .setContentTextSize(14f)
                .setShowContent(msg == null ? false : true)
                .setLeftButton(defaultLeftText)
                .setRightButton(defaultRightText)
                .setCloseable(false)
                .setContentGravity(Gravity.CENTER)
                .setContentTextColor(messageTextColor)
                .setCancelButtonEnable(!TextUtils.isEmpty(defaultLeftText))
                .setCancelable(cancelable)
                .setButtonType(1)
                .setButtonLayoutDrawableRes(-1, buttonLayoutDrawableRes)
                .setListener((dialog, which) -> {
                    // The positive button reports "exit" and any other button reports an empty
                    // tag. The dialog is dismissed after the callback in both cases.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null)
                            callback.nextStep(msg, which, "exit");
                    } else {
                        if (callback != null) {
                            callback.nextStep(msg, which, "");
                        }
                    }
                    dialog.dismiss();
                }).show();
    }


    /**
     * 新样式对话框
     */
    public static androidx.appcompat.app.AlertDialog showNewCommonDialog(Context context, String title,
                                                                         String message, final TCallback<DialogInterface> callback) {
        return new NewCommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setListener((DialogInterface dialog, int which) -> {
                    if (callback != null) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.nextStep(dialog, 0, "");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callback.nextStep(dialog, -1, "");
                        }
                    }
                }).show();
    }


    // 版本更新弹框
    public static UpdateDialog showUpdateDialog(Context context, String title, String msg, boolean isForce) {
        UpdateDialog updateDialog = new UpdateDialog(context, title, msg, isForce);
        // A forced update dialog cannot be cancelled with back or an outside tap.
        updateDialog.setCancelable(!isForce);
        updateDialog.show();
        return updateDialog;
    }

    // 等待弹框
    public static ProgressDialog showWaitDialog(Context context, ProgressDialog progressDialog, String message) {

        // Reuses the caller's dialog when given one. Only a newly created dialog gets the
        // indeterminate, cancel-on-touch-outside and cancelable settings.
        ProgressDialog dialog = progressDialog;

        if (dialog == null) {
            dialog = new CustomColorProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
        // An already-visible dialog just gets its new message, so repeated calls with the returned
        // instance update one dialog instead of stacking new ones.
        if (dialog.isShowing()) {
            dialog.setMessage(message);

            return dialog;
        } else {

            dialog.setMessage(message);
            dialog.show();

            return dialog;
        }
    }

    /**
     * 显示提示消息的对话框（只有右侧按钮）
     */
    public static androidx.appcompat.app.AlertDialog showTextConfirmDialog(Context context, String msg, String title,
                                                                           String defaultRightText, boolean cancelable, final TCallback<String> callback) {

        // Passes an empty left text, which disables the cancel button in the full overload.
        return showTextConfirmDialog(context, msg, title, "", defaultRightText, cancelable, callback);
    }

    /**
     * 显示提示消息的对话框，内容居中
     */
    public static androidx.appcompat.app.AlertDialog showTextConfirmDialog(Context context, String msg, String title,
                                                                           String defaultLeftText,
                                                                           String defaultRightText, boolean cancelable, final TCallback<String> callback) {
        // Fixes the content gravity to CENTER and goes on to the overload that builds the dialog.
        int gravity = Gravity.CENTER;
        return showTextConfirmDialog(context, msg, title, defaultLeftText, defaultRightText, gravity, cancelable, callback);
    }

    /**
     * 显示提示消息的对话框，左侧按钮文字为空时不显示取消按钮
     */
    public static androidx.appcompat.app.AlertDialog showTextConfirmDialog(Context context, String msg, String title,
                                                                           String defaultLeftText, String defaultRightText,
                                                                           int contentGravity, boolean cancelable, final TCallback<String> callback) {
        // Same button background and message colour choices as showNetDialog, but the content
        // gravity comes from the caller and the text size is not set here.
        int buttonLayoutDrawableRes = (defaultLeftText == null || defaultLeftText.isEmpty()) ? R.drawable.bg_gradient_bottom_6dp : R.drawable.bg_gradient_bottom_right_8dp;
        int messageTextColor = UIUtils.getColorByAttr(context, (title == null || title.isEmpty()) ? R.attr.dialog_only_content : R.attr.dialog_content);
        return new CommonDialog.Builder(context)
                .setTitle((title))
                .setMessage(msg)
                .setShowContent(msg == null ? false : true)
                .setLeftButton(defaultLeftText)
                .setRightButton(defaultRightText)
                .setCloseable(false)
                .setContentGravity(contentGravity)
                .setContentTextColor(messageTextColor)
                .setCancelButtonEnable(!TextUtils.isEmpty(defaultLeftText))
                .setCancelable(cancelable)
                .setButtonType(1)
                .setButtonLayoutDrawableRes(-1, buttonLayoutDrawableRes)
                .setListener((dialog, which) -> {
                    // The positive button reports "exit" and other buttons an empty tag; the
                    // dialog is dismissed afterwards in all cases.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null)
                            callback.nextStep(msg, which, "exit");
                    } else {
                        if (callback != null) {
                            callback.nextStep(msg, which, "");
                        }
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * 显示带图片的对话框
     */
    public static androidx.appcompat.app.AlertDialog showNewCommonDialog(Context context,
                                                                         Bitmap bitmap,
                                                                         final TCallback<DialogInterface> callback) {
        // Builder mode 1 is the one used here for the image dialog. Button codes map the same way
        // as in the titled variant: positive gives 0, negative gives -1, and the listener does not
        // dismiss the dialog.
        return new NewCommonDialog.Builder(context, 1)
                .setCancelable(false)
                .setImageBitmap(bitmap)
                .setListener((DialogInterface dialog, int which) -> {
                    if (callback != null) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.nextStep(dialog, 0, "");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callback.nextStep(dialog, -1, "");
                        }
                    }
                })
                .show();
    }

    /**
     * 获取对话框实例
     */
    public static AlertDialog getTemplateDialog(Context ctx, View v) {
        // Non-cancelable, with width -1 so the window keeps its default width.
        return DialogManager.getTemplateDialog(ctx, v, false, -1);
    }

    /**
     * 显示提示消息的对话框（只有右侧按钮）
     */
    public static androidx.appcompat.app.AlertDialog showTextConfirmDialog(Context context, String msg, String title,
                                                                           String defaultRightText, int contentGravity, boolean cancelable,
                                                                           final TCallback<String> callback) {

        // An empty left text disables the cancel button; the caller's content gravity is kept.
        return showTextConfirmDialog(context, msg, title, "", defaultRightText, contentGravity, cancelable, callback);
    }

    /**
     * Receives the SeekBar progress value directly, with no conversion to a font size.
     */
    public interface FontSizeChangeListener {
        void onFontSizeChange(int progress);
    }

    public static void showSetFontWindow(Context context, View windowTransParentView, int progress, FontSizeChangeListener listener) {
        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor
        // below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_font_set, null);

        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel_font_set);
        SeekBar sbFontSize = (SeekBar) rootView.findViewById(R.id.sb_font_size);
        // Progress is set before the change listener is attached, so showing the initial value
        // does not call the listener.
        sbFontSize.setProgress(progress);
        PopupWindow popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable, outside-touchable popup with a transparent background drawable is closed by
        // taps outside it and by back.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The dismiss listener dismisses again only if the popup is still showing.
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        });

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is forwarded, both user drags and programmatic changes.
                if (listener != null) {
                    listener.onFontSizeChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnCancel.setOnClickListener((v) -> {
            popupWindow.dismiss();
        });

        // Shown full-width at the bottom of the window that holds the given view; the offsets are
        // zero.
        popupWindow.showAtLocation(windowTransParentView, Gravity.BOTTOM, 0, 0);

    }
}
