/*
 * Extends the Java-WebSocket client so that open, text message, close and error events go to a
 * settable callback and are dropped while it is null. The closing hooks run the library's own
 * handling first and then log only in debug builds. SSL parameter setup is delegated to the
 * library only on Android N and above.
 */
package dz.app.quote.network;

import android.os.Build;
import android.util.Log;

import dz.app.quote.DZUtils;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLParameters;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class DZWebSocketClient extends WebSocketClient {

    public DZWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public DZWebSocketClient(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }

    public DZWebSocketClient(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    public DZWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders) {
        super(serverUri, protocolDraft, httpHeaders);
    }

    public DZWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    /**
     * Set after construction and before connecting, as DZBasicWebSocketSecureManager does; events
     * that arrive while it is null are dropped.
     */
    public DZWebSocketCallback callback;

    @Override
    public void onSetSSLParameters(SSLParameters sslParameters) {
        try {
            // Below N the super call is skipped entirely, and any exception it throws is logged
            // instead of stopping the connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(sslParameters);
            }
        } catch (Exception e) {
            Log.e("WebSocketClient", "onSetSSLParameters() " + e.toString(), e);
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        if (callback != null) callback.onOpen();
    }

    @Override
    public void onMessage(String message) {
        if (callback != null) callback.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (callback != null) callback.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception e) {
        if (callback != null) callback.onError(e);
    }

    @Override
    public void onClosing(int code, String reason, boolean remote) {
        // super runs first so the library's closing handling still happens; the debug log follows.
        super.onClosing(code, reason, remote);
        if (DZUtils.isDebug()) {
            Log.e("WebSocketClient", "onClosing() code=" + code + ", reason=" + reason + "");
        }
    }

    @Override
    public void onCloseInitiated(int code, String reason) {
        super.onCloseInitiated(code, reason);
        if (DZUtils.isDebug()) {
            Log.e("WebSocketClient", "onCloseInitiated() code=" + code + ", reason=" + reason + "");
        }
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
        // The library's handling runs before logging, as in the other closing hooks.
        super.onWebsocketClosing(conn, code, reason, remote);
        if (DZUtils.isDebug()) {
            Log.e("WebSocketClient", "WebSocketClosing() code=" + code + ", reason=" + reason + ", remote=" + remote);
        }
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
        super.onWebsocketCloseInitiated(conn, code, reason);
        if (DZUtils.isDebug()) {
            Log.e("WebSocketClient", "WebSocketCloseInitiated() code=" + code + ", reason=" + reason + "");
        }
    }
}
