/*
 * Contract for a connection object. It covers connecting to an address with options and a state
 * callback, reconnecting, sending text and registering data receivers, and it receives open, error
 * and close events.
 */
package dz.app.quote.network;

public interface DZNetWork {
    public void execute(Runnable r);

    void connect(String address, DZNetWorkOptions netWorkOptions, DZStateCallback stateCallback);

    void reconnect();

    void disconnect();

    void disconnectWithoutRetry();

    boolean send(String message);

    void reset();

    void addObserver(IDataReceiver dataReceiver);

    boolean isConnecting();

    boolean isConnected();

    public void onOpen();

    public void onError(Exception e);

    public void onClose(int code, String reason);

    boolean isDisconnectWithoutRetry();
}
