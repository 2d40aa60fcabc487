/*
 * Keeps Bitmaps in one process-wide LRU cache bounded by bytes, and empties it after a spell
 * without use. Each put or get stamps lastAccessTime. The first put after creation, or after a
 * timed clear, starts a background MessageHandler thread that checks every 240000 ms and evicts
 * everything once more than 120000 ms have passed since the last access. reset stops that thread,
 * evicts the entries and drops the instance, so the next getInstance builds a new one.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MemoryCache
{

    private static final String TAG = Logger.makeTag(MemoryCache.class);

    /**
     * Holds the single instance; with compareAndSet in getInstance, callers that race all end up
     * sharing whichever instance was stored first.
     */
    private static AtomicReference<MemoryCache> instance = new AtomicReference<>();

    private LruCache<String, Bitmap> cache;

    /**
     * Percentage of the app's memory class given to the cache. It is read only when a cache is
     * constructed, so setMaxMemorySize affects instances built afterwards, for example after
     * reset.
     */
    private static int maxMemorySize = 7;

    private MessageHandler handler;

    /**
     * True from the put that schedules a check until a check clears the cache, so puts in between
     * do not schedule more checks.
     */
    private AtomicBoolean trimScheduled;

    private Long lastAccessTime;

    public static MemoryCache getInstance(Context context)
    {
        MemoryCache result = instance.get();
        if (result == null)
        {
            instance.compareAndSet(null, new MemoryCache(context));
            result = instance.get();
        }

        return result;
    }

    private MemoryCache(Context context)
    {
        // Any failure while building the cache or its helpers is swallowed here, and put and get
        // then see a null cache.
        try
        {
            cache = new MemoryLruCache(context);
            trimScheduled = new AtomicBoolean();
            handler = new MessageHandler("InLocoMemoryCache");
        }
        catch (Throwable t)
        {
        }
    }

    public Bitmap put(String key, Bitmap bitmap)
    {
        lastAccessTime = SystemClock.elapsedRealtime();
        // Handler has not been started and no one is scheduled to trim the cache
        if (trimScheduled.compareAndSet(false, true))
        {
            scheduleTrimming();
        }
        return cache != null ? cache.put(key, bitmap) : null;
    }

    public Bitmap get(String key)
    {
        lastAccessTime = SystemClock.elapsedRealtime();
        return cache != null ? cache.get(key) : null;
    }

    private void scheduleTrimming()
    {
        // Started first, because postDelayed does nothing until the handler is started.
        handler.start();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(lastAccessTime == null)
                {
                    return;
                }
                long diff = SystemClock.elapsedRealtime() - lastAccessTime;
                // Example: a last access at 0 and a check at 240000 give diff 240000, above
                // 120000, so the cache is cleared. A last access at 200000 gives diff 40000, and
                // the check is posted again for 480000.
                boolean clear = 120000L < diff;
                // With clear true, the flag goes from true to false and the cache is cleared. With
                // clear false the flag is still true, so the swap fails and the else branch
                // reschedules.
                if (trimScheduled.compareAndSet(clear, false))
                {
                    MemoryCache.clear();
                }
                else
                {
                    // Schedules the next trim so we can handle this timestamp change
                    handler.postDelayed(this, 240000L, TimeUnit.MILLISECONDS);
                }
            }
        }, 240000L, TimeUnit.MILLISECONDS);
    }

    public static void clear()
    {
        MemoryCache memoryCache = instance.get();
        if (memoryCache != null)
        {
            memoryCache.cache.evictAll();
        }
    }

    public static void reset()
    {
        MemoryCache memoryCache = instance.get();
        if (memoryCache != null)
        {
            if (memoryCache.handler != null)
            {
                Handler handler = memoryCache.handler.getHandler();
                if (handler != null)
                {
                    handler.removeCallbacks(null);
                }
                memoryCache.handler.stop();
            }
            MemoryCache.clear();
            instance.set(null);
        }
    }

    public static void setMaxMemorySize(int maxMemorySize)
    {
        MemoryCache.maxMemorySize = maxMemorySize;
    }

    private static class MemoryLruCache extends LruCache<String, Bitmap>
    {

        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return getBitmapSize(key, bitmap);
        }

        MemoryLruCache(Context context)
        {
            super(computeMaxSize(context));
        }

        protected int getBitmapSize(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }

        /**
         * Computes the max memory in bytes to be used by this cache
         *
         * @param context used to get the memory class values
         * @return returns the computed max memory size, in bytes
         */
        private static int computeMaxSize(Context context)
        {
            // Used as is when no context is given.
            int maxSize = 10485760;
            if (context != null)
            {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

                int memoryClass = activityManager.getMemoryClass();
                if (largeHeap)
                {
                    memoryClass = activityManager.getLargeMemoryClass();
                }

                // Compute the amount of memory to be used
                double calculatedMaxSize = memoryClass * 1048576L * maxMemorySize / 100.0;
                // Example with maxMemorySize 7: a 64 MB memory class gives 64 × 1048576 × 7 / 100
                // ≈ 4697620 bytes. A 256 MB large-heap class gives about 18790481, which is capped
                // at 10485760.
                maxSize = Math.min((int) calculatedMaxSize, 10485760);
            }
            return maxSize;
        }
    }

}
