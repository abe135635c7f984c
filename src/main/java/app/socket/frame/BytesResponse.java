/*
 * Response that holds a byte array passed in at construction.
 */
package app.socket.frame;

public class BytesResponse extends Response {
    public byte[] data;

    public BytesResponse(byte[] data) {
        this.data = data;
    }
}
