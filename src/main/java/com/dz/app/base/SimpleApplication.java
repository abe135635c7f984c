/*
 * Application that prepares shared configuration and networking at startup. onCreate loads
 * preferences, has GlobalConfig generate certificates and hands the resulting SSL context map to
 * the Volley HTTP helper. It then calls init, which registers a connectivity callback, creates a
 * notification channel on Android 8.0+, gives the quotation receiver network options carrying the
 * same SSL map and, if a quote URL is configured, binds the push listener to it. Because the
 * certificate step comes first, both users of getValidSSLContextMap run after it.
 */
package com.dz.app.base;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dz.app.main.preference.Preferences;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.NetworkCallbackImpl;
import com.velvono.http.VolleyUtils;
import com.velvono.quote.PushManager;
import com.velvono.util.LogUtils;

import dz.app.quote.DZQuotationReceiverManager;
import dz.app.quote.network.DZNetWorkOptions;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SimpleApplication extends com.velvono.app.SimpleApplication {

    private final ArrayList<Activity> oneKeyList;

    public SimpleApplication() {
        super();
        oneKeyList = new ArrayList<Activity>();
    }

    /**
     * 兼容 Android8.0 的版本（API26）
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The package name serves as the channel id, so each build variant gets its own
            // channel.
            String channelId = getPackageName();
            String channelName = "消息推送";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("启动时默认设置的渠道");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Values are milliseconds alternating off and on, starting with a 100 ms delay before
            // the first vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Preferences.get(this);
        GlobalConfig config = GlobalConfig.INSTANCE;
        config.generateCertificates(getApplicationContext());

        // Takes the SSL context map filled in after the certificate step above, so this call must
        // stay after generateCertificates.
        VolleyUtils.initTrustAllCerts(getApplicationContext(), config.getValidSSLContextMap());

        init();
    }

    @Override
    public void onActivityCreated(@NonNull @NotNull Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    private void initNetWorkWatcher() {
        NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; no callback is registered in that case.
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    /**
     * Protected so a subclass can extend startup; it runs after the SSL setup in onCreate.
     */
    protected void init() {
        initNetWorkWatcher();
        createNotificationChannel();

        GlobalConfig config = GlobalConfig.INSTANCE;

        DZNetWorkOptions networkOptions = config.getQuoteNetworkOptions();
        // The quote connection reuses the same SSL context map as the HTTP client.
        networkOptions.setSSLContextMap(config.getValidSSLContextMap());
        DZQuotationReceiverManager.get().setNetworkOptions(networkOptions);
        String url = config.getQuoteUrl().getUrl();

        // A connection is bound only when a quote URL is configured; otherwise the receiver only
        // holds its options.
        if (config.getQuoteUrl().hasUrl()) {
            LogUtils.ERROR.e("Application", "ws初始连接：" + url);
            DZQuotationReceiverManager.get().bindListener(url, PushManager.INSTANCE);
        }
    }

}
