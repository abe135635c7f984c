/*
 * Response that holds a byte array passed in at construction.
 */
package app.socket.frame;

public class BinaryResponse extends Response {
    public byte[] data;
    public BinaryResponse(byte[] data) {
        this.data = data;
    }
}
