/*
 * Declares a persistence contract for DataRecord jobs: inserting a record and getting an int back,
 * listing jobs in either order, fetching or removing by string ids, clearing and flushing, plus
 * three integer job-state codes.
 */
package com.nornera.android.core.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface JobStore
{
    int STATE_PENDING = 1;
    int STATE_RUNNING = 2;
    int STATE_DONE = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface Marker
    {
    }

    int insert(DataRecord data);

    List<DataRecord> getJobs(boolean ascending);

    void clear();

    void remove(List<String> list);

    List<DataRecord> getJobsByIds(List<String> values);

    void flush();
}
