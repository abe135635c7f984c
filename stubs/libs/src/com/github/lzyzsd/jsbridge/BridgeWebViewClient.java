// Replacement for the com.github.lzyzsd.jsbridge JS bridge (the fork the app uses), written from the app's calls in
// com/dz/app/base/AbsWebFragment.kt, com/dz/app/main/web/presenter/WebViewHelper.kt, WebContract.java, WebActivity.java,
// TradeFragment.kt and StockWebFragment.kt. Protocol (own design): when a page has loaded, BridgeWebViewClient makes the
// view inject a small script defining window.WebViewJavascriptBridge {registerHandler(name, fn), callHandler(name, data,
// cb)}; page -> native messages go through a @JavascriptInterface object to the handler the app registered, whose
// CallBackFunction answers the page by evaluateJavascript; native -> page calls (callHandler) run the page-registered
// handler by evaluateJavascript, and its answer comes back through the same interface.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of a BridgeWebView: runs the view's intercept handler when a page starts (a true answer stops that
 * load) and injects the bridge script when a page has finished. The error and URL-loading callbacks are declared
 * here so that subclasses override them and call super.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        BridgeWebView.WebClientInterceptHandler interceptHandler = webView.getWebClientInterceptHandler();
        if (interceptHandler != null && interceptHandler.intercept(view, url, favicon)) {
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
