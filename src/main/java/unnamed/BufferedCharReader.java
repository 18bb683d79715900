/*
 * A Reader that pulls characters from a source in blocks of 1024 and hands them out from its
 * buffer. available counts the unread buffered characters starting at position, and fillBuffer
 * replaces the block when they run out. Mark copies the unread part aside and reset puts it back
 * in front of the source's reset point. Once the source reports end of input, the source is not
 * read again until reset.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class BufferedCharReader extends Reader {
    private Reader source;
    private char[] buffer;
    private int available;
    private int position;
    private boolean endOfStream;
    // the buffered characters not yet read when mark was called
    private char[] marked;

    /**
     * The byte argument is ignored.
     */
    public BufferedCharReader(Reader p_source, byte p_unused) {
        this(p_source);
    }

    private BufferedCharReader(Reader p_source) {
        source = p_source;
        buffer = new char[1024];
        available = 0;
        position = 0;
        endOfStream = false;
    }

    public final synchronized int read() throws IOException {
        // A fill that yields zero characters makes this return -1, although end of input is not
        // latched.
        if (available > 0 || fillBuffer() > 0) {
            --available;
            return buffer[position++];
        }
        return -1;
    }

    public final synchronized int read(char[] p_dest) throws IOException {
        return read(p_dest, 0, p_dest.length);
    }

    public final synchronized int read(char[] p_dest, int p_off, int p_len) throws IOException {
        int total = 0;
        while (p_len > 0) {
            int count;
            // At end of input this returns what was copied so far, or -1 if nothing was copied.
            // For example, with 3 buffered and p_len 5, it copies 3, refills, then copies 2.
            if (available <= 0 && fillBuffer() <= 0) {
                if (total > 0) {
                    return total;
                }
                return -1;
            }
            count = Math.min(p_len, available);
            for (int i = 0; i < count; ++i) {
                p_dest[p_off++] = buffer[position++];
            }
            available -= count;
            total += count;
            p_len -= count;
        }
        return total;
    }

    public final synchronized long skip(long p_n) throws IOException {
        if (p_n < 0L) {
            throw new IllegalArgumentException();
        }
        // Buffered characters are dropped first, and only the rest is skipped in the source. With
        // 10 buffered and p_n 25, 10 come from the buffer and 15 from the source.
        int skipped = (int) Math.min(p_n, available);
        available -= skipped;
        position += skipped;
        if (p_n - skipped <= 0L) {
            return skipped;
        }
        return skipped + source.skip(p_n - skipped);
    }

    public final boolean ready() throws IOException {
        return source.ready();
    }

    public final boolean markSupported() {
        return source.markSupported();
    }

    public final synchronized void mark(int p_readAheadLimit) throws IOException {
        // The source may already have been read up to a whole buffer past what callers have seen,
        // so its limit is widened by the buffer length.
        source.mark(p_readAheadLimit + buffer.length);
        marked = new char[available];
        System.arraycopy(buffer, position, marked, 0, available);
    }

    public final synchronized void reset() throws IOException {
        source.reset();
        available = marked == null ? 0 : marked.length;
        position = 0;
        if (marked != null) {
            System.arraycopy(marked, 0, buffer, 0, available);
        }
        endOfStream = false;
    }

    public final synchronized void close() throws IOException {
        source.close();
        buffer = null;
        available = 0;
        position = 0;
        endOfStream = false;
    }

    private synchronized int fillBuffer() throws IOException {
        if (endOfStream) {
            return -1;
        }
        position = 0;
        available = 0;
        int count = source.read(buffer, 0, buffer.length);
        available = Math.max(count, 0);
        endOfStream = count < 0;
        return count;
    }
}
