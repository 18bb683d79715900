/*
 * OutputStream wrapper that collects bytes in a 1024-byte buffer and passes them on to the wrapped
 * stream only when the buffer is full, on flush, or on close. flushBuffer writes the pending bytes
 * in one call and resets count. close flushes before closing the wrapped stream and then drops the
 * buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput extends OutputStream
{
    private OutputStream out;
    private byte[] buffer;
    private int count;

    public BufferedOutput(final OutputStream out, final byte unused)
    {
        this(out);
    }

    private BufferedOutput(final OutputStream out)
    {
        this.out = out;
        this.buffer = new byte[1024];
        this.count = 0;
    }

    public final synchronized void write(final int n) throws IOException
    {
        if (this.count >= this.buffer.length)
        {
            this.flushBuffer();
        }
        this.buffer[this.count++] = (byte)n;
    }

    public final synchronized void write(final byte[] array) throws IOException
    {
        this.write(array, 0, array.length);
    }

    public final synchronized void write(final byte[] array, int offset, int length) throws IOException
    {
        while (length > 0)
        {
            if (this.count >= this.buffer.length)
            {
                this.flushBuffer();
            }
            // Copies as much as fits; for example, 1500 bytes into an empty buffer copies 1024,
            // flushes on the next pass, then holds 476.
            final int min = Math.min(length, this.buffer.length - this.count);
            for (int i = 0; i < min; ++i)
            {
                this.buffer[this.count++] = array[offset++];
            }
            length -= min;
        }
    }

    public final synchronized void flush() throws IOException
    {
        this.flushBuffer();
        this.out.flush();
    }

    public final synchronized void close() throws IOException
    {
        this.flush();
        this.out.close();
        this.buffer = null;
    }

    private synchronized void flushBuffer() throws IOException
    {
        // An empty buffer causes no write call on the wrapped stream.
        if (this.count > 0)
        {
            this.out.write(this.buffer, 0, this.count);
            this.count = 0;
        }
    }
}
