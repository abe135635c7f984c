/*
 * Response holding raw bytes that stay null unless they are supplied.
 */
package app.socket.frame;

public class RawDataResponse extends Response {
    public byte[] data = null;
    public RawDataResponse() { }
    public RawDataResponse(byte[] data) {
        super();
        this.data = data;
    }
}
