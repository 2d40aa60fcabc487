/*
 * Finds the device's default WebView user agent string and keeps it in a static field, so only the
 * first call does real work. API 17 and above use WebSettings.getDefaultUserAgent. Older versions
 * call a WebSettings constructor by reflection. If that fails, they create a WebView through
 * ThreadPool.executeInMain and block until it reports the string. The method is synchronized, so
 * concurrent first callers wait instead of computing the string twice.
 */
package com.nornera.android.core.communication.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;

import java.lang.reflect.Constructor;

public final class WebViewHelper
{

    private WebViewHelper()
    {

    }

    // Holds the userAgent string that we are looking for.
    private static String userAgent;


    public static synchronized String getDefaultUserAgentString( final Context context )
    {
        // If the userAgent String has already been determined for this app return it
        if( userAgent != null )
        {
            return userAgent;
        }

        if( Build.VERSION.SDK_INT >= 17 )
        {
            // The API 17 call sits in a nested class, so this class holds no direct reference to
            // it.
            userAgent = Api17Helper.getDefaultUserAgent( context );
            return userAgent;
        }

        // When we have an older version of Android get it using WebView
        try
        {
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor( Context.class, WebView.class );
            // Access is opened for the call and restored in finally, even if the call throws.
            constructor.setAccessible( true );
            try
            {
                userAgent = constructor.newInstance( context, null ).getUserAgentString();
            }
            finally
            {
                constructor.setAccessible( false );
            }
        }
        catch( Exception ex )
        {

            // Any exception above, including a missing constructor, leads here; the holder's flag
            // stays true until the Runnable has stored the string.
            final Holder<Boolean> blocking = new Holder<Boolean>( true );

            Runnable getTheUserAgentString = new Runnable()
            {
                @Override
                public void run()
                {
                    userAgent = new WebView( context ).getSettings().getUserAgentString();

                    synchronized( blocking )
                    {
                        blocking.set( false );
                        blocking.notifyAll();
                    }
                }
            };

            ThreadPool.executeInMain( getTheUserAgentString );

            // Wait until getTheUserAgentString has finished executing
            synchronized( blocking )
            {
                // The loop rechecks the flag after each wake-up, and an interrupt is ignored, so
                // waiting goes on until the string is stored.
                while( blocking.get() )
                {
                    try
                    {
                        blocking.wait();
                    }
                    catch( InterruptedException e )
                    {

                    }
                }
            }
        }

        return userAgent;
    }

    @TargetApi(17)
    private static class Api17Helper
    {
        static String getDefaultUserAgent( Context context )
        {
            return WebSettings.getDefaultUserAgent( context );
        }
    }


}
