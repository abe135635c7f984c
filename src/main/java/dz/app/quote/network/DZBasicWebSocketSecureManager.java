package dz.app.quote.network;

import android.text.TextUtils;
import android.util.Log;

import dz.app.quote.DZUtils;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class DZBasicWebSocketSecureManager implements DZWebSocketManager {

    public final String address;

    public DZWebSocketClient client;
    public final DZWebSocketCallback callback;
    /**
     * Set true by Connector.run and cleared in its finally block; also cleared when connect fails
     * before the thread starts.
     */
    public boolean connecting = false;
    public SSLContext sslContext;

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    public DZBasicWebSocketSecureManager(String address, SSLContext sslContext, DZWebSocketCallback callback) {
        this.address = address;
        this.callback = callback;
        // A null or empty address fails here, before any SSL setup.
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("address is null");
        }

        if (!TextUtils.isEmpty(address) && address.startsWith("wss://")) {
            try {
                if (sslContext == null) {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, createTrustManagers(), new SecureRandom());
                } else {
                    if (DZUtils.isDebug())
                        new StringBuilder().append("使用外部SSLContext实例：").append(sslContext);
                }
                // If TLS setup throws, the catch below sets sslContext to null and construction
                // still completes.
                this.sslContext = sslContext;
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
                this.sslContext = null;
            }
        } else {
            this.sslContext = null;
        }
    }

    public final TrustManager[] createTrustManagers() throws NoSuchAlgorithmException, KeyStoreException {
        // platform default trust managers, which validate the server certificate chain
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    @Override
    public void connect(int reserved) {
        // A client that is open or still connecting is kept, so repeated calls while it is open do
        // nothing.
        if (client == null || client.isClosed() || client.isClosing()) {
            try {
                URI uri = URI.create(address);

                client = new DZWebSocketClient(uri);
                client.callback = callback;
                // The socket factory has to be set before the connect that Connector starts.
                if (sslContext != null) {
                    client.setSocketFactory(sslContext.getSocketFactory());
                }
                // Connecting happens off the caller's thread; connect returns at once, and success
                // is reported later through the callback's onOpen.
                Connector connector = new Connector();
                connector.start();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
                connecting = false;
                Log.e("BasicWebSocketSecure", "WebSocket连接异常", e);
            }
        }
    }

    public class Connector extends Thread {

        @Override
        public void run() {
            try {
                connecting = true;
                // Blocks this thread for up to 6000 ms; a timeout returns false without throwing,
                // so only exceptions reach callback.onError.
                client.connectBlocking(6000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            } finally {
                connecting = false;
            }
        }
    }

    @Override
    public void disconnect() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            Log.e("BasicWebSocketSecure", "disconnect exception!", e);
        } finally {
            // client is cleared even when close throws, so the next connect always builds a new
            // client.
            client = null;
        }
    }

    @Override
    public boolean sendTextMessage(String message) {
        // Returns false when there is no client, when the client is not open, or when send throws.
        if (client != null && client.isOpen()) {
            try {
                client.send(message);
                return true;
            } catch (Exception e) {
                if (DZUtils.isDebug()) {
                    Log.e("BasicWebSocketSecure", "WebSocket发送失败", e);
                }
            }
        }
        return false;
    }
}
