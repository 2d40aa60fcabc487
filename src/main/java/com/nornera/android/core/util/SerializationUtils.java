/*
 * Turns Serializable objects into byte arrays and back with Java object streams, and reports
 * stream failures as InvalidMappingException. serialize writes into a growing in-memory buffer
 * through writeToStream. deserialize wraps the bytes in a stream for readFromStream. Both helpers
 * close the object stream in finally and ignore errors while closing.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class SerializationUtils
{

    private static final String TAG = Logger.makeTag(SerializationUtils.class);

    private SerializationUtils()
    {
    }

    private static void writeToStream(final Serializable obj, final OutputStream outputStream)
            throws InvalidMappingException
    {
        if (outputStream == null)
        {
            // A null stream here gives InvalidMappingException, while the read side rejects null
            // with IllegalArgumentException.
            throw new InvalidMappingException("The OutputStream must not be null");
        }
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(obj);
        }
        catch (final IOException ex)
        {
            // The message names the class of the object being written, so a
            // NotSerializableException deep in its fields still reports the top-level type, with
            // the original kept as the cause.
            throw new InvalidMappingException(obj.getClass().getSimpleName() + " serialization has failed", ex);
        }
        finally
        {
            try
            {
                if (oos != null)
                {
                    oos.close();
                }
            }
            catch (final IOException ignored)
            {
            }
        }
    }

    public static byte[] serialize(final Serializable obj) throws InvalidMappingException
    {
        // 512 bytes is only the starting capacity; ByteArrayOutputStream grows as needed.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        writeToStream(obj, baos);
        return baos.toByteArray();
    }

    private static <T> T readFromStream(final InputStream inputStream) throws InvalidMappingException
    {
        if (inputStream == null)
        {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try
        {
            // stream closed in the finally
            in = new ObjectInputStream(inputStream);
            @SuppressWarnings("unchecked")
            final T obj = (T) in.readObject();
            return obj;
        }
        catch (final ClassCastException ex)
        {
            throw new InvalidMappingException("Object serialization has failed" + ex);
        }
        catch (final IOException ex)
        {
            // This also covers the stream header check: an empty array ends in EOFException while
            // ObjectInputStream is constructed, and lands here.
            throw new InvalidMappingException("Object serialization has failed" + ex);
        }
        catch (final ClassNotFoundException ex)
        {
            throw new InvalidMappingException("Object serialization has failed" + ex);
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (final IOException ignored)
            {
                // ignore close exception
            }
        }
    }

    public static <T> T deserialize(final byte[] objectData) throws InvalidMappingException
    {
        if (objectData == null)
        {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        final ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
        return readFromStream(bais);
    }

}
