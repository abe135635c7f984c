/*
 * Shows messages in a custom-layout Toast that is created once and reused for every call. Each
 * call inflates a fresh layout, sets the text, duration and view on the shared Toast, and shows
 * it. Empty or null prompts are ignored.
 */
package com.velvono.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.R;

public class CustomToastView {

    private static Toast customToast;

    public static void popToast(Context context, String prompt, int duration) {
        if (!TextUtils.isEmpty(prompt)) {
            // Only the first context passed is kept by the shared Toast. The gravity is set at
            // that point, placing the toast 100px above the bottom edge.
            if (customToast == null) {
                customToast = new Toast(context);
                customToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            // Outside an Activity there is no root, so the layout is inflated without a parent.
            View toastLayout = inflater.inflate(R.layout.dz_custom_toast,
                    context instanceof Activity
                            ? (ViewGroup) ((Activity) context).findViewById(R.id.toast_root)
                            : null);
            TextView textView = (TextView) toastLayout.findViewById(R.id.toast_msg);
            textView.setText(prompt);
            customToast.setDuration(duration);
            customToast.setView(toastLayout);
            customToast.show();
        }
    }

    /**
     * The string resource is resolved and then takes the same path, so an empty resource string
     * shows nothing.
     */
    public static void popToast(Context context, int prompt, int duration) {
        popToast(context, context.getString(prompt), duration);
    }

}
