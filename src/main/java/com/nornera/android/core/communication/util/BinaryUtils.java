/*
 * Converts bytes to and from lowercase hexadecimal text, and turns objects into bytes and back
 * with standard Java serialization. The hex helpers reverse each other for even-length input. The
 * serialization helpers close their object stream in a finally block and ignore errors from
 * closing it.
 */
package com.nornera.android.core.communication.util;

import com.nornera.android.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class BinaryUtils
{

    private static final String logTag = Logger.makeTag( BinaryUtils.class );

    public static String toHex( byte[] bytes )
    {
        StringBuilder sb = new StringBuilder( bytes.length * 2 );
        for( byte b : bytes )
        {
            // Integer.toHexString works on the byte widened to int, e.g. 10 gives 'a' and -128
            // gives 'ffffff80'.
            String hex = Integer.toHexString( b );
            // Values from 0 to 15 give a single character.
            if( hex.length() == 1 )
            {
                sb.append( "0" );
            }
            // Negative values give 8 characters; keep only the last two.
            else if( hex.length() == 8 )
            {
                hex = hex.substring( 6 );
            }
            sb.append( hex );
        }
        return sb.toString().toLowerCase( Locale.getDefault() );
    }

    public static byte[] fromHex( String hex )
    {
        // Each pair of hex digits fills one byte, e.g. '0aff' gives {10, -1}. The input must have
        // an even number of digits, because each substring call takes two characters.
        byte[] binary = new byte[( hex.length() + 1 ) / 2];
        int offset = 0;
        for( int i = 0; i < hex.length(); i += 2 )
        {
            String str = hex.substring( i, i + 2 );
            // The cast keeps the low eight bits, so 'ff' parses as 255 and is stored as -1.
            binary[offset++] = (byte) Integer.parseInt( str, 16 );
        }
        return binary;
    }

    public static byte[] toByteArray( Object o )
            throws IOException
    {
        byte[] bytes = null;

        ByteArrayOutputStream bos = null;
        ObjectOutput out = null;
        try
        {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream( bos );
            // Every object in the graph must be serializable, or ObjectOutputStream throws
            // NotSerializableException.
            out.writeObject( o );
            bytes = bos.toByteArray();
        }
        finally
        {
            if( out != null )
            {
                try
                {
                    out.close();
                }
                catch( IOException ex )
                {
                    // ignore close exception
                }
            }
        }
        return bytes;
    }

    public static Object fromByteArray( byte[] bytes )
            throws IOException, ClassNotFoundException
    {
        Object o = null;
        ByteArrayInputStream bis = null;
        ObjectInput in = null;
        try
        {
            bis = new ByteArrayInputStream( bytes );
            in = new ObjectInputStream( bis );
            // The bytes must hold a stream written by ObjectOutputStream, such as toByteArray
            // output, and every class in it must be loadable here, or ClassNotFoundException is
            // thrown.
            o = in.readObject();
        }
        finally
        {
            if( in != null )
            {
                try
                {
                    in.close();
                }
                catch( IOException ex )
                {
                    // ignore close exception
                }
            }
        }

        return o;
    }

}
