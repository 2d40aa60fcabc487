/*
 * Sends a packet to an endpoint and reports the parsed result of type G, or a DataException,
 * through the callback.
 */
package com.nornera.android.core.internal;

public interface DataRequestor<G>
{
  public void send(DataPacket packet, ApiEndpoint apiEndpoint, ResultCallback2<G> callback);
}
