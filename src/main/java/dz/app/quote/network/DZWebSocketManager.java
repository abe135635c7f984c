/*
 * Minimal contract for connecting, disconnecting, sending and checking state, implemented by
 * DZBasicWebSocketSecureManager.
 */
package dz.app.quote.network;

public interface DZWebSocketManager {

    void connect(int connectTimeout);

    void disconnect();

    boolean sendTextMessage(String message);

    boolean isConnected();

    boolean isConnecting();

}
