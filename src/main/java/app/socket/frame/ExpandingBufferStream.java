/*
 * Output stream backed by a direct ByteBuffer that grows when a write would pass its capacity.
 * Writes are synchronized and append at the buffer position; writeNewLine appends CR LF, and
 * writeString appends UTF-8 bytes.
 */
package app.socket.frame;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ExpandingBufferStream extends OutputStream {
    public final int initialSize;
    public final int sizeGrow;
    public ByteBuffer buffer;

    public ExpandingBufferStream(int size, int sizeGrow) {
        this.initialSize = size;
        this.sizeGrow = sizeGrow;
        buffer = ByteBuffer.allocateDirect(size);
        ((Buffer) buffer).clear();
    }

    /**
     * The new capacity is the next multiple of sizeGrow above m, so sizeGrow must be nonzero; with
     * sizeGrow 1024, m 1025 gives 2048 and m 2048 gives 3072. Clearing the old buffer copies its
     * whole capacity, and the old position is then restored.
     */
    public synchronized void ensureCapacity(int m) {
        if (m > buffer.capacity()) {
            ByteBuffer oldBuffer = buffer;
            int oldPosition = oldBuffer.position();
            buffer = ByteBuffer.allocateDirect(sizeGrow * (m / sizeGrow + 1));
            ((Buffer) oldBuffer).clear();
            ((Buffer) buffer).clear();
            buffer.put(oldBuffer);
            ((Buffer) buffer).position(oldPosition);
        }
    }

    @Override
    public synchronized void write(int b) {
        if (buffer.position() + 1 > buffer.capacity()) {
            ensureCapacity(buffer.capacity() + 1);
        }
        buffer.put((byte) b);
    }

    @Override
    public synchronized void write(byte[] src, int offset, int length) {
        if (buffer.position() + length > buffer.capacity()) {
            // Asking for capacity plus length is enough, because the position never exceeds the
            // capacity.
            ensureCapacity(buffer.capacity() + length);
        }
        buffer.put(src, offset, length);
    }

    @Override
    public synchronized void write(byte[] src) {
        write(src, 0, src.length);
    }

    public synchronized void writeString(String string) throws UnsupportedEncodingException {
        write(string.getBytes("UTF-8"));
    }

    public synchronized void writeNewLine() {
        write('\r');
        write('\n');
    }
}
