/*
 * Returns the device's default WebView user-agent string, computed once and cached in a static
 * field under the class lock. On API 17 and above it asks WebSettings.getDefaultUserAgent. Below
 * that it builds a WebSettings through reflection, and if that throws, it creates a WebView on the
 * main thread and blocks the calling thread until the value is set.
 */
package com.nornera.android.core.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.ValueHolder;

import java.lang.reflect.Constructor;

public final class UserAgent {

    private static String cachedUserAgent;

    private UserAgent() {

    }

    /**
     * Synchronized on the class, so concurrent first callers compute the value once; later calls
     * return the cache without any work.
     */
    public synchronized static String getUserAgent(final Context context) {
        if (cachedUserAgent == null) {
            if (Build.VERSION.SDK_INT >= 17) {
                cachedUserAgent = UserAgentApi17.getDefaultUserAgent(context);
            } else {
                try {
                    Constructor<WebSettings> constructor =
                            WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    try {
                        WebSettings settings = constructor.newInstance(context, null);
                        cachedUserAgent = settings.getUserAgentString();
                    } finally {
                        // Accessibility is turned off again in finally, whether or not newInstance
                        // succeeded.
                        constructor.setAccessible(false);
                    }
                } catch (Exception e) {
                    // Fall back to a WebView created on the main thread and wait for it
                    final ValueHolder<Boolean> pending = new ValueHolder<Boolean>(true);
                    // WebView has to be created on the Android main thread, so the fallback posts
                    // the work there instead of running it on the caller's thread.
                    Task.newBuilder()
                        .setExecutor(ThreadPools.getMainThread())
                        .setBlock(new VoidBlock() {
                            @Override
                            public void execute() {
                                // The write happens on the main thread; the handoff through the
                                // pending monitor makes it visible to the waiting caller before
                                // getUserAgent returns it.
                                cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
                                synchronized (pending) {
                                    pending.setValue(false);
                                    pending.notifyAll();
                                }
                            }
                        }).submit();
                    synchronized (pending) {
                        // Re-checks the flag after each wake, so a spurious wakeup or a swallowed
                        // interrupt leaves the caller waiting until the main-thread block clears
                        // it.
                        while (pending.getValue()) {
                            try {
                                pending.wait();
                            } catch (InterruptedException interruptedException) {
                            }
                        }
                    }
                }
            }
        }

        return cachedUserAgent;
    }

    @TargetApi(17)
    private static class UserAgentApi17 {

        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }

    }

}
