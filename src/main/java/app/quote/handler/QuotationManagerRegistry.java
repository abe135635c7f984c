/*
 * Keeps one quotation connection per URL string and creates it on demand in bindListener or send.
 * Every method locks the shared map before reading or changing it. Connections are built by
 * DZQuotationManagerFactory with the stored network options, or the defaults when none were set.
 * Listener, global-listener and disconnect calls go to the manager stored for that URL; a URL with
 * no entry does nothing or returns false or null.
 */
package app.quote.handler;

import android.text.TextUtils;
import android.util.Log;

import dz.app.quote.DZRequest;
import dz.app.quote.DZResponseListener;
import dz.app.quote.DZUtils;
import dz.app.quote.QuotationReceiverHandler;
import dz.app.quote.model.DZResultResp;
import dz.app.quote.network.DZNetWorkOptions;
import dz.app.quote.network.DZQuotationManager;
import dz.app.quote.network.DZQuotationManagerFactory;
import dz.app.quote.network.DZSimpleStateCallback;
import dz.app.quote.network.DZStateCallback;

import java.util.HashMap;
import java.util.Set;

public class QuotationManagerRegistry implements QuotationReceiverHandler {

    /**
     * Keyed by the exact URL string, so two spellings of one address get separate connections; the
     * map's own monitor guards every access.
     */
    public final HashMap<String, DZQuotationManager> managers = new HashMap<>();
    /**
     * Given to each connection when it is created, and bound again on an existing connection at
     * every send call.
     */
    public DZResponseListener globalListener;
    /**
     * Read only when a connection is created, so changing it leaves existing connections on the
     * options they were built with.
     */
    public DZNetWorkOptions options;
    public DZStateCallback stateCallback;

    @Override
    public void bindGlobalListener(DZResponseListener listener) {
        globalListener = listener;
    }

    @Override
    public void bindListener(String url, DZResponseListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Lookup and lazy creation happen inside the lock, so concurrent calls for one URL share a
        // single manager. A new manager connects with the stored state callback, or a fresh
        // DZSimpleStateCallback when none is set. The caller's listener is bound on every call,
        // whether the connection is new or not.
        synchronized (managers) {
            DZQuotationManager conn = managers.get(url);
            if (conn == null) {
                DZStateCallback defaultCallback = stateCallback;
                if (defaultCallback == null) {
                    defaultCallback = new DZSimpleStateCallback();
                }
                conn = new DZQuotationManagerFactory().createQuotationManager(
                        options == null ? DZNetWorkOptions.DEFAULT_OPTIONS : options);

                if (globalListener != null) {
                    conn.bindListener(globalListener);
                }
                conn.connect(url, defaultCallback);
                conn.bindGlobalListener(globalListener);
                // Stored only after connect has been started, still inside the lock.
                managers.put(url, conn);
            }
            conn.bindListener(listener);
        }
    }

    @Override
    public void disconnect(String url) {
        synchronized (managers) {
            DZQuotationManager manager = managers.get(url);
            if (manager != null) {
                // The entry is dropped after disconnecting, so the next bindListener or send for
                // this URL builds a fresh connection.
                manager.disconnect();
                managers.remove(url);
            }
        }
    }

    @Override
    public void disconnectAll() {
        synchronized (managers) {
            Set<String> keys = managers.keySet();
            // Listeners are unbound before each disconnect. The map is cleared only after the
            // loop, because removing entries while iterating its key set would throw.
            for (String key : keys) {
                DZQuotationManager value = managers.get(key);
                if (value != null) {
                    value.unbindAllListeners();
                    value.disconnect();
                    if (DZUtils.isDebug()) {
                        Log.e("行情库", "数据>连接实例 url=" + key + ", obj=" + value);
                    }
                }
            }
            managers.clear();
        }
    }

    @Override
    public DZQuotationManager getQuotationManager(String url) {
        synchronized (managers) {
            return managers.get(url);
        }
    }

    @Override
    public boolean isConnected(String url) {
        synchronized (managers) {
            DZQuotationManager manager = managers.get(url);
            if (manager == null) {
                return false;
            }
            return manager.isConnected();
        }
    }

    @Override
    public boolean isConnecting(String url) {
        synchronized (managers) {
            DZQuotationManager manager = managers.get(url);
            if (manager == null) {
                return false;
            }
            return manager.isConnecting();
        }
    }

    @Override
    public void logExistedConnection(String tag, String method) {
        synchronized (managers) {
            for (String key : managers.keySet()) {
                DZQuotationManager value = managers.get(key);
                if (value != null) {
                    if (DZUtils.isDebug()) {
                        Log.e(tag, method + " url=" + key + ", obj=" + value);
                    }
                }
            }
        }
    }

    @Override
    public boolean removeQuotationManager(String url) {
        synchronized (managers) {
            // Drops the entry without disconnecting it, and returns true only if an entry existed.
            return managers.remove(url) != null;
        }
    }

    @Override
    public void send(DZRequest request, DZResponseListener listener) {
        String url = request.getTargetUrl();
        boolean pass = true;
        final String socketUrl = request.getTargetUrl();
        // 无主机的地址视为空地址
        if (TextUtils.isEmpty(socketUrl)
                || socketUrl.startsWith("ws:///socket") || socketUrl.startsWith("wss:///socket")) {
            // A rejected request never opens a connection. The listener, if there is one, gets a
            // DZResultResp with code 202204 that carries the request's reqid, and the method
            // returns.
            pass = false;
            if (listener != null) {
                DZResultResp response = new DZResultResp(202204, "url is empty!");
                response.reqid = request.reqid;
                listener.onDataReceived(response);
            }
        }

        if (!pass) {
            return;
        }

        // For a new URL, the request is held by SendOnOpenCallback and sent once the socket opens.
        // For an existing URL it is handed to the manager at once, whatever that connection's
        // state.
        synchronized (managers) {
            DZQuotationManager conn = managers.get(url);
            if (conn == null) {
                conn = new DZQuotationManagerFactory().createQuotationManager(
                        options == null ? DZNetWorkOptions.DEFAULT_OPTIONS : options);
                conn.connect(url, new SendOnOpenCallback(this, conn, request, listener));
                conn.bindGlobalListener(globalListener);
                managers.put(url, conn);
            } else {
                conn.bindGlobalListener(globalListener);
                conn.send(request, listener);
            }
        }
    }

    @Override
    public void setNetworkOptions(DZNetWorkOptions options) {
        // Applies only to connections created after this call.
        this.options = options;
    }

    @Override
    public void setStateCallback(DZStateCallback stateCallback) {
        // Connections made by bindListener take the callback when they are created. Connections
        // opened by send read it through SendOnOpenCallback at each event, so a later change
        // reaches those.
        this.stateCallback = stateCallback;
    }

    @Override
    public void unbindAllListener(String url) {
        synchronized (managers) {
            DZQuotationManager conn = managers.get(url);
            if (conn != null) {
                // Clears the listeners but keeps the connection open and in the map.
                conn.unbindAllListeners();
            }
        }
    }

    @Override
    public void unbindAllListeners() {
        synchronized (managers) {
            Set<String> keys = managers.keySet();
            for (String key : keys) {
                DZQuotationManager value = managers.get(key);
                if (value != null) {
                    value.unbindAllListeners();
                }
            }
        }
    }

    @Override
    public void unbindListener(String url, DZResponseListener listener) {
        synchronized (managers) {
            DZQuotationManager conn = managers.get(url);
            if (conn != null) {
                conn.unbindListener(listener);
            }
        }
    }
}
