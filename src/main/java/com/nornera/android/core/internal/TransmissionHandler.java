/*
 * Supplies the steps DataSyncController runs on each tick (build a request, handle the response
 * bytes, handle errors) and the storage-key prefix for the persisted schedule.
 */
package com.nornera.android.core.internal;

import android.content.Context;

public interface TransmissionHandler extends ErrorListener
{
    DataPacket createRequest(Context appContext, ResponseCallback<DataModel> callback);

    void sendData(Context appContext, byte[] response, ResponseCallback<DataModel> callback);

    void onError(Throwable error, ResponseCallback<DataModel> callback);

    boolean isReady(ResponseCallback<DataModel> callback);

    String getStorageKey();

    void cancel();
}
