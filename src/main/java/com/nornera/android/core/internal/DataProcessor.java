/*
 * Converts a list of stored records into one DataPacket for sending. It also holds general data
 * that goes into every packet.
 */
package com.nornera.android.core.internal;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface DataProcessor
{
  public DataPacket toPacket(List<DataRecord> data) throws IOException;

  public void setGeneralData(Map<String, Serializable> generalData);
}
