/*
 * A single Builder configures either a text dialog (title, message, alignment) or an image dialog,
 * and the type is fixed at construction. Setters for the other type throw IllegalArgumentException
 * through checkContentType. create() inflates the layout for that type and fills it. It then
 * builds an AlertDialog with the stored dismiss listener and cancel flag, sets its width and wires
 * two taps: the close view reports BUTTON_NEGATIVE and dismisses, while a tap on the content
 * reports BUTTON_POSITIVE.
 */
package com.dz.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dz.app.R;
import com.velvono.util.UIUtils;

/**
 * 通用对话框
 */
public class NewCommonDialog {
    public static final int CONTENT_TYPE_TEXT = 0;
    public static final int CONTENT_TYPE_IMAGE = 1;

    public static class Builder {
        // 对话框内容类型
        private final int contentType;
        private DialogInterface.OnClickListener mListener;
        private DialogInterface.OnDismissListener mDismissListener;

        private String mTitle;
        private String mMsg;
        /**
         * True unless set, so the dialog can be cancelled by default.
         */
        private boolean mCancelable = true;
        // 位置
        private int contentGravity = Gravity.START;
        // 内容图片
        private int drawableId = -1;
        private Bitmap bgBitmap;
        private final Context mContext;

        public Builder(Context context) {
            this(context, CONTENT_TYPE_TEXT);
        }

        public Builder(Context context, int contentType) {
            this.mContext = context;
            this.contentType = contentType;
        }

        /**
         * Used only to build error messages; any other value reads "Undefined".
         */
        private String getTypeName(int type) {
            return type == CONTENT_TYPE_TEXT ? "Text" : (type == CONTENT_TYPE_IMAGE ? "Image" : "Undefined");
        }

        private void checkContentType(int currentType, int targetType) {
            if (currentType != targetType) {
                throw new IllegalArgumentException("当前类型[" + getTypeName(currentType) + "]与目标类型["
                        + getTypeName(targetType) + "]不匹配");
            }
        }

        public Builder setMessage(String msg) {
            checkContentType(contentType, CONTENT_TYPE_TEXT);
            mMsg = msg;
            return this;
        }

        /**
         * Resolves the string first, then applies the same type check as the String overload.
         */
        public Builder setMessage(int msgId) {
            return setMessage(mContext.getResources().getString(msgId));
        }

        public Builder setTitle(String title) {
            checkContentType(contentType, CONTENT_TYPE_TEXT);
            this.mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getResources().getString(titleId));
        }

        public Builder setContentGravity(int gravity) {
            checkContentType(contentType, CONTENT_TYPE_TEXT);
            this.contentGravity = gravity;
            return this;
        }

        public Builder setImageResources(int drawableId) {
            checkContentType(contentType, CONTENT_TYPE_IMAGE);
            this.drawableId = drawableId;
            return this;
        }

        public Builder setImageBitmap(Bitmap bitmap) {
            checkContentType(contentType, CONTENT_TYPE_IMAGE);
            this.bgBitmap = bitmap;
            return this;
        }

        public AlertDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = null;
            if (this.contentType == CONTENT_TYPE_TEXT) {
                layout = inflater.inflate(R.layout.dialog_new_content, null);
            } else if (CONTENT_TYPE_IMAGE == this.contentType) {
                layout = inflater.inflate(R.layout.dialog_new_content_image, null);
            }
            // Reached only when contentType is neither constant, as with a Builder made with type
            // 2.
            if (layout == null) {
                throw new IllegalArgumentException("没有与定义的内容相匹配类型：" + getTypeName(contentType));
            }
            if (this.contentType == CONTENT_TYPE_TEXT) {
                TextView dialogTitleView = layout.findViewById(R.id.dialog_title_id);
                TextView dialogContentView = layout.findViewById(R.id.dialog_content_id);
                // The title is hidden when null or empty.
                if (!TextUtils.isEmpty(mTitle)) {
                    dialogTitleView.setText(mTitle);
                    dialogTitleView.setVisibility(View.VISIBLE);
                } else {
                    dialogTitleView.setVisibility(View.GONE);
                }
                if (mMsg != null) {
                    // Example: "<b>x</b>" is parsed as HTML, while "a<b" stays plain text. A null
                    // message leaves the layout's default text.
                    if (mMsg.contains("<") && mMsg.contains("</")) {
                        dialogContentView.setText(UIUtils.fromHtml(mMsg));
                    } else {
                        dialogContentView.setText(mMsg);
                    }
                }
                dialogContentView.setGravity(contentGravity);
            } else {
                ImageView contentImageView = layout.findViewById(R.id.dialog_content_image_id);
                if (drawableId != -1) {
                    contentImageView.setImageResource(drawableId);
                    // Decoded only to read the image's proportions and recycled right away; the
                    // ImageView shows its own copy loaded by setImageResource.
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
                    if (bitmap != null) {
                        setImageWidthHeight(contentImageView, bitmap);
                        bitmap.recycle();
                    }
                } else if (bgBitmap != null) {
                    contentImageView.setImageBitmap(bgBitmap);
                    setImageWidthHeight(contentImageView, bgBitmap);
                }
            }

            final AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setView(layout)
                    .setOnDismissListener(mDismissListener)
                    .setCancelable(mCancelable)
                    .create();

            // Same width helper as the loading dialog, with argument 60.
            DialogManager.setDialogWidth(mContext, dialog.getWindow(), 60);
            View closeView = layout.findViewById(R.id.dialog_close_id);
            // Tells the listener BUTTON_NEGATIVE first, then always dismisses.
            closeView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            });
            closeView.setVisibility(View.VISIBLE);
            // Taps on the content outside the close view report BUTTON_POSITIVE but leave the
            // dialog open.
            layout.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void setImageWidthHeight(ImageView imageView, Bitmap bitmap) {
            // Example at density 3: a 1080px screen gives width 900. A 600x400 image has scale
            // 1.5, so its height becomes 600.
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int width = screenWidth - UIUtils.dp2px(mContext, 60);
            float scale = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / scale)));
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Passed to the AlertDialog in create(), so it must be set before create() or show().
         */
        public Builder setDismissListener(DialogInterface.OnDismissListener l) {
            this.mDismissListener = l;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener l) {
            mListener = l;
            return this;
        }
    }

}
