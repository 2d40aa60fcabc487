/*
 * Shows a fixed 110 by 110 pixel icon in an overlay window near the top-left of the screen while
 * the service is alive, and removes it when the service is destroyed. Its click and touch handlers
 * only write to the log.
 */
package zenlano.androidapps.calltimer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class OverlayDisplayingService extends Service implements View.OnClickListener, View.OnTouchListener
{
    private WindowManager windowManager;
    private ImageView imageView;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("CallTimer", "===Overlay service running");

        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.icon);

        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);

        // FLAG_NOT_FOCUSABLE stops the icon from taking key focus away from the app underneath.
        WindowManager.LayoutParams params=new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.x=0;
        params.y=100;
        params.height=110;
        params.width=110;

        // Adding a TYPE_APPLICATION_OVERLAY window works only if the app holds the
        // draw-over-other-apps permission.
        windowManager.addView(imageView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is set to null after removal, so the view is not removed a second time.
        if(imageView != null)
        {
            windowManager.removeView(imageView);
            imageView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onClick(View view) {
        Log.i("CallTimer", "===Overlay clicked");
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.i("CallTimer", "===Overlay touch douwn");
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {

        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            Log.i("CallTimer", "===Overlay touch up");
        }

        // Returning false leaves the touch unconsumed, so the view's own handling still receives
        // it.
        return false;
    }
}
