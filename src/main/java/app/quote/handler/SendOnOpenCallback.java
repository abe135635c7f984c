/*
 * Acts as the state callback when the registry's send opens a new connection. It sends the waiting
 * request on the first onOpen and passes state events on to the registry's stateCallback, which it
 * reads again at each event. Message received and message sent events are passed on only when
 * DZUtils.getDebugName() equals one fixed name.
 */
package app.quote.handler;

import dz.app.quote.DZRequest;
import dz.app.quote.DZResponseListener;
import dz.app.quote.DZUtils;
import dz.app.quote.network.DZQuotationManager;
import dz.app.quote.network.DZSimpleStateCallback;

public class SendOnOpenCallback extends DZSimpleStateCallback {

    public final QuotationManagerRegistry handler;
    public final DZQuotationManager manager;
    public final DZRequest request;
    public final DZResponseListener listener;
    /**
     * Stays true until the first open, so later reopens of the same connection do not send the
     * request again.
     */
    public boolean opened = true;

    public SendOnOpenCallback(QuotationManagerRegistry handler, DZQuotationManager manager, DZRequest request, DZResponseListener listener) {
        this.handler = handler;
        this.manager = manager;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onClose(String url, int code, String reason) {
        super.onClose(url, code, reason);
        if (handler.stateCallback != null) {
            handler.stateCallback.onClose(url, code, reason);
        }
    }

    @Override
    public void onError(String url, Exception e) {
        super.onError(url, e);
        if (handler.stateCallback != null) {
            handler.stateCallback.onError(url, e);
        }
    }

    @Override
    public void onMessageReceived(String message) {
        super.onMessageReceived(message);
        if (handler.stateCallback != null && "devuser01".equals(DZUtils.getDebugName())) {
            handler.stateCallback.onMessageReceived(message);
        }
    }

    @Override
    public void onMessageSent(String data, boolean result) {
        super.onMessageSent(data, result);
        if (handler.stateCallback != null && "devuser01".equals(DZUtils.getDebugName())) {
            handler.stateCallback.onMessageSent(data, result);
        }
    }

    @Override
    public void onOpen(String url) {
        // 首次连接成功时发送请求
        if (opened) {
            opened = false;
            // The request goes out before the registry's callback hears of the open.
            manager.send(request, listener);
        }
        if (handler.stateCallback != null) {
            handler.stateCallback.onOpen(url);
        }
    }
}
