/*
 * Wraps a secure WebSocket manager behind the DZNetWork interface. Connecting stores the address,
 * options and state callback, builds one manager under the shared lock, and starts a connection
 * only when the manager is neither connected nor connecting. The nested CallbackHandler receives
 * the manager's events: open and error go to the state callback, while text, raw text and
 * UTF-8-decoded binary messages go to the registered receiver on a thread pool. A close is
 * reported and, unless retry is blocked or turned off, schedules a delayed reconnect on the main
 * thread; a failed send also starts a reconnect.
 */
package app.quote.handler.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import dz.app.quote.network.DZBasicWebSocketSecureManager;
import dz.app.quote.network.DZNetWork;
import dz.app.quote.network.DZNetWorkOptions;
import dz.app.quote.network.DZStateCallback;
import dz.app.quote.network.DZWebSocketCallback;
import dz.app.quote.network.DZWebSocketManager;
import dz.app.quote.network.IDataReceiver;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SocketNetWork implements DZNetWork {

    /**
     * Retry tasks are posted here on the main looper, and both disconnect methods drop them all
     * with removeCallbacksAndMessages(null).
     */
    public final Handler  handler  = new Handler(Looper.getMainLooper());
    /**
     * Runs message delivery and caller runnables, so receivers run on pool threads rather than on
     * the thread that reported the message.
     */
    public final Executor executor = Executors.newCachedThreadPool();

    public final CallbackHandler socketCallback = new CallbackHandler(this);
    /**
     * Guards socketManager and manualDisconnect; doConnect re-enters it from send, which works
     * because Java monitors are reentrant.
     */
    public final Object lock = new Object();

    public IDataReceiver dataReceiver;
    public DZStateCallback callback;
    public DZWebSocketManager socketManager = null;
    public String address;
    public DZNetWorkOptions options;
    /**
     * True only after disconnectWithoutRetry; it stops onClose from scheduling a retry and stops
     * send from reconnecting, and disconnect, reconnect and reset clear it.
     */
    public boolean manualDisconnect = false;

    /**
     * The fields are stored before validation, so an empty or null address still replaces them;
     * the error then goes to the callback and no manager is touched.
     */
    public final void doConnect(String address, DZNetWorkOptions options, DZStateCallback callback) {
        log("connect() ");
        this.address = address;
        this.options = options;
        this.callback = callback;
        if (TextUtils.isEmpty(this.address)) {
            if (callback != null) {
                callback.onError(this.address, new NullPointerException("address is null!"));
            }
            return;
        }
        synchronized (lock) {
            // The manager is created once and reused; a connection is only started when idle.
            if (socketManager == null) {
                // The SSL context is looked up per address from the options, or is null when no
                // options were given.
                socketManager = new DZBasicWebSocketSecureManager(address, options != null ? options.getSSLContext(address) : null, socketCallback);
            }
            if (!socketManager.isConnected() && !socketManager.isConnecting()) {
                // DEFAULT_OPTIONS stands in only for the payload length; elsewhere null options
                // mean auto-reconnect after 3000 ms.
                DZNetWorkOptions useOptions = options == null ? DZNetWorkOptions.DEFAULT_OPTIONS : options;
                socketManager.connect(useOptions.getPayloadLength());
            }
        }
    }

    private void deliverData(final String data) {
        dataReceiver.onDataReceived(data);
    }

    /**
     * A message is dropped if no receiver is registered at dispatch time.
     */
    public final void dispatchMessage(final String data) {
        if (dataReceiver != null) {
            executor.execute(() -> deliverData(data));
        }
    }

    @Override
    public void addObserver(IDataReceiver dataReceiver) {
        this.dataReceiver = dataReceiver;
    }

    @Override
    public void connect(String address, DZNetWorkOptions options, DZStateCallback callback) {
        doConnect(address, options, callback);
    }

    @Override
    public void disconnect() {
        log("disconnect() ");
        synchronized (lock) {
            // Clearing the flag lets the following onClose schedule a retry if options allow it;
            // pending retries are removed first so only that new one runs.
            manualDisconnect = false;
            handler.removeCallbacksAndMessages(null);
            if (socketManager != null) {
                socketManager.disconnect();
            }
        }
    }

    @Override
    public void disconnectWithoutRetry() {
        log("disconnectWithoutRetry() ");
        synchronized (lock) {
            // The flag is set before disconnecting so the onClose that follows posts no retry.
            manualDisconnect = true;
            handler.removeCallbacksAndMessages(null);
            if (socketManager != null) {
                socketManager.disconnect();
            }
        }
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            return socketManager != null && socketManager.isConnected();
        }
    }

    @Override
    public boolean isConnecting() {
        synchronized (lock) {
            return socketManager != null && socketManager.isConnecting();
        }
    }

    @Override
    public boolean isDisconnectWithoutRetry() {
        synchronized (lock) {
            return manualDisconnect;
        }
    }

    @Override
    public void onClose(int statusCode, String reason) {
        log("onClose(" + statusCode + ", " + reason + ')');
        if (callback != null) {
            callback.onClose(address, statusCode, reason);
        }
        synchronized (lock) {
            // For example, with null options and no manual disconnect, retryConnect runs 3000 ms
            // after the close.
            if (!manualDisconnect && (options == null || options.isAutoReconnectEnable())) {
                handler.postDelayed(this::retryConnect, options != null ? options.getRetryConnectDelay() : 3000L);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        log("onError() " + ex.toString());
        if (callback != null) {
            callback.onError(address, ex);
        }
    }

    @Override
    public void onOpen() {
        log("onOpen() ");
        if (callback != null) {
            callback.onOpen(address);
        }
    }

    @Override
    public void reconnect() {
        log("reconnect() ");
        synchronized (lock) {
            manualDisconnect = false;
        }
        // The address is null only before the first connect, in which case nothing happens.
        if (address != null) {
            doConnect(address, options, callback);
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            manualDisconnect = false;
        }
    }

    @Override
    public boolean send(String data) {
        // The method returns false and starts a connection when no manager exists yet; after a
        // failed send it also reconnects, and doConnect does nothing if the manager is already
        // connecting.
        synchronized (lock) {
            if (socketManager == null) {
                if (!manualDisconnect) {
                    doConnect(address, options, callback);
                }
                return false;
            }
            boolean suc = socketManager.sendTextMessage(data);
            if (!suc && !manualDisconnect) {
                doConnect(address, options, callback);
            }

            return suc;
        }
    }

    private void retryConnect() {
        doConnect(address, options, callback);
    }

    // Log output is disabled; the message is built and discarded.
    private void log(String msg) {
        new StringBuilder().append('[').append(address).append("] ").append(msg);
    }

    /**
     * Its onError and onOpen repeat the owner's own handling instead of calling it, and onClose
     * ignores the remote flag.
     */
    public static class CallbackHandler implements DZWebSocketCallback {
        public final SocketNetWork owner;

        public CallbackHandler(SocketNetWork owner) {
            this.owner = owner;
        }

        @Override
        public void onBinaryMessage(byte[] bytes) {
            if (owner != null) {
                owner.dispatchMessage(new String(bytes, StandardCharsets.UTF_8));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (owner != null) {
                owner.onClose(code, reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            if (owner != null) {
                owner.log("onError() " + ex.toString());
                if (owner.callback != null) {
                    owner.callback.onError(owner.address, ex);
                }
            }
        }

        @Override
        public void onMessage(String message) {
            if (owner != null) {
                owner.dispatchMessage(message);
            }
        }

        @Override
        public void onOpen() {
            if (owner != null) {
                owner.log("onOpen() ");
                if (owner.callback != null) {
                    owner.callback.onOpen(owner.address);
                }
            }
        }

        @Override
        public void onRawTextMessage(byte[] bytes) {
            if (owner != null) {
                owner.dispatchMessage(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
