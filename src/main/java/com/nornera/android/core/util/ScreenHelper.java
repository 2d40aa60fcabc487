/*
 * Gives screen facts to the rest of the code: size in pixels and dp, orientation, density and
 * whether the screen is on. The static methods route through one lazily built instance that holds
 * the application context, caches density and tracks screen state. The first added
 * ScreenStateListener registers a receiver for user-present and screen-off broadcasts. Each state
 * change updates screenOn and notifies listeners, and removing the last listener unregisters the
 * receiver. While no screen state is known, isScreenOn asks PowerManager instead. reset
 * unregisters everything and drops the instance.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenHelper
{

    private static final String TAG = Logger.makeTag(ScreenHelper.class);

    private static ScreenHelper instance;

    /**
     * Null whenever no listener is registered; addListener and removeListener use that null to
     * decide when to register or unregister the receiver.
     */
    protected CopyOnWriteArraySet<ScreenStateListener> mListeners;

    BroadcastReceiver screenReceiver;

    private Context appContext;

    private Float density;

    /**
     * Null until the receiver sees a first broadcast, and again after it is unregistered. It is
     * true after ACTION_USER_PRESENT and false after ACTION_SCREEN_OFF.
     */
    Boolean screenOn;

    /**
     * Guards registerReceiver and unregisterReceiver so that each runs at most once per
     * registration.
     */
    AtomicBoolean receiverRegistered;

    public synchronized static ScreenHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new ScreenHelper(context);
        return instance;
    }

    protected ScreenHelper(Context context)
    {
        // Only the application context is kept, not the context passed in.
        appContext = context.getApplicationContext();
        this.screenOn = null;
        this.density = null;
        this.receiverRegistered = new AtomicBoolean(false);
    }

    public static Size getScreenSizeInDp(Context context)
    {
        DisplayMetrics dm = getDisplayMetrics(context);
        Size screenSize = getScreenSizeInPx(context);
        // Example: 1080 × 1920 px at density 3.0 gives 360 × 640 dp.
        return new Size(Math.round(screenSize.width / dm.density),
                Math.round(screenSize.height / dm.density));
    }

    @SuppressLint("NewApi")
    public static Size getScreenSizeInPx(Context context)
    {
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT >= 17)
        {
            DisplayMetrics dm = getDisplayMetrics(context);
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        else
        {
            // Before API 17 the raw size is read through reflection
            try
            {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                height = (Integer) mGetRawH.invoke(display);
                width = (Integer) mGetRawW.invoke(display);
            }
            catch (Exception ignored)
            {
            }
        }
        // If reflection fails, the returned size is 0 × 0.
        return new Size(width, height);
    }

    public static int getScreenOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }

    public static float getDensity(Context context)
    {
        return ScreenHelper.getInstance(context).getCachedDensity();
    }

    private float getCachedDensity()
    {
        // Read once from the application context and kept until reset.
        if (this.density == null)
        {
            this.density = getDisplayMetrics(appContext).density;
        }
        return this.density;
    }

    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context)
    {
        return ScreenHelper.getInstance(context).isScreenOnNow();
    }

    /**
     * Checks if screen is on through the value cached by the broadcast receiver,
     * otherwise it falls back to the PowerManager.
     *
     * @return if screen is on or not
     */
    private boolean isScreenOnNow()
    {
        boolean result;
        if (screenOn != null)
        {
            result = screenOn;
        }
        else
        {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // PowerManager.isInteractive replaces isScreenOn from API 20.
            if (Build.VERSION.SDK_INT < 20)
            {
                result = powerManager.isScreenOn();
            }
            else
            {
                result = powerManager.isInteractive();
            }
        }

        return result;
    }

    private static DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean addScreenStateListener(Context context, ScreenStateListener listener)
    {
        return ScreenHelper.getInstance(context).addListener(listener);
    }

    private boolean addListener(final ScreenStateListener listener)
    {
        // A null set means no receiver yet, so registration is attempted first. If it fails, the
        // listener is not added and false is returned.
        boolean success = (mListeners != null || registerBroadcastReceiver());

        if (success)
        {
            if (mListeners == null)
            {
                mListeners = new CopyOnWriteArraySet<ScreenStateListener>();
            }

            // CopyOnWriteArraySet.add returns false for a listener that is already present.
            success = mListeners.add(listener);
        }
        return success;
    }

    protected boolean registerBroadcastReceiver()
    {
        boolean success = true;

        try
        {
            // When a receiver already exists, nothing is created or registered.
            if (screenReceiver == null)
            {
                screenReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent != null)
                        {
                            // Only the two filtered actions arrive, so any action other than
                            // ACTION_USER_PRESENT means screen-off and maps to false.
                            boolean sOn = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
                            // Listeners hear only changes: two ACTION_SCREEN_OFF broadcasts in a
                            // row notify once.
                            if (screenOn == null || screenOn != sOn)
                            {
                                screenOn = sOn;
                                notifyListeners(sOn);
                            }
                        }
                    }
                };

                IntentFilter screenFilter = new IntentFilter();
                screenFilter.addAction(Intent.ACTION_USER_PRESENT);
                screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

                if (receiverRegistered.compareAndSet(false, true))
                {
                    appContext.registerReceiver(screenReceiver, screenFilter);
                }
            }
        }
        catch (Exception e)
        {
            // A failed registration clears the flag and reports false, so addListener does not
            // create the set.
            receiverRegistered.set(false);
            success = false;
        }

        return success;
    }

    private void notifyListeners(boolean screenOn)
    {
        if (mListeners != null)
        {
            // Iteration runs over a snapshot of the set, so a listener may remove itself inside
            // its callback.
            for (ScreenStateListener listener : mListeners)
            {
                listener.onScreenStateChanged(screenOn);
            }
        }
    }

    public static boolean removeScreenStateListener(Context context, ScreenStateListener listener)
    {
        return ScreenHelper.getInstance(context).removeListener(listener);
    }

    private boolean removeListener(ScreenStateListener listener)
    {
        boolean success = false;
        if (mListeners != null)
        {
            success = mListeners.remove(listener);

            // Once the last listener is gone, the set is dropped and the result reflects
            // unregistering rather than the removal.
            if (mListeners.isEmpty())
            {
                mListeners = null;
                success = unregisterBroadcastReceiver();
            }
        }
        return success;
    }

    private boolean unregisterBroadcastReceiver()
    {
        boolean success = true;

        try
        {
            if (receiverRegistered.compareAndSet(true, false))
            {
                appContext.unregisterReceiver(screenReceiver);
            }
            screenReceiver = null;
            // Clearing screenOn makes isScreenOn fall back to PowerManager.
            screenOn = null;
        }
        catch (Exception e)
        {
            success = false;
        }
        return success;
    }

    /**
     * Shares the class lock with getInstance, so the next getInstance after this returns a new
     * instance.
     */
    public static synchronized void reset()
    {
        if (instance != null)
        {
            if (instance.receiverRegistered.compareAndSet(true, false))
            {
                instance.appContext.unregisterReceiver(instance.screenReceiver);
            }
            instance.density = null;
            instance.screenOn = null;
            instance.mListeners = null;
            instance.screenReceiver = null;
            instance = null;
        }
    }

    public interface ScreenStateListener
    {
        @SuppressWarnings("unused")
        void onScreenStateChanged(boolean isScreenOn);
    }

}
