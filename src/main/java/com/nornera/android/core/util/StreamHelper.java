package com.nornera.android.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamHelper
{

    /**
     * 4 KiB chunk size for copyStream.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    private StreamHelper()
    {
    }

    /**
     * Returns the string version of the receiver.
     *
     * @param inputStream stream
     * @return string from stream
     * @throws IOException an IOException
     */
    public static String toString(final InputStream inputStream) throws IOException
    {
        // Decoded with the platform default charset.
        return inputStream == null ? null : new String(StreamHelper.toByteArray(inputStream));
    }

    /**
     * Stores the given InputStream to the given OutputStream. Closes
     * the input stream before returning.
     *
     * @param in  the input stream
     * @param out the OutputStream
     * @return the number of bytes transferred, or -1 if it does not fit in an int
     * @throws IOException an IOException
     */
    public static int copy(final InputStream in, final OutputStream out) throws IOException
    {
        final long count = copyStream(in, out);
        // A count that does not fit in an int is reported as -1, although all bytes were copied.
        if (count > Integer.MAX_VALUE)
        {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies the stream in chunks of DEFAULT_BUFFER_SIZE bytes.
     *
     * @param in  the input stream
     * @param out the OutputStream
     * @return the number of bytes transferred
     * @throws IOException an IOException
     */
    private static long copyStream(final InputStream in, final OutputStream out) throws IOException
    {
        try
        {
            final byte[] buffer = new byte[StreamHelper.DEFAULT_BUFFER_SIZE];
            long count = 0;
            int n;
            while (-1 != (n = in.read(buffer)))
            {
                out.write(buffer, 0, n);
                count += n;
            }
            return count;
        }
        finally
        {
            // Only the input is closed; the caller still owns the output.
            StreamHelper.close(in);
        }
    }

    /**
     * Closes the given Closeable, ignoring any IOException
     */
    public static void close(final Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (final IOException ignored)
            {
            }
        }
    }

    /**
     * Creates a Stream from a byte[].
     *
     * @param bytes Raw data
     * @return Stream built with raw data
     */
    public static InputStream fromBytes(final byte[] bytes)
    {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Returns the byte[] version of the receiver. It will close both streams.
     *
     * @param in stream
     * @return byte[] from stream
     * @throws IOException an IOException
     */
    public static byte[] toByteArray(final InputStream in) throws IOException
    {
        ByteArrayOutputStream out = null;
        try
        {
            out = new ByteArrayOutputStream();
            final int size = 1024;
            final byte[] buf = new byte[size];
            int i = 0;
            while ((i = in.read(buf, 0, buf.length)) != -1)
            {
                out.write(buf, 0, i);
            }
            out.flush();
            return out.toByteArray();
        }
        finally
        {
            StreamHelper.close(out);
            // Both streams are closed even on failure, so the caller must not reuse the input.
            StreamHelper.close(in);
        }
    }

}
