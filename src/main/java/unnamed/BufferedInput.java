/*
 * InputStream wrapper that reads its source in 1024-byte chunks. pos is the next index in buffer
 * and count is the number of unread bytes from pos on. Every read drains the buffer first and
 * calls fill only when it is empty. fill latches eof once the source reports its end, so the
 * source is not read again until reset. mark copies the unread buffered bytes so that reset can
 * restore them together with the source's own position.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream
{
    private InputStream source;
    private byte[] buffer;
    private int count;
    private int pos;
    private boolean eof;
    // the buffered bytes not yet read when mark was called
    private byte[] marked;

    public BufferedInput(final InputStream inputStream, final byte unused)
    {
        this(inputStream);
    }

    private BufferedInput(final InputStream source)
    {
        this.source = source;
        this.buffer = new byte[1024];
        this.count = 0;
        this.pos = 0;
        this.eof = false;
    }

    public final synchronized int read() throws IOException
    {
        // The mask returns 0..255, so a stored byte of 0xFF is not confused with -1, the end
        // marker.
        if (this.count <= 0 && this.fill() <= 0) return -1;
        this.count--;
        return this.buffer[this.pos++] & 0xFF;
    }

    public final synchronized int read(final byte[] array) throws IOException
    {
        return this.read(array, 0, array.length);
    }

    public final synchronized int read(final byte[] array, int offset, int length) throws IOException
    {
        int total = 0;
        while (length > 0)
        {
            // Returns a short count once some bytes have been copied, and -1 only if the stream
            // ended before any were.
            if (this.count <= 0 && this.fill() <= 0)
            {
                if (total > 0) return total;
                return -1;
            }
            // Example: with 24 bytes left and 100 asked for, 24 are copied, fill reloads the
            // buffer, and the next pass copies 76.
            final int min = Math.min(length, this.count);
            for (int i = 0; i < min; ++i)
            {
                array[offset++] = this.buffer[this.pos++];
            }
            this.count -= min;
            total += min;
            length -= min;
        }
        return total;
    }

    public final synchronized long skip(long n) throws IOException
    {
        if (n < 0L) throw new IllegalArgumentException();
        // Buffered bytes are skipped first, and only the remainder is passed on to the source.
        final int skipped = (int)Math.min(n, this.count);
        this.count -= skipped;
        this.pos += skipped;
        return (n -= skipped) <= 0L ? skipped : (skipped + this.source.skip(n));
    }

    public final synchronized int available() throws IOException
    {
        return this.count + this.source.available();
    }

    public final boolean markSupported()
    {
        return this.source.markSupported();
    }

    public final synchronized void mark(final int readLimit)
    {
        // After the mark this stream may read up to one full buffer from the source beyond what
        // the caller consumes, so the limit is widened by buffer.length.
        this.source.mark(readLimit + this.buffer.length);
        this.marked = new byte[this.count];
        System.arraycopy(this.buffer, this.pos, this.marked, 0, this.count);
    }

    public final synchronized void reset() throws IOException
    {
        this.source.reset();
        // The saved bytes are put back at index 0; without an earlier mark the buffer is left
        // empty and the next read refills it from the reset source.
        this.count = this.marked == null ? 0 : this.marked.length;
        this.pos = 0;
        if (this.marked != null) System.arraycopy(this.marked, 0, this.buffer, 0, this.count);
        this.eof = false;
    }

    public final synchronized void close() throws IOException
    {
        this.source.close();
        this.buffer = null;
        this.count = 0;
        this.pos = 0;
        this.eof = false;
    }

    private synchronized int fill() throws IOException
    {
        if (this.eof) return -1;
        this.pos = 0;
        this.count = 0;
        final int read = this.source.read(this.buffer, 0, this.buffer.length);
        this.count = Math.max(read, 0);
        this.eof = (read < 0);
        return read;
    }
}
