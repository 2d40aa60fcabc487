package com.nornera.android.core.config;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Data controller limits from the server; reset holds the defaults, used when not built from JSON.
 */
public class DataControllerConfig extends JsonableModel
{
    /**
     * Value in kilobytes: 30 * 1024 = 30720 KB, which is 30 MB a day.
     */
    private static final int DEFAULT_WWAN_DAILY_TRANSMISSION_LIMIT_KB = 30 * 1024;
    private static final long DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final long DEFAULT_MIN_FREE_SPACE_REQUIRED_BYTES = 10 * 1024 * 1024; // 10MB
    private static final int DEFAULT_MAX_MEMORY_SIZE = 10;
    private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024; // 1MB
    private static final int DEFAULT_MAX_DATABASE_ROWS = 500;

    @JsonableModel.JsonField(key = "max_transf_3g")
    private int limitWWANSize;

    @JsonField(key = "tt_interval")
    private long tentativeTransmissionsInterval;

    @JsonableModel.JsonField(key = "min_space_req")
    private long minimumFreeSpaceRequired;

    @JsonableModel.JsonField(key = "max_mem_size")
    private int maxMemorySize;

    @JsonableModel.JsonField(key = "max_file_size")
    private long maxFileSize;

    @JsonableModel.JsonField(key = "max_db_rows")
    private int maxDatabaseRows;

    @JsonableModel.JsonField(key = "enabled")
    public boolean mEnabled;

    @JsonableModel.JsonField(key = "server_ts")
    private long serverTimestamp;

    /**
     * The fields without a JsonField key are not read from JSON and are set by their setters.
     */
    private RestfulMethod service;
    private String databaseName;
    private int databaseVersion;
    private String dataControllerId;

    /**
     * Fields missing from the JSON are not given defaults here, since reset is not called on this
     * path.
     */
    public DataControllerConfig(JSONObject jsonObject) throws InvalidMappingException
    {
        parseFromJSON(jsonObject);
    }

    public DataControllerConfig()
    {
        reset();
    }

    public void reset()
    {
        limitWWANSize = DEFAULT_WWAN_DAILY_TRANSMISSION_LIMIT_KB;
        tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL_MILLIS;
        minimumFreeSpaceRequired = DEFAULT_MIN_FREE_SPACE_REQUIRED_BYTES;
        maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
        maxFileSize = DEFAULT_MAX_FILE_SIZE;
        maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
        mEnabled = true;
        serverTimestamp = 0L;
    }

    public int getLimitWWANSize()
    {
        return limitWWANSize;
    }

    public long getTentativeTransmissionsInterval()
    {
        return tentativeTransmissionsInterval;
    }

    public long getMinimumFreeSpaceRequired()
    {
        return minimumFreeSpaceRequired;
    }

    public int getMaxMemorySize()
    {
        return maxMemorySize;
    }

    public long getMaxFileSize()
    {
        return maxFileSize;
    }

    public int getMaxDatabaseRows()
    {
        return maxDatabaseRows;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public RestfulMethod getService()
    {
        return service;
    }

    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public void setService(RestfulMethod service)
    {
        this.service = service;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion()
    {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    public String getDataControllerId()
    {
        return dataControllerId;
    }

    public void setDataControllerId(String dataControllerId)
    {
        this.dataControllerId = dataControllerId;
    }

    /**
     * Compares every field, including the ones set by setters and the server timestamp, so two
     * configs with equal limits but a different timestamp differ.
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

        DataControllerConfig that = (DataControllerConfig) o;

        return limitWWANSize == that.limitWWANSize
                && tentativeTransmissionsInterval == that.tentativeTransmissionsInterval
                && minimumFreeSpaceRequired == that.minimumFreeSpaceRequired
                && maxMemorySize == that.maxMemorySize
                && maxFileSize == that.maxFileSize
                && maxDatabaseRows == that.maxDatabaseRows
                && mEnabled == that.mEnabled && databaseVersion == that.databaseVersion
                && !(service != null ? !service.equals(that.service) : that.service != null)
                && !(databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
                && serverTimestamp == that.serverTimestamp
                && !(dataControllerId != null ? !dataControllerId.equals(that.dataControllerId) : that.dataControllerId != null);
    }

    /**
     * Uses the same fields as equals; long fields are folded by high XOR low 32 bits to fit an
     * int.
     */
    @Override
    public int hashCode()
    {
        int result = limitWWANSize;
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (mEnabled ? 1 : 0);
        result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + databaseVersion;
        result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
        return result;
    }
}
