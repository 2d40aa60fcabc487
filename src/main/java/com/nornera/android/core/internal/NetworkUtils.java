/*
 * Reports whether the device has an active network that is connected or connecting, and whether
 * that network is Wi-Fi, by reading ConnectivityManager's active NetworkInfo. The instance methods
 * use the context returned by AppContext.get(), which the constructor initializes; the static
 * overloads take a context explicitly and pass it to Validator.notNull first.
 * ensureNetworkAvailable turns a false answer into NetworkUnavailableException.
 */
package com.nornera.android.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.Validator;

public final class NetworkUtils {

    public NetworkUtils(Context context)
    {
        AppContext.init(context);
    }

    public boolean isNetworkAvailable()
    {
        return isNetworkAvailable(AppContext.get());
    }

    public boolean isWifiConnected()
    {
        return isWifiConnected(AppContext.get());
    }

    public NetworkInfo getActiveNetworkInfo()
    {
        return getActiveNetworkInfo(AppContext.get());
    }

    /**
     * Static, yet it uses whatever AppContext.get() returns; constructing a NetworkUtils is one
     * way that context gets set.
     */
    public static void ensureNetworkAvailable() throws NetworkUnavailableException
    {
        ensureNetworkAvailable(AppContext.get());
    }

    public static boolean isNetworkAvailable(Context context)
    {
        Validator.notNull(context, "Context");

        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
        // A null active network means no network at all, so the result is false; a network that is
        // still connecting already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context)
    {
        Validator.notNull(context, "Context");

        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
        // Type 1 is ConnectivityManager.TYPE_WIFI; a Wi-Fi network that is still connecting also
        // returns true.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == 1 /* ConnectivityManager.TYPE_WIFI */
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        Validator.notNull(context, "Context");
        ConnectivityManager connectivityService =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager returns null when no network is active; both callers above check for
        // that.
        return connectivityService.getActiveNetworkInfo();
    }

    public static void ensureNetworkAvailable(Context context) throws NetworkUnavailableException
    {
        Validator.notNull(context, "Context");

        if (!isNetworkAvailable(context)) {
            throw new NetworkUnavailableException();
        }
    }
}
