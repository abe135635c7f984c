/*
 * Runs one socket connection for quotation requests. send writes a request, registers its listener
 * and arms a read timeout on a main-thread Handler. onDataReceived parses each reply into a
 * DZResponse and hands it to matching listeners and then the global listener.
 * StateCallbackDispatcher receives connection events, turns closes and errors into result
 * responses for the same listeners, and forwards every event to the delegate given to connect. The
 * timeout flags are shared by send, onDataReceived, onTimeout and the dispatcher: a message or an
 * open clears them, and a timeout disconnects so the next close reports one timeout result.
 */
package app.quote.handler.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import dz.app.quote.DZCancelableResponseListener;
import dz.app.quote.DZRequest;
import dz.app.quote.DZResponse;
import dz.app.quote.DZResponseListener;
import dz.app.quote.DZStateResponseListener;
import dz.app.quote.DZUnknownResp;
import dz.app.quote.DZUtils;
import dz.app.quote.model.DZResultResp;
import dz.app.quote.model.DZSubscribePushResp;
import dz.app.quote.network.DZNetWork;
import dz.app.quote.network.DZNetWorkFactory;
import dz.app.quote.network.DZNetWorkOptions;
import dz.app.quote.network.DZQuotationManager;
import dz.app.quote.network.DZStateCallback;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketQuotationManager implements DZQuotationManager {

    /**
     * Copy-on-write, so the dispatch loops can run while other calls add or remove listeners;
     * matching is by reference, see findListener.
     */
    public final CopyOnWriteArrayList<DZResponseListener> listeners = new CopyOnWriteArrayList<>();
    public final DZNetWork netWork;
    public DZResponseListener globalListener;
    public final DZNetWorkOptions options;
    /**
     * timeoutScheduled turns true once onTimeout acts, and timeoutReported turns true once the
     * resulting close has produced the timeout response. Any received message or an open resets
     * both.
     */
    public boolean timeoutReported;
    public boolean timeoutScheduled;
    /**
     * Bound to the main looper, so the read-timeout task runs on the main thread;
     * removeCallbacksAndMessages(null) cancels every pending timeout at once.
     */
    public final Handler handler;
    public final StateCallbackDispatcher stateDispatcher = new StateCallbackDispatcher();
    /**
     * One shared Runnable, posted again on each successful send.
     */
    public final Runnable timeoutTask = this::onTimeout;

    public SocketQuotationManager(DZNetWorkOptions options) {
        // The network comes from the overridable factory method, and this manager registers itself
        // as its observer; null options fall back to the defaults.
        netWork = createNetWorkFactory().createNetWork();
        netWork.addObserver(this);
        this.options = options == null ? DZNetWorkOptions.DEFAULT_OPTIONS : options;
        handler = new Handler(Looper.getMainLooper());
        timeoutScheduled = false;
    }

    @Override
    public void bindGlobalListener(DZResponseListener listener) {
        this.globalListener = listener;
    }

    @Override
    public void bindListener(DZResponseListener listener) {
        if (null == findListener(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void connect(String url, DZStateCallback stateCallback) {
        if (DZUtils.isDebug()) {
            new StringBuilder().append("连接服务器:").append(url);
        }
        // Each connect replaces the delegate, and events reach it only through stateDispatcher.
        stateDispatcher.delegate = stateCallback;
        netWork.connect(url, options, stateDispatcher);
    }

    @Override
    public DZNetWorkFactory createNetWorkFactory() {
        return new SocketNetWorkFactory();
    }

    @Override
    public void disconnect() {
        listeners.clear();
        // Listeners are cleared first, so responses from the close this triggers reach only the
        // global listener. The without-retry flag also stops send from reconnecting on its own.
        netWork.disconnectWithoutRetry();
    }

    @Override
    public void onDataReceived(String data) {
        try {
            if (DZUtils.isDebug()) {
                if (data.contains("quote_push_id") || data.contains("\"sf\":101,") || data.contains("\"sf\":103,") || data.contains("\"sf\":102,")) {
                    if (DZUtils.isPushDebug()) {
                        new StringBuilder().append("数据回包（推送）：").append(data);
                    }
                } else {
                    new StringBuilder().append("数据回包：").append(data);
                }
            }

            // An exception thrown by the delegate is only logged, so it cannot stop parsing.
            try {
                if (stateDispatcher.delegate != null) {
                    stateDispatcher.delegate.onMessageReceived(data);
                }
            } catch (Exception e) {
                Log.e("行情库", "onMessageReceived()回调抛出异常：" + e);
            }

            // Any message, push or reply, counts as activity: it cancels the pending read timeout
            // and clears both flags.
            timeoutScheduled = false;
            timeoutReported = false;
            handler.removeCallbacksAndMessages(null);
            DZResponse response = parseResponse(data);
            dispatchResponse(response);

        } catch (JSONException e) {
            // The text was not valid JSON. Listeners get code 202105 with a request id that
            // buildErrorResponse scrapes from the raw text.
            dispatchResponse(buildErrorResponse(data, 202105, e.toString()));
            Log.e("行情库", "JSONException：" + e);
        } catch (Exception e) {
            // Other failures map to 202101, for example a class named in req_id that is not a
            // DZResponse, which causes a ClassCastException.
            dispatchResponse(buildErrorResponse(data, 202101, e.toString()));
            Log.e("行情库", "Other Exception：" + e);
        } finally {
            // Runs on success and on failure alike, so without keep-alive every message ends the
            // connection and clears the listeners.
            if (!options.isKeepAlive()) {
                disconnect();
            }
        }
    }

    @Override
    public boolean send(DZRequest request, DZResponseListener listener) {
        // The listener is registered before sending, so a fast reply can already be routed to it.
        // A null listener is added as well, and dispatchResponse later removes such entries.
        if (null == findListener(listener)) {
            listeners.add(listener);
        }
        String data = request.toSendData();
        boolean result = netWork.send(data);

        try {
            stateDispatcher.onMessageSent(data, result);
        } catch (Exception e) {
            Log.e("行情库", "onMessageSent()回调抛出异常：" + e);
        }

        // On failure, a once-only cancelable listener is unbound first, yet it still receives the
        // failure response because it is passed in directly.
        if (!result) {
            if (listener != null) {
                if (listener instanceof DZCancelableResponseListener && ((DZCancelableResponseListener) listener).isUsingOnce()) {
                    DZResponseListener result2 = findListener(listener);
                    if (result2 != null) {
                        listeners.remove(result2);
                    }
                }
                notifySendFailure(request, data, listener);
            }
            // Reconnects only when the link was not closed on purpose and no connection is up or
            // in progress.
            if (!netWork.isDisconnectWithoutRetry() && !netWork.isConnected() && !netWork.isConnecting()) {
                Log.e("行情库", "reconnect because of connection lost.");
                netWork.reconnect();
            }
        } else {
            // Arms the read timeout in milliseconds: with 5000, no message within 5 s runs
            // onTimeout, which disconnects.
            handler.postDelayed(timeoutTask, options.getReadTimeOut());
        }

        if (DZUtils.isDebug()) {
            new StringBuilder().append("url=").append(request.getTargetUrl());
            new StringBuilder().append(result ? "数据发送成功：" : "数据发送失败：").append(data);
        }

        return result;
    }

    @Override
    public void unbindAllListeners() {
        listeners.clear();
    }

    @Override
    public void unbindListener(DZResponseListener listener) {
        DZResponseListener result = findListener(listener);
        if (result != null) {
            listeners.remove(result);
        }
    }

    /**
     * Builds the failure response in the type the caller expects. It creates the request's
     * response class by reflection, so a bare name such as QuoteResp becomes
     * dz.app.quote.model.QuoteResp, and copies code 202107 and the message into it. If that fails,
     * the fallback is a DZUnknownResp when the data holds ReqID, or else the plain DZResultResp.
     * Every path delivers the response through netWork.execute.
     */
    public final void notifySendFailure(DZRequest request, String data, DZResponseListener listener) {
        DZResultResp resp = new DZResultResp(202107, "Send return false. Connection maybe lost or connecting.");
        resp.setUserReqId(request.getReqIdByServer());
        String respClassName = request.getRespClassName();
        DZResponse response = null;
        String clazz = respClassName;

        try {
            if (!clazz.contains(".")) {
                clazz = "dz.app.quote.model." + clazz;
            }
            Class<?> cls = Class.forName(clazz);
            Object obj = cls.newInstance();
            if (obj instanceof DZResponse) {
                response = (DZResponse) obj;
            }
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Log.e("行情库", "映射" + respClassName + "失败，原因是：" + e);
        }

        if (response != null) {
            response.code = resp.code;
            response.message = resp.message;
            response.setUserReqId(request.getReqIdByServer());
            DZResponse finalResponse = response;
            netWork.execute(() -> listener.onDataReceived(finalResponse));
        } else {
            if (data.contains("ReqID")) {
                String reqId = request.getUserReqId();
                try {
                    JSONObject obj = new JSONObject(data);
                    // optInt gives 0 when ReqID is missing or not a number; if the data is not
                    // JSON, the request's user req id is kept.
                    reqId = String.valueOf(obj.optInt("ReqID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DZUnknownResp resp2 = new DZUnknownResp();
                resp2.setUserReqId(reqId);

                netWork.execute(() -> listener.onDataReceived(resp2));
            } else {
                netWork.execute(() -> listener.onDataReceived(resp));
            }
        }
    }

    /**
     * Compares by reference rather than equals, so distinct but equal listeners are both kept;
     * null never matches.
     */
    public final DZResponseListener findListener(DZResponseListener listener) {
        DZResponseListener result = null;
        for (DZResponseListener callback : listeners) {
            if (callback != null && listener == callback) {
                result = callback;
                break;
            }
        }
        return result;
    }

    /**
     * Scrapes a request id from raw text that may not parse as JSON. For {"req_id":"12#Foo"}, the
     * text between "req_id" and the first # is :"12, and removing colons, spaces and quotes leaves
     * 12. For {"ReqID": 7,"x":1}, the text up to the next comma gives 7. If the needed # or comma
     * is not found after the key, substring throws, the exception is printed and the id stays
     * null.
     */
    public final DZResultResp buildErrorResponse(String data, int errorCode, String message) {
        DZResultResp resp = new DZResultResp(errorCode, message);

        String reqId = null;
        try {
            if (data.contains("\"req_id\"")) {
                int start = data.indexOf("\"req_id\"") + "\"req_id\"".length();
                int end = data.indexOf("#");
                reqId = data.substring(start, end).replace(":", "").replace(" ", "").replace("\"", "");
            } else if (data.contains("\"ReqID\"")) {
                int start = data.indexOf("\"ReqID\"") + "\"ReqID\"".length();
                data = data.substring(start);
                int end = data.indexOf(',');
                reqId = data.substring(0, end).replace(":", "").replace(" ", "").replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resp.setUserReqId(reqId);
        return resp;
    }

    /**
     * Delivers one response to every listener in turn. A cancelable listener with a non-empty req
     * id gets only responses whose user req id equals it, or every response when its id is "*".
     * Once-only listeners that return true, and null entries, are gathered during the loop and
     * removed after it. The global listener gets the response last, whether or not any listener
     * matched.
     */
    public final void dispatchResponse(DZResponse response) {
        ArrayList<DZResponseListener> matched = new ArrayList<>(listeners.size());

        for (DZResponseListener callback : listeners) {
            if (callback != null) {
                boolean skip = false;
                if (callback instanceof DZCancelableResponseListener) {
                    String srcReqId = response.getUserReqId();
                    String descReqId = ((DZCancelableResponseListener) callback).getReqId();
                    if (!TextUtils.isEmpty(descReqId)) {
                        if (!TextUtils.equals(srcReqId, descReqId) && !"*".equals(descReqId)) {
                            skip = true;
                        }
                    }
                }
                if (!skip) {
                    boolean dataConsumed = callback.onDataReceived(response);
                    if (dataConsumed
                            && callback instanceof DZCancelableResponseListener
                            && ((DZCancelableResponseListener) callback).isUsingOnce()) {
                        matched.add(callback);
                    }
                }
            } else {
                matched.add(null);
            }
        }

        listeners.removeAll(matched);

        if (globalListener != null) {
            globalListener.onDataReceived(response);
        }
    }

    /**
     * Chooses the response type from the JSON. An sf of 101, 102 or 103 gives a push response.
     * Otherwise, with both req_id and sf present, the part after the last # names the class, so
     * "5#QuoteResp" loads dz.app.quote.model.QuoteResp, and a req_id with no # gives a
     * DZResultResp. Anything else becomes a DZUnknownResp. A parsed code of 202100 is reported as
     * 0, and an empty message becomes "success". Reflection failures return codes 202102 to
     * 202104, while a JSONException goes up to the caller.
     */
    public final DZResponse parseResponse(String data) throws JSONException {
        DZResponse response;
        JSONObject obj = new JSONObject(data);
        String reqId = obj.optString("req_id");
        String sf = obj.optString("sf");

        try {
            int code = DZUtils.toInt(sf);
            if (101 == code || 102 == code || 103 == code) {
                response = new DZSubscribePushResp();
            } else if (!TextUtils.isEmpty(reqId) && !TextUtils.isEmpty(sf)) {
                String[] reqArr = reqId.split("\\#");
                if (reqArr.length > 1) {
                    String className = reqArr[reqArr.length - 1];
                    if (!className.contains(".")) {
                        className = "dz.app.quote.model." + className;
                    }
                    Class<?> cls = Class.forName(className);
                    response = (DZResponse) cls.newInstance();
                } else {
                    response = new DZResultResp();
                }
            } else {
                response = new DZUnknownResp(obj);
            }

            response.parse(obj);
            if (response.code == 202100) {
                response.code = 0;
            }
            if (TextUtils.isEmpty(response.message)) {
                response.message = "success";
            }
            return response;
        } catch (InstantiationException e) {
            return buildErrorResponse(data, 202102, e.toString());
        } catch (IllegalAccessException e) {
            return buildErrorResponse(data, 202103, e.toString());
        } catch (ClassNotFoundException e) {
            return buildErrorResponse(data, 202104, e.toString());
        }
    }

    @Override
    public void reconnect() {
        netWork.reconnect();
    }

    @Override
    public void reset() {
        netWork.reset();
    }

    /**
     * stateType picks the callback: 0 is open, 1 is close and 2 is error, and any other value
     * notifies no one. Only listeners that are also DZStateResponseListener are told.
     */
    public final void notifyState(String url, int code, String reason, Exception e, int stateType) {
        for (DZResponseListener l : listeners) {
            if (l instanceof DZStateResponseListener) {
                DZStateCallback callback = (DZStateResponseListener) l;
                switch (stateType) {
                    case 0:
                        callback.onOpen(url);
                        break;
                    case 1:
                        callback.onClose(url, code, reason);
                        break;
                    case 2:
                        callback.onError(url, e);
                        break;
                }
            }
        }
    }

    /**
     * Runs on the main thread from the Handler. The flag lets only the first expiry act until a
     * message or an open clears it, and the disconnect itself runs on a new thread, off the main
     * thread.
     */
    public final void onTimeout() {
        if (timeoutScheduled) {
            return;
        }
        timeoutScheduled = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                netWork.disconnect();
            }
        };
        thread.start();
    }

    @Override
    public boolean isConnected() {
        return netWork.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return netWork.isConnecting();
    }

    /**
     * Supplies the SocketNetWork that the constructor uses.
     */
    public static final class SocketNetWorkFactory implements DZNetWorkFactory {
        @Override
        public DZNetWork createNetWork() {
            return new SocketNetWork();
        }
    }

    /**
     * Sits between the network and the delegate given to connect, so the manager's own listeners
     * get closes and errors as responses before the delegate hears of them.
     */
    public class StateCallbackDispatcher implements DZStateCallback {

        public DZStateCallback delegate = null;

        @Override
        public void onClose(String url, int code, String reason) {
            notifyState(url, code, reason, null, 1);
            // While a timeout is active, the first close reports code 202109 "timeout". Any later
            // close, or a close with no timeout, carries the socket's own code and reason.
            DZResultResp response = null;

            // 读超时断开时只回一次超时结果
            if (timeoutScheduled) {
                if (!timeoutReported) {
                    response = new DZResultResp(202109, "timeout");
                    timeoutReported = true;
                }
            } else {
                response = new DZResultResp(code, reason);
            }

            if (response == null) {
                response = new DZResultResp(code, reason);
            }
            dispatchResponse(response);

            if (delegate != null) {
                delegate.onClose(url, code, reason);
            }
        }

        @Override
        public void onError(String url, Exception e) {
            notifyState(url, 202108, "", e, 2);
            // Listeners get errors as code 202108 with the exception text.
            DZResultResp response = new DZResultResp(202108, e.toString());
            dispatchResponse(response);

            if (delegate != null) {
                delegate.onError(url, e);
            }
        }

        @Override
        public void onMessageReceived(String message) {
            if (delegate != null) {
                delegate.onMessageReceived(message);
            }
        }

        @Override
        public void onMessageSent(String data, boolean result) {
            if (delegate != null) {
                delegate.onMessageSent(data, result);
            }
        }

        @Override
        public void onOpen(String url) {
            // 复位超时状态
            timeoutScheduled = false;
            timeoutReported = false;
            handler.removeCallbacksAndMessages(null);
            // Every cancelable listener is dropped when the connection opens, so listeners bound
            // before a reconnect get no further replies; state listeners are told of the open
            // inside this loop.
            ArrayList<DZResponseListener> cancels = new ArrayList<>();
            for (DZResponseListener l : listeners) {
                if (l instanceof DZCancelableResponseListener) {
                    cancels.add(l);
                }
                if (l instanceof DZStateResponseListener) {
                    ((DZStateResponseListener) l).onOpen(url);
                }
            }

            if (!cancels.isEmpty()) {
                listeners.removeAll(cancels);
            }

            // 通知连接成功
            notifyState(url, 0, "", null, 0);
            if (delegate != null) {
                delegate.onOpen(url);
            }
        }
    }
}
