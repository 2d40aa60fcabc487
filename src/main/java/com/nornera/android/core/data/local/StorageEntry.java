package com.nornera.android.core.data.local;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parallel lists: the timestamp at each index belongs to the value map at that index.
 */
public class StorageEntry
{
    private List<Long> mTimestampsList = new ArrayList<Long>();
    private List<Map<String, Serializable>> mValuesList = new ArrayList<Map<String, Serializable>>();

    /**
     * Both lists grow together, keeping their indices aligned.
     */
    public void add(long timestamp, Map<String, Serializable> values)
    {
        mTimestampsList.add(timestamp);
        mValuesList.add(values);
    }

    public List<Map<String, Serializable>> getValuesList()
    {
        return mValuesList;
    }

    public List<Long> getTimestampsList()
    {
        return mTimestampsList;
    }

    /**
     * Looks up by equals, so the timestamp of the first equal map is returned; -1 means not found.
     */
    public long getTimestampFromValues(Map<String, Serializable> values)
    {
        int position = mValuesList.indexOf(values);
        if (position > -1)
        {
            return mTimestampsList.get(position);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Order matters: the same records in another order are not equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageEntry that = (StorageEntry) o;

        if (mTimestampsList != null ? !mTimestampsList.equals(that.mTimestampsList) : that.mTimestampsList != null)
        {
            return false;
        }
        return !(mValuesList != null ? !mValuesList.equals(that.mValuesList) : that.mValuesList != null);

    }

    @Override
    public int hashCode()
    {
        int result = mTimestampsList != null ? mTimestampsList.hashCode() : 0;
        result = 31 * result + (mValuesList != null ? mValuesList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "StorageEntry{" +
                "mTimestampsList=" + mTimestampsList +
                ", mValuesList=" + mValuesList +
                '}';
    }
}
