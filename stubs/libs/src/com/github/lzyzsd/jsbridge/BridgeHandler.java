// Replacement for the com.github.lzyzsd.jsbridge JS bridge (the fork the app uses), written from the app's calls in
// com/dz/app/base/AbsWebFragment.kt, com/dz/app/main/web/presenter/WebViewHelper.kt, WebContract.java, WebActivity.java,
// TradeFragment.kt and StockWebFragment.kt. Protocol (own design): when a page has loaded, BridgeWebViewClient makes the
// view inject a small script defining window.WebViewJavascriptBridge {registerHandler(name, fn), callHandler(name, data,
// cb)}; page -> native messages go through a @JavascriptInterface object to the handler the app registered, whose
// CallBackFunction answers the page by evaluateJavascript; native -> page calls (callHandler) run the page-registered
// handler by evaluateJavascript, and its answer comes back through the same interface.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
