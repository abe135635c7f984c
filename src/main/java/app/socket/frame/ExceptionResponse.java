/*
 * Response that wraps an exception so it can travel as a result.
 */
package app.socket.frame;

public class ExceptionResponse extends Response {
    public Exception exception;
    public ExceptionResponse(Exception exception) {
        super();
        this.exception = exception;
    }
}
