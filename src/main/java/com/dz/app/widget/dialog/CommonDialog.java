/*
 * Builds an AlertDialog from one inflated layout in one of three shapes: a tap-to-pick list when
 * items are set, a custom view when one is given, or a scrollable message. The last two get a
 * cancel button, a confirm button and an optional close button. Builder setters only record
 * values; create() reads them all at once to fill or hide views and to wire click handling, so
 * setters called after create() do not change that dialog. Button taps go to an
 * OnDialogClickListener when one is set, which decides whether the dialog dismisses, and otherwise
 * to a plain DialogInterface.OnClickListener.
 */
package com.dz.app.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.velvono.app.recycler.IViewHolder;
import com.velvono.app.recycler.SimpleRecyclerViewAdapter;
import com.velvono.app.recycler.SimpleViewHolder;
import com.velvono.util.UIUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 单 、双案件的 Dialog 封装
 */

public class CommonDialog {

    /**
     * Values for setButtonType; only BTN_TYPE_COLORFUL changes what create() does, and any other
     * value keeps the layout's default button look.
     */
    public static final int BTN_TYPE_NORMAL = 0;//两个普通按钮
    public static final int BTN_TYPE_COLORFUL = 1;//两个有颜色的起始大按钮

    public static class Builder {
        private String mTitle;
        private boolean mCancelable = true;
        private final Context mContext;
        private String mMsg;
        private String mRightText;
        private String mLeftText;
        /**
         * Gets the list position in list mode, and BUTTON_NEGATIVE, BUTTON_POSITIVE or
         * BUTTON_NEUTRAL in button mode. setItems overwrites it, so a later setListener replaces
         * the item listener.
         */
        private DialogInterface.OnClickListener mListener;
        /**
         * When set, it takes every button and close-view tap and mListener is not called for them;
         * list item taps still go to mListener.
         */
        private OnDialogClickListener mInterceptListener;
        private DialogInterface.OnDismissListener mDismissListener;
        /**
         * Non-null switches create() to list mode, where the message, custom view, buttons and top
         * divider are all hidden.
         */
        private String[] items;
        /**
         * False hides the cancel button and its divider, and also stops the confirm button from
         * dismissing the dialog by itself.
         */
        private boolean cancelVisibility = true;
        private boolean mCloseable = false;
        private boolean showContent = true;
        private int titleGravity = Gravity.CENTER;
        private int contentGravity = Gravity.START;
        /**
         * Zero means unset: the message keeps the layout's text size and list rows use 16sp.
         */
        private float contentTextSize;
        private int contentTextColor;
        /**
         * Integer.MAX_VALUE marks these text colors as unset, so create() leaves the layout's
         * colors in place.
         */
        private int cancelButtonColor = Integer.MAX_VALUE;
        private int confirmButtonColor = Integer.MAX_VALUE;
        private View commonView;
        private int buttonType = 0;
        /**
         * -1 is the unset default, and create() skips these when they equal -1, so in the
         * colorful type an unset value is not passed to setBackgroundResource.
         */
        private int cancelLayoutColor = -1;
        private int confirmLayoutColor = -1;
        private ParamWrap paramWrap;
        /**
         * Zero means no drawable on the cancel button; any other value is a theme attribute id,
         * placed on the side given by cancelDrawableGravity.
         */
        private int cancelDrawableAttrId = 0;
        private int cancelDrawableGravity = Gravity.LEFT;

        public Builder(Context context) {
            mContext = context;
            // The default message color is resolved from a theme attribute of the given context,
            // so it follows that theme unless setContentTextColor replaces it.
            contentTextColor = UIUtils.getColorByAttr(mContext, R.attr.dialog_content);
        }

        public AlertDialog create() {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
            TextView titleView = view.findViewById(R.id.title);
            TextView contentView = view.findViewById(R.id.content);
            Button leftView = view.findViewById(R.id.cancel);
            Button rightView = view.findViewById(R.id.confirm);
            View closeView = view.findViewById(R.id.close_id);
            View leftLayout = view.findViewById(R.id.cancel_layout_id);
            View rightLayout = view.findViewById(R.id.confirm_layout_id);
            View divideView1 = view.findViewById(R.id.divide_id);
            View divideView2 = view.findViewById(R.id.divide2_id);
            ScrollView contentScrollView = view.findViewById(R.id.dialog_content_scroll_id);
            RecyclerView recyclerView = view.findViewById(R.id.dialog_recycler_view_id); //ListView
            View btnLayout = view.findViewById(R.id.dialog_bottom_layout_id);
            FrameLayout contentAddingLayout = view.findViewById(R.id.content_adding_view_id); //自定义View
            View contentRoot = view.findViewById(R.id.content_root_layout_id);
            if (!TextUtils.isEmpty(mTitle)) {
                titleView.setText(mTitle);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            titleView.setGravity(titleGravity);

            // The dialog is built before its content is filled because the click lambdas below
            // need this instance to pass to listeners and to dismiss.
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setOnDismissListener(mDismissListener)
                    .setCancelable(mCancelable)
                    .create();
            DialogManager.setDialogWidth(mContext, alertDialog.getWindow(), 60);
            if (items != null) {//选择对话框 使用 recycler view
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                List<String> data = Arrays.asList(items);
                recyclerView.setAdapter(new SimpleRecyclerViewAdapter<>(mContext, data, new IViewHolder<String>() {

                    @Override
                    public View onCreateView(@NonNull ViewGroup parent, int viewType) {
                        TextView text_view = new TextView(mContext);
                        // Rows use the content text size when one is set, for example 18 gives
                        // 18sp rows, and 16sp when it is left at zero.
                        text_view.setTextSize(contentTextSize != 0f ? contentTextSize : 16);
                        text_view.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.dialog_list_item_text));
                        int padding = UIUtils.dp2px(mContext, 10);
                        text_view.setGravity(Gravity.CENTER_VERTICAL);
                        text_view.setPadding(padding * 2, 0, padding, 0);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(mContext, 45));
                        text_view.setLayoutParams(params);
                        return text_view;
                    }

                    @Override
                    public void onBindViewHolder(SimpleViewHolder holder, String item, int position) {
                        TextView view = ((TextView) holder.itemView);
                        view.setText(item);
                        // The position is the item's index in items, so the listener can look up
                        // the chosen string; the dialog then dismisses whether or not a listener
                        // is set.
                        view.setOnClickListener(v -> {
                            if (mListener != null) {
                                mListener.onClick(alertDialog, position);
                            }
                            alertDialog.dismiss();
                        });
                    }


                }));
                // With nine or more items the list is fixed at 360 dp high so it scrolls; eight or
                // fewer items let it take its own height.
                if (items.length > 8) {
                    UIUtils.setViewHeight(recyclerView, UIUtils.dp2px(mContext, 360));
                }
                contentScrollView.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                divideView1.setVisibility(View.GONE);
                contentAddingLayout.setVisibility(View.GONE);
            } else { //正常 两个按钮的对话框 或者 自定义View对话框
                recyclerView.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                divideView1.setVisibility(View.VISIBLE);
                // A custom view replaces the message area, and the content root loses its bottom
                // padding so the view reaches down to the divider.
                if (commonView != null) {//添加自定义的View
                    contentScrollView.setVisibility(View.GONE);
                    contentAddingLayout.setVisibility(View.VISIBLE);
                    contentAddingLayout.addView(commonView);
                    contentRoot.setPadding(contentRoot.getPaddingStart(), contentRoot.getPaddingTop(), contentRoot.getPaddingRight(), 0);
                } else {
                    contentScrollView.setVisibility(View.VISIBLE);
                    contentAddingLayout.setVisibility(View.GONE);
                    // Only a ParamWrap built with an explicit width and height takes this branch.
                    // It sizes the scroll view exactly and skips the height cap below.
                    if (paramWrap != null && paramWrap.getParamType() == ParamWrap.LAYOUT_PARAM_CLOSE) {
                        contentScrollView.setLayoutParams(new FrameLayout.LayoutParams(paramWrap.dialogWidth, paramWrap.dialogHeight));
                    } else {
                        // Posted so it runs after layout, when the message has a measured height.
                        // A message 400 dp tall is capped to a 350 dp scroll view; one 200 dp tall
                        // keeps its own height.
                        contentScrollView.post(() -> {
                            float height = contentView.getMeasuredHeight();
                            float height2 = UIUtils.dp2px(mContext, 350);
                            if (height >= height2) {
                                UIUtils.setViewHeight(contentScrollView, (int) height2);
                            }
                        });
                    }
                    if (mMsg != null) {
                        // The message is parsed as HTML only when it holds both "<" and "</", so
                        // text such as "a < b" stays plain.
                        if (mMsg.contains("<") && mMsg.contains("</")) {
                            contentView.setText(UIUtils.fromHtml(mMsg));
                        } else {
                            contentView.setText(mMsg);
                        }
                    }

                    contentView.setGravity(contentGravity);
                    if (contentTextSize != 0f) {
                        contentView.setTextSize(contentTextSize);
                    }

                    contentView.setTextColor(contentTextColor);
                    // With showContent false the whole content root is hidden, leaving only the
                    // title and the buttons.
                    contentRoot.setVisibility(showContent ? View.VISIBLE : View.GONE);
                }
                // An empty or unset label keeps the button text from the layout.
                if (!TextUtils.isEmpty(mLeftText)) {
                    leftView.setText(mLeftText);
                }

                if (!TextUtils.isEmpty(mRightText)) {
                    rightView.setText(mRightText);
                }

                if (cancelVisibility) {
                    leftLayout.setVisibility(View.VISIBLE);
                    divideView2.setVisibility(View.VISIBLE);
                } else {
                    leftLayout.setVisibility(View.GONE);
                    divideView2.setVisibility(View.GONE);

                    // With the cancel button gone, the confirm button's right margin is dropped so
                    // it is not pushed off-center in the row.
                    FrameLayout.LayoutParams right_text_view_params = (FrameLayout.LayoutParams) rightView.getLayoutParams();
                    if (right_text_view_params != null) {
                        right_text_view_params.rightMargin = 0;
                        rightView.setLayoutParams(right_text_view_params);
                    }
                }
                // In the colorful type the buttons become transparent so the drawable set on their
                // layouts shows through; a side left at -1 keeps its normal look.
                if (buttonType == BTN_TYPE_COLORFUL) {//有颜色
                    if (cancelLayoutColor != -1) {
                        leftView.setBackgroundColor(UIUtils.getColor(mContext, android.R.color.transparent));
                        leftLayout.setBackgroundResource(cancelLayoutColor);
                    }
                    if (confirmLayoutColor != -1) {
                        rightView.setBackgroundColor(UIUtils.getColor(mContext, android.R.color.transparent));
                        rightLayout.setBackgroundResource(confirmLayoutColor);
                        rightView.setTextColor(UIUtils.getColor(mContext, R.color.white));
                    }
                    // The top divider turns invisible, still keeping its space, only when both
                    // sides have a drawable; the divider between the buttons is removed whenever
                    // this type is used.
                    if (cancelLayoutColor != -1 && confirmLayoutColor != -1) {
                        divideView1.setVisibility(View.INVISIBLE);
                    }
                    divideView2.setVisibility(View.GONE);
                }

                if (cancelButtonColor != Integer.MAX_VALUE) {
                    leftView.setTextColor(cancelButtonColor);
                }

                if (cancelDrawableAttrId != 0) {
                    // The width becomes wrap_content so the button shrinks to its text plus the
                    // drawable.
                    UIUtils.setViewWidth(leftView, FrameLayout.LayoutParams.WRAP_CONTENT);
                    Drawable drawable = UIUtils.getDrawableByAttr(mContext, cancelDrawableAttrId);
                    // TOP, BOTTOM and END put the drawable on that side; any other value,
                    // including the default LEFT and START, puts it on the left.
                    switch (cancelDrawableGravity) {
                        case Gravity.TOP:
                            leftView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            break;
                        case Gravity.BOTTOM:
                            leftView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                            break;
                        case Gravity.END:
                            leftView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            break;
                        default:
                            leftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            break;
                    }
                }
                // With an intercept listener, a true return dismisses the dialog and false keeps
                // it open. Without one, mListener gets BUTTON_NEGATIVE and the dialog always
                // dismisses.
                leftView.setOnClickListener(v -> {
                    if (mInterceptListener != null) {
                        if (mInterceptListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE)) {
                            alertDialog.dismiss();
                        }
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    alertDialog.dismiss();
                });


                if (confirmButtonColor != Integer.MAX_VALUE) {
                    rightView.setTextColor(confirmButtonColor);
                }
                rightView.setOnClickListener(v -> {
                    if (mInterceptListener != null) {
                        if (mInterceptListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE)) {
                            alertDialog.dismiss();
                        }
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // Confirm dismisses by itself only when the cancel button is shown; a
                    // single-button dialog stays open until the listener or other code dismisses
                    // it.
                    if (cancelVisibility) {
                        alertDialog.dismiss();
                    }
                });
                if (mCloseable) {
                    // A tap on the close view never dismisses the dialog: the listener that gets
                    // BUTTON_NEUTRAL must do it, and the intercept listener's return value is
                    // ignored here.
                    closeView.setOnClickListener(v -> {
                        //关闭按钮
                        if (mInterceptListener != null && mCloseable) {
                            mInterceptListener.onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL);
                            return;
                        }
                        if (mListener != null && mCloseable) {
                            mListener.onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }
            Window win = alertDialog.getWindow();
            if (win != null) {
                // The window background is made transparent so only the inflated layout's own
                // background is drawn.
                win.getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            return alertDialog;
        }

        /**
         * Same as create() followed by show(); the shown dialog is returned so the caller can
         * dismiss it later.
         */
        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }

        public Builder setLeftButton(int resId) {
            return setLeftButton(mContext.getResources().getString(resId));
        }

        public Builder setLeftButton(String text) {
            mLeftText = text;
            return this;
        }

        public Builder setMessage(int id) {
            return setMessage(mContext.getResources().getString(id));
        }

        public Builder setMessage(String text) {
            mMsg = text;
            return this;
        }

        public Builder setRightButton(int resId) {
            return setRightButton(mContext.getResources().getString(resId));
        }

        public Builder setRightButton(String text) {
            mRightText = text;
            return this;
        }

        public Builder setTitle(int id) {
            return setTitle(mContext.getResources().getString(id));
        }

        public Builder setTitle(String text) {
            mTitle = text;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder setContentTextSize(float contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setContentTextColor(int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public Builder setCancelButtonColor(int cancelButtonColor) {
            this.cancelButtonColor = cancelButtonColor;
            return this;
        }

        public Builder setCancelDrawableAttrId(int cancelDrawableAttrId, int cancelDrawableGravity) {
            this.cancelDrawableAttrId = cancelDrawableAttrId;
            this.cancelDrawableGravity = cancelDrawableGravity;
            return this;
        }

        public Builder setConfirmButtonColor(int confirmButtonColor) {
            this.confirmButtonColor = confirmButtonColor;
            return this;
        }

        public Builder setButtonType(int buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public Builder setTitleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        /**
         * Drawable resource ids for the cancel and confirm button areas, used only with
         * BTN_TYPE_COLORFUL.
         */
        public Builder setButtonLayoutDrawableRes(int left, int right) {
            this.cancelLayoutColor = left;
            this.confirmLayoutColor = right;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setItems(int array, DialogInterface.OnClickListener listener) {
            // Resolves the string array resource and hands it to the String[] overload, which also
            // replaces mListener.
            return setItems(items = mContext.getResources().getStringArray(array), listener);
        }

        public Builder setItems(String[] strings, DialogInterface.OnClickListener listener) {
            items = strings;
            mListener = listener;
            return this;
        }

        public Builder setShowContent(boolean showContent) {
            this.showContent = showContent;
            return this;
        }

        /**
         * False both hides the cancel button and stops the confirm button from dismissing the
         * dialog by itself.
         */
        public Builder setCancelButtonEnable(boolean cancel) {
            this.cancelVisibility = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.mDismissListener = dismissListener;
            return this;
        }

        /**
         * True shows the close view and sends its taps to the listeners as BUTTON_NEUTRAL; false
         * hides it.
         */
        public Builder setCloseable(boolean closeable) {
            mCloseable = closeable;
            return this;
        }

        public Builder setDialogListener(OnDialogClickListener listener) {
            mInterceptListener = listener;
            return this;
        }

        /**
         * 设置自定义View到当前弹窗
         *
         * @param view 自定义的View
         * @return Builder
         */
        public Builder setCommonView(View view) {
            commonView = view;
            return this;
        }

        /**
         * 设置ParamWrap,需要释放所有的maxSize、scrollview的最大高度限制，如单选、复选框等
         *
         * @param paramWrap ParamWrap
         * @return Builder
         */
        public Builder setParamWrap(ParamWrap paramWrap) {
            this.paramWrap = paramWrap;
            return this;
        }
    }

    /**
     * Return true to let the tapped cancel or confirm button dismiss the dialog, or false to keep
     * it open.
     */
    public interface OnDialogClickListener {
        boolean onClick(DialogInterface dialog, int which);
    }

    /**
     * 获取ContentView的高度类型类型
     */
    public static class ParamWrap {
        private final int dialogHeight;
        private final int dialogWidth;
        private final int paramType;
        /**
         * Only LAYOUT_PARAM_CLOSE changes create(); it then gives the message scroll view the
         * stored width and height.
         */
        static final int LAYOUT_PARAM_OPEN = 1;
        static final int LAYOUT_PARAM_CLOSE = 0;

        /**
         * The width and height go straight into the scroll view's layout params, so they are pixel
         * sizes or LayoutParams constants such as MATCH_PARENT.
         */
        public ParamWrap(int dialogWidth, int dialogHeight) {
            this.dialogHeight = dialogHeight;
            this.dialogWidth = dialogWidth;
            this.paramType = LAYOUT_PARAM_CLOSE;
        }

        /**
         * create() reads the stored sizes only for the CLOSE type, so a wrap built here leaves the
         * message on the normal 350 dp cap path.
         */
        public ParamWrap() {
            this.dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            this.dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.paramType = LAYOUT_PARAM_OPEN;
        }


        public int getDialogHeight() {
            return dialogHeight;
        }

        public int getDialogWidth() {
            return dialogWidth;
        }

        public int getParamType() {
            return paramType;
        }
    }
}
