/*
 * Base DZWebSocketCallback that supplies default handlers: closes and errors are logged, while
 * open and raw text are ignored, so subclasses override only what they need.
 */
package dz.app.quote.network;

import android.util.Log;

public abstract class DZWebSocketAdapter implements DZWebSocketCallback {
    @Override
    public void onRawTextMessage(byte[] binary) {

    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onBinaryMessage(byte[] binary) {
        try {
            // The bytes are decoded with the platform's default charset.
            String message = new String(binary);
            new StringBuilder().append("onBinaryMessage() >>").append(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        Log.e("WebSocketAdapter", "onClose >>" + i + ", " + s + ", " + b);
    }

    @Override
    public void onMessage(String message) {
        new StringBuilder().append("onMessage() >>").append(message);
    }

    @Override
    public void onError(Exception e) {
        Log.e("WebSocketAdapter", "onError()", e);
    }
}
