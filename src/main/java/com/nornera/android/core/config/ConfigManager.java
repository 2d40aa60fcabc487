package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * Owns at most one reloader at a time; start and reset pair up to replace it.
 */
public class ConfigManager
{
    private static final String LOG_TAG = Logger.makeTag(ConfigManager.class);

    private Reloader reloader;
    private DataRequestor requestor;

    public ConfigManager(Context context, ErrorHandlerManager errorHandler, RequestOverviewListener requestOverviewListener)
    {
        requestor = new DataRequestor(context, errorHandler, requestOverviewListener);
    }

    public ConfigManager(DataRequestor requestor)
    {
        this.requestor = requestor;
    }

    /**
     * Returns false and changes nothing when a reloader is already running; call reset first to
     * start again with other arguments.
     */
    public boolean start(final Context context, final RestfulMethod method, final ConfigHandler configHandler, final RequestListener<ConfigurationModel> listener)
    {
        if (reloader != null)
        {
            return false;
        }

        // The handler's unique name prefixes the stored timestamp key, so each handler keeps its
        // own reload schedule across restarts.
        reloader = new CyclicReloader(context, ConfigurationModel.DEFAULT_SELF_UPDATE_TIME, configHandler.getUniqueName(),
                new ReloaderListener()
                {
                    @Override
                    public void onTimeToReload()
                    {
                        // The reloader's callback may run on a scheduler thread; the request is
                        // built and sent in the background so that thread is not held.
                        ThreadPool.executeInBackground(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                SerializedData requestData = configHandler.generateRequestData(context, listener);
                                requestor.sendRequestWithData(requestData, method, new RequestListener<byte[]>()
                                {
                                    @Override
                                    public void onRequestFinished(byte[] result)
                                    {
                                        processResponse(result);
                                    }

                                    @Override
                                    public void onRequestFailed(NorneRaException e)
                                    {
                                        // The listener is optional, so failures are dropped when
                                        // none was given.
                                        if (listener != null)
                                        {
                                            listener.onRequestFailed(e);
                                        }
                                    }

                                    public void processResponse(byte[] data)
                                    {
                                        configHandler.processReceivedData(context, data, listener);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        configHandler.onError(throwable, listener);
                    }
                });

        reloader.start();
        return true;
    }

    /**
     * Cancels the running schedule and clears the reference so start can run again.
     */
    public void reset()
    {
        if (reloader != null)
        {
            reloader.finish();
            reloader = null;
        }
    }
}
