/*
 * Event sink that DZWebSocketClient forwards to; that client calls onOpen, onMessage, onClose and
 * onError.
 */
package dz.app.quote.network;

public interface DZWebSocketCallback {

    /**
     * 原始字节消息
     */
    void onRawTextMessage(byte[] rawMessage);

    /**
     * 连接成功时
     */
    void onOpen();

    /**
     * 接收到二进制消息时
     */
    void onBinaryMessage(byte[] binaryPayload);

    /**
     * 关闭时
     */
    void onClose(int i, String s, boolean b);

    /**
     * 消息时
     */
    void onMessage(String message);

    /**
     * 异常时
     */
    void onError(Exception e);
}
