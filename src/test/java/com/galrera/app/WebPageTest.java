/*
 * Robolectric tests that sign in, open WebActivity pages and then act as the page's script. They
 * do this by calling the bridge's native send method through reflection, then check the loaded
 * address, the JavaScript the view evaluated, which activities opened and what the server
 * recorded. Every test first calls SignIn.signIn on the rule's host. The helpers work in order:
 * openPage or bridgeOf gets the view, pageCalls injects a message, and answerOf reads the reply
 * script.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.base.TipsActivity;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.service.alipush.GetuiPushInfo;
import com.dz.app.main.web.activity.PdfActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Web pages after login: the address WebActivity loads, the bridge's native actions, PDF links and statements, push messages. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Base address of the local test server; the tests check loaded pages by prefix against it.
     */
    private static final String H5 = "http://127.0.0.1:18080/h5";
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void messageCentreLoadsItsAddressAndBridgeGivesTheToken() throws Exception {
        Activity main = SignIn.signIn(host);
        openUserTab(main);
        main.findViewById(R.id.iv_user_message).performClick();
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        BridgeWebView view = bridgeOf(web);
        // Loading is asynchronous: the shadow's last loaded URL stays null until WebActivity has
        // called loadUrl, so the test waits before reading it.
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(H5 + "/message-center-home.html?"));
        assertEquals("the message page's title", "消息中心", ((android.widget.TextView) web.findViewById(R.id.tv_center_title)).getText().toString());
        assertTrue(url, url.contains("theme=") && url.contains("language="));
        // isShown alone passes before layout; a width above zero means the settings button has
        // really been laid out.
        host.runUntil(2000, a -> web.findViewById(R.id.btn_right).isShown() && web.findViewById(R.id.btn_right).getWidth() > 0);
        assertTrue("message settings button shown", web.findViewById(R.id.btn_right).isShown() && web.findViewById(R.id.btn_right).getWidth() > 0);

        // The page asks for the user's info; the answer carries the session token the server knows.
        pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"userInfo\"}", "js_1");
        // The id js_1 given to pageCalls makes NativeInterface.send answer with _respond("js_1",
        // ...), so that id in the last evaluated script marks the reply.
        host.runUntil(3000, a -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("js_1"));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_respond(\"js_1\""));
        JsonObject info = JsonParser.parseString(answerOf(js)).getAsJsonObject();
        String token = info.get("sessionCode").getAsString();
        // Using the token from the page's answer against the server proves it is the live session
        // of the signed-in user, whose nickname is Alice.
        assertEquals("Alice", ServerState.post("uc/customer/info/get", new JsonObject(), token)
                .getAsJsonObject("result").get("nickname").getAsString());
    }

    @Test
    public void bridgeShowPdfOpensPdfViewerAndCloseWebViewEndsPage() throws Exception {
        Activity main = SignIn.signIn(host);
        WebActivity.startActivity(main, H5 + "/feedback.html", "");
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        BridgeWebView view = bridgeOf(web);
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);

        // With an empty callback id, send never evaluates _respond, so the test judges the call
        // only by the activity it opens.
        pageCalls(host, view, "{\"command\":\"view\",\"content\":\"showPdf\",\"params\":{\"url\":\"http://127.0.0.1:18080/files/s.pdf\",\"name\":\"Statement\"}}", "");
        PdfActivity pdf = host.runUntilOn(PdfActivity.class, 3000);
        assertEquals("http://127.0.0.1:18080/files/s.pdf", pdf.getIntent().getStringExtra("url"));
        pdf.finish();

        // A menu entry whose address ends in isRegister=1 needs no trade login: its page opens
        pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"urlMenu\",\"params\":{\"text\":\"开户\",\"url\":\"" + H5 + "/open-account?from=menu&isRegister=1\"}}", "");
        // After urlMenu, the right title button opens the menu's address.
        web.findViewById(R.id.btn_right).performClick();
        // This waits for any activity other than the page itself; the next assertion then requires
        // it to be a WebActivity and not some other screen.
        Activity opened = host.runUntil(3000, a -> a != web);
        assertTrue("got " + opened, opened instanceof WebActivity);
        opened.finish();

        pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"closeWebView\"}", "");
        // closeWebView takes effect on the main looper, so the test waits until the page is
        // finishing.
        host.runUntil(2000, a -> web.isFinishing());
        assertTrue(web.isFinishing());
    }

    @Test
    public void pdfLinkOpensPdfActivityInsteadOfWebPage() {
        Activity main = SignIn.signIn(host);
        WebActivity.startActivity(main, "http://127.0.0.1:18080/files/report.pdf", "");
        // Waiting for PdfActivity is the whole check: a .pdf address must reach the PDF viewer and
        // not a web page.
        host.runUntilOn(PdfActivity.class, 5000);
    }

    @Test
    public void bridgeOpensStockDetailAndAddsToWatchlist() throws Exception {
        Activity main = SignIn.signIn(host);
        BridgeWebView view = openPage(host, main, H5 + "/news/1");
        pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"addOptional\",\"params\":{\"market\":\"2002\",\"code\":\"00005\"}}", "js_2");
        // addOptional reaches the server asynchronously, so the test polls the server's watchlist
        // and does not inspect the app.
        host.runUntil(5000, a -> ServerState.watchlistHas("00005"));
        assertTrue(ServerState.watchlistHas("00005"));

        pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"openStockQuote\",\"params\":{\"market\":\"2002\",\"code\":\"00700\"}}", "");
        host.runUntilOn(StockDetailActivity.class, 5000);
    }

    @Test
    public void statementPdfDownloadsFromTheTradeGateway() throws Exception {
        Activity main = SignIn.signIn(host);
        // Statements come from the trade gateway, so a trade login is needed before the page
        // opens.
        SignIn.tradeLogin(host, main);
        BridgeWebView view = openPage(host, main, H5 + "/electronic-spam.html");
        // The statement page hands the file to PDFView, whose native pdfium can't load under the JVM, and
        // then deletes it: a watcher keeps what the download wrote.
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The download may land in external or internal storage; both names are built from type M
        // and date 20261130, as in the bridge call below.
        File[] places = {new File(app.getExternalFilesDir("pdf"), "M_20261130.pdf"),
                new File(app.getFilesDir(), "pdf/M_20261130.pdf")};
        // A one-element array lets the watcher thread hand the file's text back to the test
        // thread.
        String[] seen = new String[1];
        Thread watcher = new Thread(() -> {
            // The loop re-reads both paths until a complete file is seen or the thread is
            // interrupted; a missing file just throws and is retried.
            while (seen[0] == null && !Thread.currentThread().isInterrupted()) {
                for (File f : places) {
                    try {
                        // ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes
                        // survive the string check.
                        String t = new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
                        // %%EOF closes a PDF, so a half-written file is not taken as the download.
                        if (t.contains("%%EOF")) seen[0] = t;
                    } catch (java.io.IOException ignored) {
                    }
                }
            }
        });
        watcher.start();
        pageCalls(host, view, "{\"command\":\"view\",\"content\":\"openElectronic\",\"params\":{\"statementDate\":\"20261130\",\"statementType\":\"M\"}}", "");
        host.runUntilOn(BaseContainerActivity.class, 5000);
        host.runUntil(8000, a -> seen[0] != null);
        // This stops the watcher even when nothing was seen, before the assertion reports the
        // failure.
        watcher.interrupt();
        assertNotNull("no statement downloaded", seen[0]);
        assertTrue(seen[0], seen[0].startsWith("%PDF") && seen[0].contains("Statement T1001 20261130 M"));
    }

    @Test
    public void pushMessageShowsTipsAndOpensItsPage() {
        SignIn.signIn(host);
        GetuiPushInfo push = new com.google.gson.Gson().fromJson("{\"infoType\":1000,\"infoTitle\":\"新股认购\","
                + "\"infoContent\":\"今日可认购新股\",\"infoURL\":\"" + H5 + "/notice/11\"}", GetuiPushInfo.class);
        TipsActivity.start(RuntimeEnvironment.getApplication(), 7, push, null);
        TipsActivity tips = host.runUntilOn(TipsActivity.class, 3000);
        assertEquals("新股认购", ((TextView) tips.findViewById(R.id.title_id)).getText().toString());
        assertEquals("今日可认购新股", ((TextView) tips.findViewById(R.id.sub_title_id)).getText().toString());

        tips.findViewById(R.id.title_id).performClick();
        WebActivity web = host.runUntilOn(WebActivity.class, 3000);
        host.runUntil(3000, a -> shadowOf(bridgeOf(web)).getLastLoadedUrl() != null);
        assertTrue(shadowOf(bridgeOf(web)).getLastLoadedUrl().startsWith(H5 + "/notice/11"));
    }

    // --- helpers ---

    private void openUserTab(Activity main) {
        ViewGroup tabs = main.findViewById(R.id.main_bottom_tabs_id);
        // The bottom bar's last child is taken as the user tab; the wait ends when the message
        // icon shows.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        host.runUntil(3000, a -> SignIn.shown(a, R.id.iv_user_message));
    }

    /** Opens a page in WebActivity as the app's callers do, once it has loaded its address. */
    static BridgeWebView openPage(AppHost host, Activity from, String url) {
        WebActivity.startActivity(from, url, "");
        BridgeWebView view = bridgeOf(host.runUntilOn(WebActivity.class, 5000));
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);
        return view;
    }

    static BridgeWebView bridgeOf(Activity a) {
        // The first BridgeWebView found under the decor view is used, and the test fails if there
        // is none.
        java.util.List<BridgeWebView> found = SignIn.byType(a.getWindow().getDecorView(), BridgeWebView.class);
        assertTrue("no BridgeWebView in " + a.getClass().getSimpleName(), !found.isEmpty());
        return found.get(0);
    }

    /** What the page's script does: callHandler("executeNative", data, cb) through the bridge's JS interface. */
    static void pageCalls(AppHost host, BridgeWebView view, String data, String callbackId) throws Exception {
        ShadowWebView shadow = shadowOf(view);
        Object bridge = shadow.getJavascriptInterface("WebViewJavascriptBridgeNative");
        assertNotNull("bridge interface not added", bridge);
        // NativeInterface is a private class, so send is looked up by signature and made
        // accessible before invoke.
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "executeNative", data, callbackId);
        // A predicate that is always false just runs the looper for 200 ms, so that the handler
        // work send posted to the main thread gets executed.
        host.runUntil(200, a -> false);
    }

    /** The JSON answer inside window.WebViewJavascriptBridge._respond("id","...") . */
    private static String answerOf(String js) {
        // For _respond("js_1","{\"a\":1}") the text between the first comma after _respond( and
        // the last ')' is a JSON string literal; parsing it as a string unescapes it back to
        // {"a":1}.
        int start = js.indexOf(',', js.indexOf("_respond(")) + 1;
        String quoted = js.substring(start, js.lastIndexOf(')'));
        return JsonParser.parseString(quoted).getAsString();
    }
}
