package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.base.TipsActivity;
import com.dz.app.main.service.alipush.GetuiPushInfo;
import com.dz.app.main.web.activity.PdfActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import stubs.server.api.ApiDispatcher;

/** Web pages after login: the address WebActivity loads, the bridge's native actions, PDF links, push messages. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String H5 = "http://127.0.0.1:18080/h5";
    private final AppHost host = new AppHost();

    @Before
    public void reset() {
        ApiDispatcher.resetState();
        // Each test is a fresh process for the app, but the JVM keeps the last test's "main screen
        // running" flag (its MainActivity is never destroyed), which makes login skip opening it.
        com.dz.app.manager.AppManager.INSTANCE.setActive(false);
    }

    @Test
    public void messageCentreLoadsItsAddressAndBridgeGivesTheToken() throws Exception {
        Activity main = SignIn.signIn(host);
        openUserTab(main);
        main.findViewById(R.id.iv_user_message).performClick();
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        BridgeWebView view = bridgeOf(web);
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(H5 + "/message-center-home.html?"));
        assertTrue(url, url.contains("theme=") && url.contains("language="));

        // The page asks for the user's info; the answer carries the session token the server knows.
        pageCalls(view, "{\"command\":\"msg\",\"content\":\"userInfo\"}", "js_1");
        host.runUntil(3000, a -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("js_1"));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_respond(\"js_1\""));
        JsonObject info = JsonParser.parseString(answerOf(js)).getAsJsonObject();
        String token = info.get("sessionCode").getAsString();
        assertEquals("Alice", UserCentreTest.post("uc/customer/info/get", new JsonObject(), token)
                .getAsJsonObject("result").get("nickname").getAsString());
    }

    @Test
    public void bridgeShowPdfOpensPdfViewerAndCloseWebViewEndsPage() throws Exception {
        Activity main = SignIn.signIn(host);
        WebActivity.startActivity(main, H5 + "/feedback.html", "");
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        BridgeWebView view = bridgeOf(web);
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);

        pageCalls(view, "{\"command\":\"view\",\"content\":\"showPdf\",\"params\":{\"url\":\"http://127.0.0.1:18080/files/s.pdf\",\"name\":\"Statement\"}}", "");
        PdfActivity pdf = host.runUntilOn(PdfActivity.class, 3000);
        assertEquals("http://127.0.0.1:18080/files/s.pdf", pdf.getIntent().getStringExtra("url"));
        pdf.finish();

        pageCalls(view, "{\"command\":\"msg\",\"content\":\"closeWebView\"}", "");
        host.runUntil(2000, a -> web.isFinishing());
        assertTrue(web.isFinishing());
    }

    @Test
    public void pdfLinkOpensPdfActivityInsteadOfWebPage() {
        Activity main = SignIn.signIn(host);
        WebActivity.startActivity(main, "http://127.0.0.1:18080/files/report.pdf", "");
        host.runUntilOn(PdfActivity.class, 5000);
    }

    // --- helpers ---

    private void openUserTab(Activity main) {
        ViewGroup tabs = main.findViewById(R.id.main_bottom_tabs_id);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        host.runUntil(3000, a -> a.findViewById(R.id.iv_user_message) != null && a.findViewById(R.id.iv_user_message).isShown());
    }

    private static BridgeWebView bridgeOf(Activity a) {
        BridgeWebView found = find(a.getWindow().getDecorView());
        assertNotNull("no BridgeWebView in " + a.getClass().getSimpleName(), found);
        return found;
    }

    private static BridgeWebView find(View v) {
        if (v instanceof BridgeWebView) return (BridgeWebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                BridgeWebView w = find(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** What the page's script does: callHandler("executeNative", data, cb) through the bridge's JS interface. */
    private void pageCalls(BridgeWebView view, String data, String callbackId) throws Exception {
        ShadowWebView shadow = shadowOf(view);
        Object bridge = shadow.getJavascriptInterface("WebViewJavascriptBridgeNative");
        assertNotNull("bridge interface not added", bridge);
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "executeNative", data, callbackId);
        host.runUntil(200, a -> false);
    }

    /** The JSON answer inside window.WebViewJavascriptBridge._respond("id","...") . */
    private static String answerOf(String js) {
        int start = js.indexOf(',', js.indexOf("_respond(")) + 1;
        String quoted = js.substring(start, js.lastIndexOf(')'));
        return JsonParser.parseString(quoted).getAsString();
    }
}
