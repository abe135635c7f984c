/*
 * Response holding a byte array that stays null unless it is supplied.
 */
package app.socket.frame;

public class ByteDataResponse extends Response {
    public byte[] data = null;
    public ByteDataResponse() { }
    public ByteDataResponse(byte[] data) {
        super();
        this.data = data;
    }
}
