/*
 * Runs JavaScript bridge calls in an ad web view; the only call here tells the page's
 * window.sdkBridge that a native call has finished.
 */
package com.nornera.android.ads.util;

import com.nornera.android.ads.views.NorneRaWebView;

public class WebViewScripts
{

    public static void notifyNativeCallComplete(NorneRaWebView inLocoWebView)
    {
        // The format builds the fixed script "window.sdkBridge.nativeCallComplete();".
        String notifyNativeCallComplete = String.format("%s.%s();",
                "window.sdkBridge", "nativeCallComplete");
        executeScript(inLocoWebView, notifyNativeCallComplete);
    }

    /**
     * Returns runScript's result, which notifyNativeCallComplete ignores.
     */
    private static boolean executeScript(NorneRaWebView inLocoWebView, String script)
    {
        return inLocoWebView.runScript(script);
    }

}
