/*
 * Checked exception for protocol violations, carrying only a message.
 */
package app.socket.frame;

public class ProtocolException extends Exception {
    public ProtocolException(String msg) {
        super(msg);
    }
}
