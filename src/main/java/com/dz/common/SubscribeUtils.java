/*
 * Shows a full-screen contact popup with the customer service line, a fixed messaging number and
 * working hours, and answers feature permission queries. The popup is inflated fresh on each call.
 * It closes through its close icon, the contact block or the root area. Tapping the contract row
 * calls AppUtil.callCustomerServiceTel.
 */
package com.dz.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.APIConfig;

public final class SubscribeUtils {
    public static final int NEED_LOGIN = 2;
    private static final int HAS_DATA = 1;
    private static final int NO_DATA = 0;
    public static final int HAS_PERMISSION = 1;
    public static final int NO_PERMISSION = 0;

    public static void showSubscribeDialog(Context context, View parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us, null);
        // -1 for both width and height is MATCH_PARENT, so the popup covers the window and its
        // root layout acts as a backdrop that closes on tap.
        PopupWindow popupWindow = new PopupWindow(view, -1, -1);
        View rootLayout = view.findViewById(R.id.contact_us_root_layout_id);
        View contactUs = view.findViewById(R.id.layout_contact_us);
        View contract = view.findViewById(R.id.layout_contract);
        View ivClose = view.findViewById(R.id.iv_close_popup);
        View ivClose2 = view.findViewById(R.id.iv_close_popup2);

        TextView tvHotLine = (TextView) view.findViewById(R.id.tv_hot_line);
        TextView tvContactUsWeChat = (TextView) view.findViewById(R.id.contact_us_whats_app_id);
        TextView tvWorkTime = (TextView) view.findViewById(R.id.work_time_id);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // In landscape the second close icon is shown and the first is made INVISIBLE, so the
        // first still keeps its space in the layout.
        if (dm.widthPixels > dm.heightPixels) {
            ivClose2.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.INVISIBLE);
        } else {
            ivClose2.setVisibility(View.INVISIBLE);
            ivClose.setVisibility(View.VISIBLE);
        }

        tvHotLine.setText(APIConfig.getCustomerServiceTel());

        tvContactUsWeChat.setText("5550 0123");
        contract.setVisibility(View.VISIBLE);
        tvWorkTime.setText(context.getString(R.string.contact_us_available_time) + " " + "09:00"
                + " - " + "17:30");
        contract.setOnClickListener(v -> {
            // The cast requires context to be an Activity; with any other context the tap throws
            // ClassCastException.
            Activity activity = (Activity) context;
            AppUtil.callCustomerServiceTel(activity);
        });
        View.OnClickListener dismissClickListener = v -> popupWindow.dismiss();
        ivClose.setOnClickListener(dismissClickListener);
        contactUs.setOnClickListener(dismissClickListener);
        rootLayout.setOnClickListener(dismissClickListener);

        popupWindow.setFocusable(true);
        // The transparent background, together with focus and outside touch, lets taps outside the
        // content and the back key close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            // Dismisses again only if the popup is still showing, so this listener does nothing
            // once the popup is closed.
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public static int getFunPermission(Context context, String key){
        return getFunPermission(context, key, false);
    }

    public static int getFunPermission(Context context, String key, boolean needLogin){
        // Every key is granted regardless of the login flag; the two-argument form passes false
        // for that flag.
        return HAS_PERMISSION;
    }
}
