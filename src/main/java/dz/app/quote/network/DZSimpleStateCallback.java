/*
 * Implements every DZStateCallback method as a no-op, so a subclass overrides only the events it
 * needs.
 */
package dz.app.quote.network;

public class DZSimpleStateCallback implements DZStateCallback {
    @Override
    public void onOpen(String addressUrl) {

    }

    @Override
    public void onClose(String addressUrl, int code, String reason) {

    }

    @Override
    public void onError(String addressUrl, Exception e) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onMessageSent(String addressUrl, boolean isConnected) {

    }
}
