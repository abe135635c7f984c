/*
 * Contract for the quote client. It connects to a push host, sends DZRequest objects with
 * per-request listeners, receives data through the inherited onDataReceived, and manages global
 * and per-request listeners; createNetWorkFactory supplies its connection layer.
 */
package dz.app.quote.network;

import dz.app.quote.DZRequest;
import dz.app.quote.DZResponseListener;

public interface DZQuotationManager extends IDataReceiver {
    ///绑定全局回调
    void bindGlobalListener(DZResponseListener listener);

    ///绑定回调
    void bindListener(DZResponseListener listener);

    void connect(String pushHost, DZStateCallback callback);

    boolean isConnected();

    boolean isConnecting();

    void reconnect();

    void disconnect();

    boolean send(DZRequest request, DZResponseListener listener);

    void reset();

    void unbindListener(DZResponseListener listener);

    void unbindAllListeners();

    DZNetWorkFactory createNetWorkFactory();
}
