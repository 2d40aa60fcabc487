/*
 * Runs one periodic sync job. start builds a SyncWorker on a one-day interval, keyed by the
 * handler's storage key. On each tick, on the background pool, the handler builds a request, the
 * NetworkRequestor sends it, and the response bytes go back to the handler, or a failure goes to
 * the callback. Worker errors go to handler.onError, and stop cancels and drops the worker so that
 * start can run again.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.log.Logger;

public class DataSyncController
{
    private static final String logTag = Logger.getTag(DataSyncController.class);

    private Worker scheduler;
    private NetworkRequestor transmitter;

    public DataSyncController(Context context, ErrorParser errorParser, ErrorListener listener)
    {
        transmitter = new NetworkRequestor.NetworkRequestorBuilder().setContext(context).setErrorParser(errorParser).setListener(listener).build();
    }

    public DataSyncController(NetworkRequestor transmitter)
    {
        this.transmitter = transmitter;
    }

    public boolean start(
            final Context context,
            final ApiEndpoint apiEndpoint,
            final TransmissionHandler handler,
            final ResponseCallback<DataModel> callback
    )
    {
        // Only one worker at a time: a second start returns false and ignores its arguments, even
        // a different endpoint or handler, until stop is called.
        if (scheduler != null) {
            return false;
        }

        scheduler = new SyncWorker(context, DataModel.ONE_DAY_MILLIS, handler.getStorageKey(), new DataLifecycle() {
            @Override
            public void onTick()
            {
                Task.newBuilder().setExecutor(ThreadPools.getBackgroundPool()).setBlock(new VoidBlock() {
                    @Override
                    public void execute()
                    {
                        // Runs on a background-pool thread, so createRequest and sendData must not
                        // assume the main thread.
                        DataPacket request = handler.createRequest(context, callback);

                        transmitter.send(request, apiEndpoint, new ResponseCallback<byte[]>() {
                            @Override
                            public void onSuccess(byte[] response)
                            {
                                handler.sendData(context, response, callback);
                            }

                            @Override
                            public void onFailure(DataException e)
                            {
                                // The callback may be null; in that case a send failure is dropped
                                // here, though the same null callback is still passed on to the
                                // handler methods.
                                if(callback!=null){
                                    callback.onFailure(e);
                                }
                            }
                        });

                    }
                }).submit();
            }

            @Override
            public void onError(Throwable error)
            {
                handler.onError(error, callback);

            }
        });
        scheduler.start();
        return true;
    }

    public void stop()
    {
        // Reads the field once into a local, so the null check and the cancel act on the same
        // worker.
        Worker scheduler = this.scheduler;
        if (scheduler != null) {
            scheduler.cancel();

            // Clearing the field is what lets a later start create a new worker instead of
            // returning false.
            this.scheduler = null;
        }
    }

}
