/*
 * Response that pairs an integer code with a message string.
 */
package app.socket.frame;

public class CodeMessageResponse extends Response {
    public int code;
    public String message;

    public CodeMessageResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
