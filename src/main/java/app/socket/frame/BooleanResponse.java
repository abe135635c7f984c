/*
 * Response that carries a single boolean flag.
 */
package app.socket.frame;

public class BooleanResponse extends Response {
    public boolean flag;

    public BooleanResponse(boolean flag) {
        this.flag = flag;
    }
}
