/*
 * Keeps keyed byte entries and files on disk by handing every call to one XmlFileCache, whose
 * instance is fixed at construction. The Context constructors use the app's cache directory as the
 * base. Downloads can be written to a temporary entry from getTempFile(key), which is the entry
 * for key plus ".temp", and then moved to key with setTempFileCompleted. get and put swallow
 * IOException and log it only when communication debug is on, so callers see a null read or
 * nothing at all.
 */
package com.nornera.android.core.communication.cache;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.IOException;

public class CacheManager
{

    /**
     * Log tag built from the class, used only for the debug warnings in get and put.
     */
    private static final String TAG = Logger.makeTag( CacheManager.class );

    private final XmlFileCache cache;

    public CacheManager( Context context, String name )
    {
        this( context.getCacheDir(), name );
    }

    public CacheManager( Context context, String name, long maxSize )
    {
        this( context.getCacheDir(), name, maxSize );
    }

    public CacheManager( File cachebase, String name )
    {
        // Two strings are built around name and passed with the base directory; for name "img" the
        // first is <img name=" and the second ends with img>.
        this.cache = new XmlFileCache( cachebase, "<" + name + " name=\"", "\"><\\" + name + ">" );
    }

    public CacheManager( File cachebase, String name, long maxSize )
    {
        this.cache = new XmlFileCache( cachebase, "<" + name + " name=\"", "\"><\\" + name + ">", maxSize );
    }

    public boolean isCached( String key )
    {
        return cache.contains( key );
    }

    public File getFile( String key )
    {
        return cache.getFile( key );
    }

    public File getTempFile( String key )
    {
        // For key "photo" this resolves the cache file for key "photo.temp", so the temporary file
        // lives beside the real entries.
        return getFile( key + ".temp" );
    }

    public boolean setTempFileCompleted( String key )
    {
        // Returns the cache's rename result; call it only after the temp file is fully written,
        // because afterwards the data is served under key.
        return cache.rename( key + ".temp", key );
    }

    public String getFilePath( String key )
    {
        return cache.getFilePath( key );
    }

    /**
     * Returns null when the read throws, so a caller cannot tell a failed read from an entry whose
     * stored content is null.
     */
    public byte[] get( String key )
    {
        try
        {
            return cache.read( key );
        }
        catch( IOException ex )
        {
            if( Environment.isCommunicationDebug() )
            {
                Log.w( TAG, "Reading the key '" + key + "' from the cache has failed", ex );
            }
            return null;
        }
    }

    public void put( File file )
    {
        cache.add( file );
    }

    /**
     * A failed write is dropped after the optional debug log, and the caller is not told.
     */
    public void put( String key, byte[] content )
    {
        try
        {
            cache.write( key, content );
        }
        catch( IOException ex )
        {
            if( Environment.isCommunicationDebug() )
            {
                Log.w( TAG, "Writing the key '" + key + "' from the cache has failed", ex );
            }
        }
    }

    public void clear( String key )
    {
        cache.remove( key );
    }

    public void waitForCacheThreads() throws InterruptedException
    {
        cache.waitForThreads();
    }

    /**
     * Only this method synchronizes on the manager, so it does not block the other delegating
     * calls.
     */
    public synchronized void clear()
    {
        cache.clear();
    }

    public void setSizeLimit( long sizeLimit )
    {
        cache.setSizeLimit( sizeLimit );
    }

    public long getSizeLimit()
    {
        return cache.getSizeLimit();
    }

    public void setAutoTrimFrequency( int frequency )
    {
        cache.setAutoTrimFrequency( frequency );
    }

}
