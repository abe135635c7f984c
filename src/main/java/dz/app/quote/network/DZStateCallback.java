/*
 * Receives connection lifecycle events tagged with their address, along with incoming messages and
 * the results of sends.
 */
package dz.app.quote.network;

public interface DZStateCallback {
    void onOpen(String addressUrl);

    void onClose(String addressUrl, int code, String reason);

    void onError(String addressUrl, Exception e);

    void onMessageReceived(String message);

    void onMessageSent(String addressUrl, boolean success);
}
