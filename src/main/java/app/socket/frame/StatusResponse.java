/*
 * Response with a status code and message, which default to -1 and null when a constructor does
 * not set them.
 */
package app.socket.frame;

public class StatusResponse extends Response {
    public int code = -1;
    public String message = null;

    public StatusResponse() { }

    public StatusResponse(int code) {
        this.code = code;
    }

    public StatusResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
