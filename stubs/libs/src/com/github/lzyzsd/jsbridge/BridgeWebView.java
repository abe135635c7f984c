// Replacement for the com.github.lzyzsd.jsbridge JS bridge (the fork the app uses), written from the app's calls in
// com/dz/app/base/AbsWebFragment.kt, com/dz/app/main/web/presenter/WebViewHelper.kt, WebContract.java, WebActivity.java,
// TradeFragment.kt and StockWebFragment.kt. Protocol (own design): when a page has loaded, BridgeWebViewClient makes the
// view inject a small script defining window.WebViewJavascriptBridge {registerHandler(name, fn), callHandler(name, data,
// cb)}; page -> native messages go through a @JavascriptInterface object to the handler the app registered, whose
// CallBackFunction answers the page by evaluateJavascript; native -> page calls (callHandler) run the page-registered
// handler by evaluateJavascript, and its answer comes back through the same interface.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /** Name under which the native side is visible to the page's script. */
    private static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";

    /** Defines window.WebViewJavascriptBridge in the page and announces it with a WebViewJavascriptBridgeReady event. */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "var bridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='js_'+(++seq);callbacks[id]=cb;}"
            + "window." + NATIVE_NAME + ".send(name,str(data),id);},"
            + "_respond:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}},"
            + "_handle:function(name,data,id){var fn=handlers[name];"
            + "if(!fn){console.log('WebViewJavascriptBridge: WARNING: no handler for '+name);return;}"
            + "try{fn(data,function(resp){if(id){window." + NATIVE_NAME + ".respond(id,str(resp));}});}"
            + "catch(e){console.log('WebViewJavascriptBridge: WARNING: javascript handler threw.',e);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');ev.bridge=bridge;"
            + "document.dispatchEvent(ev);"
            + "})();";

    /** Runs when a page starts loading; returning true stops that load. */
    public interface WebClientInterceptHandler {
        boolean intercept(WebView view, String url, Bitmap favicon);
    }

    public interface OnWebViewScrollChangeListener {
        void onWebViewScrollChanged(BridgeWebView webView, int l, int t, int oldl, int oldt);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new ConcurrentHashMap<>();
    private final AtomicLong callbackSeq = new AtomicLong();
    private WebClientInterceptHandler webClientInterceptHandler;
    private OnWebViewScrollChangeListener scrollChangeListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeInterface(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** The app's handler for the page's callHandler(name, data, cb). */
    public void registerHandler(String name, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(name);
        } else {
            handlers.put(name, handler);
        }
    }

    /** Runs the handler the page registered under name with data; its answer goes to callback (may be null). */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "native_" + callbackSeq.incrementAndGet();
            responseCallbacks.put(id, callback);
        }
        runJs("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handle("
                + JSONObject.quote(name) + "," + JSONObject.quote(data) + "," + JSONObject.quote(id) + ");");
    }

    public void setWebClientInterceptHandler(WebClientInterceptHandler handler) {
        this.webClientInterceptHandler = handler;
    }

    WebClientInterceptHandler getWebClientInterceptHandler() {
        return webClientInterceptHandler;
    }

    /** The page reports a touch going down (true) or up (false): while down, parents leave the gesture to the page. */
    public void onWebViewTouch(boolean isDown) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isDown);
        }
    }

    public void setOnWebViewScrollChangeListener(OnWebViewScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onWebViewScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /** Defines the page side of the bridge; called by BridgeWebViewClient when a page has loaded. */
    void injectBridge() {
        runJs(BRIDGE_JS);
    }

    private void runJs(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** The object the page's script calls (on the WebView's JavaBridge thread). */
    private final class NativeInterface {

        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler == null) {
                    Log.w(TAG, "no native handler registered for " + name);
                    return;
                }
                handler.handler(data, response -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        runJs("window.WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(response) + ");");
                    }
                });
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            final CallBackFunction callback = responseCallbacks.remove(callbackId);
            if (callback != null) {
                mainHandler.post(() -> callback.onCallBack(data));
            }
        }
    }
}
