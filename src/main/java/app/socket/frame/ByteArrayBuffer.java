/*
 * Byte output stream whose only addition is a constructor that sets the initial size.
 */
package app.socket.frame;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuffer extends ByteArrayOutputStream {
    public ByteArrayBuffer(int size) {
        super(size);
    }
}
