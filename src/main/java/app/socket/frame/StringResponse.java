/*
 * Response that carries a single text string.
 */
package app.socket.frame;

public class StringResponse extends Response {
    public String text;

    public StringResponse(String text) {
        this.text = text;
    }
}
