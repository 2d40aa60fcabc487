package com.nornera.android.core.data.remote;

import android.content.Context;
import android.util.SparseArray;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.config.CyclicReloader;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.Reloader;
import com.nornera.android.core.config.ReloaderListener;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects events into storage and sends them in batches, either on a reload cycle or when an
 * insert asks for it. At most one transmission runs at a time per instance.
 */
public class DataController implements ReloaderListener
{

    private final static String TAG = Logger.makeTag(DataController.class);
    //REQUIRED
    private Context context;
    private DataControllerConfig config;
    private Storage storage;
    private Processor processor;
    private Requestor<byte[]> requestor;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    //INSTANCES
    private boolean transmissionsEnabled;
    private Reloader reloader;
    /**
     * Guards against overlapping transmissions: requestTransmission sets it with compareAndSet and
     * only the listener callbacks clear it.
     */
    private AtomicBoolean requestInProgress;

    protected DataController(Builder builder)
    {
        this.context = builder.context;
        this.config = builder.config;
        this.storage = builder.storage;
        this.processor = builder.processor;
        this.requestor = builder.requestor;
        this.uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        this.transmissionsEnabled = false;
        this.requestInProgress = new AtomicBoolean(false);

        // The reloader is created here but only started by enableTransmissionsInterval, so no
        // cycle runs until that is called with true.
        this.reloader = new CyclicReloader(builder.context,
                config.getTentativeTransmissionsInterval(),
                (config.getDataControllerId() + "DataController"),
                this);
    }

    /**
     * Starts or stops the transmissions interval cycle.
     *
     * @param enable true to start the cycle, false to stop it
     */
    public void enableTransmissionsInterval(boolean enable)
    {

        // The transmissionsEnabled flag keeps start and finish from being called twice in a row. A
        // disabled config never starts the cycle, but an already running cycle can still be
        // stopped.
        if (!transmissionsEnabled && enable && config.isEnabled())
        {
            transmissionsEnabled = true;
            reloader.start();
        }
        else if (transmissionsEnabled && !enable)
        {
            transmissionsEnabled = false;
            reloader.finish();
        }

        //If the module is disabled, no transmissions can happen so we clear the storage for this module
        if(!config.isEnabled())
        {
            // This runs on every call while the config is disabled, whichever way enable is set.
            storage.clean();
        }
    }

    /**
     * Method to add a single event without forcing a transmission.
     *
     * @param eventName
     * @param values
     */
    public void addEvent(int eventName, Map<String, Serializable> values)
    {
        addEvent(eventName, values, false, null);
    }

    /**
     * Method to add a single event. A transmission of the stored events is triggered if true is received on
     * forceTransmission or if the storage insert does not return 1.
     *
     * @param eventName
     * @param values
     * @param forceTransmission
     * @param requestListener
     */
    public void addEvent(final int eventName, final Map<String, Serializable> values, final boolean forceTransmission,
                         final RequestListener<byte[]>
                                 requestListener)
    {

        if (config.isEnabled())
        {
            ThreadPool.executeInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        int insertResult = storage.insert(eventName, values);

                        // An insert result other than 1 also triggers a send, so a full or failing
                        // storage gets flushed instead of growing.
                        if (insertResult != 1 || forceTransmission)
                        {
                            requestTransmission(new RequestListener<byte[]>()
                            {

                                @Override
                                public void onRequestFinished(byte[] result)
                                {
                                    // Storage is cleaned only after the request finishes. On
                                    // failure it is trimmed instead, so some events can survive
                                    // for a later attempt.
                                    storage.clean();

                                    if (requestListener != null)
                                    {
                                        requestListener.onRequestFinished(result);
                                    }
                                }

                                @Override
                                public void onRequestFailed(NorneRaException exception)
                                {
                                    storage.trim();
                                    if (requestListener != null)
                                    {
                                        requestListener.onRequestFailed(exception);
                                    }
                                }

                            });
                        }
                    }
                    catch (Throwable ex)
                    {
                        // Insert and send errors go to the handler and do not escape the
                        // background thread. The listener below is still told the call finished.
                        uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), ex);
                    }

                    // Without a forced send, the caller is told right away with a null result,
                    // even if a send was started because of the insert result. With a forced send,
                    // the caller waits for the transmission callbacks. If another transmission is
                    // already in progress, a forced send fails and this listener is told so.
                    if (!forceTransmission && requestListener != null)
                    {
                        requestListener.onRequestFinished(null);
                    }

                }
            });
        }
    }

    /**
     * Starts a transmission of the stored data unless another one is already in progress.
     *
     * @param listener notified when the transmission finishes or fails
     */
    private void requestTransmission(final RequestListener<byte[]> listener)
    {
        // A call that loses the race is not sent and its listener is told the request failed.
        if (requestInProgress.compareAndSet(false, true))
        {

            transmitStoredData(new RequestListener<byte[]>()
            {

                @Override
                public void onRequestFinished(byte[] result)
                {
                    listener.onRequestFinished(result);
                    // The flag is cleared after the listener runs, so a listener that starts a new
                    // transmission from inside the callback is refused. If the listener throws,
                    // the flag stays set and all later transmissions are blocked.
                    requestInProgress.set(false);
                }

                @Override
                public void onRequestFailed(NorneRaException exception)
                {
                    listener.onRequestFailed(exception);
                    requestInProgress.set(false);
                }
            });
        }
        else
        {
            listener.onRequestFailed(new NorneRaException("Error: Another transmission is already in progress!"));
        }
    }


    /**
     * Method that prepares all the elements for the transmission.
     * 1 - dump storage
     * 2 - process the dump
     * 3 - check if a transmission is possible
     * 4 - launch the transmission
     *
     * @param listener
     */
    private void transmitStoredData(final RequestListener<byte[]> listener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    // Priority 1: we need internet to proceed
                    if (!NetworkAccessTools.isNetworkAvailable(context))
                    {
                        listener.onRequestFailed(new NorneRaException("Error: Please check internet connection!"));
                    }
                    else
                    {
                        // Priority 2: make dump of stored data
                        SparseArray<StorageEntry> storagedData;

                        // An empty or null dump counts as success with a null result, so callers
                        // clean storage that is already empty.
                        if ((storagedData = storage.dump()) == null || storagedData.size() == 0)
                        {
                            listener.onRequestFinished(null);
                        }
                        else
                        {
                            // Priority 3: process dumped data
                            SerializedData data;
                            if ((data = processor.process(storagedData)) == null)
                            {
                                listener.onRequestFailed(new NorneRaException("Error: Could not process storage dump" +
                                        " data!"));
                            }
                            else
                            {
                                // The WWAN limit applies only off wifi. For example, with a limit
                                // of 1000 bytes, a 1500-byte payload fails on mobile but is sent
                                // on wifi.
                                if (data.getData().length > config.getLimitWWANSize() && !NetworkAccessTools.isConnectedViaWifi(context))
                                {
                                    //if the size exceeds the mobile data limit and the device is not connected to wifi
                                    listener.onRequestFailed(new NorneRaException("Error: Data is too big to be sent " +
                                            "through mobile networks, try to connect to wifi!"));
                                }
                                // Priority 4: launch request
                                else
                                {
                                    requestor.sendRequestWithData(data, config.getService(), listener);
                                }

                            }

                        }
                    }
                }
                catch (Throwable ex)
                {
                    // If an exception escapes here, it is reported and the listener is told the
                    // transmission failed, so requestInProgress is reset.
                    uncaughtException(Thread.currentThread(), ex);
                    listener.onRequestFailed(new NorneRaException("Error: Could not transmit stored data!"));
                }
            }
        });
    }

    @Override
    public void onTimeToReload()
    {

        // Cycle-driven sends clean storage on success and trim it on failure.
        if (transmissionsEnabled)
        {
            requestTransmission(new RequestListener<byte[]>()
            {
                @Override
                public void onRequestFinished(byte[] result)
                {
                    storage.clean();
                }

                @Override
                public void onRequestFailed(NorneRaException e)
                {
                    storage.trim();
                }
            });

            // The config can become disabled while the cycle runs. Stopping here also cleans the
            // storage through enableTransmissionsInterval.
            if(!config.isEnabled())
            {
                enableTransmissionsInterval(false);
            }
        }
    }

    @Override
    public void onError(Throwable throwable)
    {
    }

    public void uncaughtException(Thread thread, Throwable throwable)
    {
        if (uncaughtExceptionHandler != null)
        {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    public static class Builder
    {

        private Context context;
        private DataControllerConfig config;
        private Processor processor;
        private Requestor<byte[]> requestor;
        private Storage storage;
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        public DataController.Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public DataController.Builder setDataControllerConfig(DataControllerConfig dataControllerConfig)
        {
            this.config = dataControllerConfig;
            return this;
        }

        public DataController.Builder setStorage(Storage storage)
        {
            this.storage = storage;
            return this;
        }

        public DataController.Builder setProcessor(Processor processor)
        {
            this.processor = processor;
            return this;
        }

        public DataController.Builder setRequestor(Requestor<byte[]> requestor)
        {
            this.requestor = requestor;
            return this;
        }

        public DataController.Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
        {
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
            return this;
        }

        /**
         * Every dependency is required, including the exception handler that addEvent calls
         * without a null check.
         */
        public DataController build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(config, "Data Controller Config");
            Validator.notNull(config.getDataControllerId(), "Id");
            Validator.notNull(storage, "Storage");
            Validator.notNull(processor, "Processor");
            Validator.notNull(requestor, "Requestor");
            Validator.notNull(uncaughtExceptionHandler, "Uncaught Exception Handler");

            return new DataController(this);
        }


    }

}
