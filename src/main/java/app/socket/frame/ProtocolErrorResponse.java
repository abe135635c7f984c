/*
 * Response that marks a protocol error; it keeps no fields.
 */
package app.socket.frame;

public class ProtocolErrorResponse extends Response {
    public ProtocolErrorResponse(ProtocolException error) { }
}
