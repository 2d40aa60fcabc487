/*
 * Runs tasks on the Android main looper. A synchronous request made on the main thread runs at
 * once; everything else is posted with the options' delay. The timeout and error-callback options
 * are not used.
 */
package com.nornera.android.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.util.Validator;

public class MainThreadExecutor implements TaskExecutor
{
    private Handler handler;

    public MainThreadExecutor()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command)
    {
        execute(command, new TaskOptions());
    }

    @Override
    public void execute(final Runnable command, TaskOptions options)
    {
        if(options.isSynchronous() && Validator.isMainThread())
        {
            command.run();
        }
        else
        {
            handler.postDelayed(command, options.getDelay());
        }
    }
}
