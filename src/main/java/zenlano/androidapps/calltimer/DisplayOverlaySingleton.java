/*
 * Keeps one floating icon window for the whole process and uses it to start call-related
 * foreground services. The first showOverlay call builds an OverlayImage, loads the Bundle's call
 * details into it and adds it to the window manager. When that window becomes visible, the view
 * starts EndCallService or NewContactFilter, depending on the service type. While the icon stays
 * visible, later calls only start EndCallService again, and only if the end-call preference is on.
 * removeOverlay takes the window down and clears the view, so the next showOverlay builds a new
 * one.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import zenlano.androidapps.calltimer.utils.PreferenceStore;

class DisplayOverlaySingleton
{
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same view, context and window manager.
     */
    private static final DisplayOverlaySingleton instance = new DisplayOverlaySingleton();

    static DisplayOverlaySingleton getInstance()
    {
        return instance;
    }

    /**
     * Set when the icon is built and cleared in removeOverlay. Whether it is null decides if
     * showOverlay builds a new window or reuses the existing one.
     */
    private OverlayImage overlayView;
    /**
     * OverlayImage also reads this when it starts services, so it must be set before the view is
     * added.
     */
    private Context context;
    private WindowManager windowManager;

    private DisplayOverlaySingleton()
    {
    }

    public void showOverlay(Context context, Bundle extraBundle)
    {
        Log.i("CallTimer", "===Overlay service running");

        this.context = context;

        String phoneNumber = "";

        if (extraBundle != null)
        {
            // Stays null if the Bundle has no number, and that null is passed on as the extra.
            phoneNumber = extraBundle.getString("sendPhoneNumber");
        }

        if (overlayView != null)
        {
            // Acts only on an existing icon whose window is shown; if the icon is hidden, this
            // call does nothing.
            if (overlayView.getWindowVisibility() == View.VISIBLE)
            {
                if (PreferenceStore.getInstance().isEndCallServiceEnabled())
                {
                    Intent startService = new Intent(this.context, EndCallService.class);

                    // The start time is the moment of this call, not the one in the Bundle, and
                    // the action tells the service to start its timer.
                    startService.putExtra("sendPhoneNumber", phoneNumber)
                            .putExtra("START_TIME", System.currentTimeMillis())
                            .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER);

                    if (this.context != null)
                    {
                        Log.i("CallTimer", "=== Starting endcallservice");
                        this.context.startForegroundService(startService);
                    }
                }
            }
        }
        else
        {
            overlayView = new OverlayImage(this.context);

            // Must run before addView, because adding the view can fire the visibility callback
            // that reads these fields.
            overlayView.setExtraBundle(extraBundle);
            overlayView.setImageResource(R.drawable.icon);

            if (this.context != null)
            {
                windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Places the icon at the left edge, 100 pixels down from the top. The fixed 110 by 110
            // pixel size replaces the WRAP_CONTENT values given above.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 100;
            params.height = 110;
            params.width = 110;

            windowManager.addView(overlayView, params);
        }
    }

    /**
     * Both branches clear the view reference, so a later showOverlay builds and adds a new icon.
     */
    public void removeOverlay(Context context)
    {
        if (windowManager != null)
        {
            if (null != overlayView)
            {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
        }
        else
        {
            // No window manager is held yet, so one is taken from the caller's context; the stored
            // context is dropped again afterwards.
            this.context = context;
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (null != overlayView)
            {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
            this.context = null;
        }
    }

    /**
     * As an inner class, its uses of context below refer to the singleton's field set by
     * showOverlay.
     */
    public class OverlayImage extends AppCompatImageView
    {
        private Bundle extraBundle;
        private int serviceType;
        private String phoneNumber;
        private long startTime;
        private int actionName;
        private boolean precise;


        public OverlayImage(Context context)
        {
            super(context);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility)
        {
            super.onWindowVisibilityChanged(visibility);
            Log.i("CallTimer", "===Visibility: " + visibility);

            // Runs each time the icon's window becomes visible, including just after addView.
            if (visibility == View.VISIBLE)
            {
                Log.i("CallTimer", "===Start EndCallService here");

                if (serviceType == 1)
                {
                    Intent startService = new Intent(context, EndCallService.class);

                    // Type 1 sends the current time as the start time. Type 2 below sends the
                    // stored start time and always sends false for the precise-state flag.
                    startService.putExtra("sendPhoneNumber", phoneNumber)
                            .putExtra("START_TIME", System.currentTimeMillis())
                            .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER);

                    if (context != null)
                    {
                        Log.i("CallTimer", "=== Starting endcallservice");
                        context.startForegroundService(startService);
                    }
                }
                else if (serviceType == 2)
                {
                    Intent startService = new Intent(context, NewContactFilter.class);

                    startService.putExtra("sendPhoneNumber", phoneNumber)
                            .putExtra("START_TIME", startTime)
                            .putExtra("isprecisestate", false);

                    if (context != null)
                    {
                        Log.i("CallTimer", "=== Starting newcontact service");
                        context.startForegroundService(startService);
                    }
                }
            }
        }

        public void setExtraBundle(Bundle extraBundle)
        {
            this.extraBundle = extraBundle;
            if (this.extraBundle != null)
            {
                // getInt returns 0 when the key is absent. Since 0 matches neither branch, no
                // service starts when the icon becomes visible.
                serviceType = this.extraBundle.getInt("SERVICETYPE");

                if (serviceType == 1)
                {
                    phoneNumber = this.extraBundle.getString("sendPhoneNumber");
                    startTime = this.extraBundle.getLong("START_TIME");
                    actionName = this.extraBundle.getInt("ACTION_NAME");
                }
                else if (serviceType == 2)
                {
                    phoneNumber = this.extraBundle.getString("sendPhoneNumber");
                    startTime = this.extraBundle.getLong("START_TIME");
                    precise = this.extraBundle.getBoolean("isprecisestate");
                }
            }
        }
    }
}
