/*
 * Holds the limits and switches for a data controller: transfer and request sizes, a retry
 * interval, storage and row caps, on/off flags, a priority list and disabled topics. Each field
 * marked with ConfigKey is bound to a JSON key, and both constructors call resetToDefaults before
 * anything else, so whatever parseFromJSON leaves unset keeps its default. service, databaseName
 * and dataControllerId carry no key and change only through their setters. equals, hashCode and
 * toString each cover all 18 instance fields, so two configs compare equal only when every value
 * matches, including the setter-only ones.
 */
package com.nornera.android.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataConfig extends JsonModel
{
    /**
     * Private and not named serialVersionUID, so Java serialization does not pick this value up as
     * the stream version.
     */
    private static final long SERIAL_VERSION_UID = -4114341608229322411L;

    /**
     * 30 * 1024 = 30720; the int product fits without overflow.
     */
    private static final int DEFAULT_LIMIT_WWAN_SIZE = 30 * 1024;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, one day in milliseconds; the L suffix makes the whole
     * product a long.
     */
    private static final long DEFAULT_TENTATIVE_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * 10 * 1024 * 1024 = 10,485,760, computed as an int and then widened to long.
     */
    private static final long DEFAULT_MIN_FREE_SPACE = 10 * 1024 * 1024;
    private static final int DEFAULT_MAX_MEMORY_SIZE = 10;
    /**
     * 1024 * 1024 = 1,048,576, widened to long on assignment.
     */
    private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024;
    private static final int DEFAULT_MAX_DATABASE_ROWS = 500;
    private static final boolean DEFAULT_V2_ENABLED = true;
    private static final boolean DEFAULT_ENABLED = true;
    private static final long DEFAULT_SERVER_TIMESTAMP = 0;
    /**
     * Null by default, so getPriorityList returns null until parsing or setPriorityList supplies a
     * list; equals and hashCode both treat null as a valid value.
     */
    private static final List<List<String>> DEFAULT_PRIORITY_LIST = null;
    private static final boolean DEFAULT_SIGNING_ENABLED = false;
    /**
     * resetToDefaults assigns this same instance rather than a copy, so every defaulted config
     * shares one list object, and any change to it is seen by all of them.
     */
    private static final List<String> DEFAULT_DISABLED_TOPICS = new ArrayList<String>();
    /**
     * Not final, so a new value assigned here is picked up by every later resetToDefaults call.
     */
    private static long DEFAULT_MAX_REQUEST_SIZE = 300 * 1024;
    /**
     * Public and not final: code outside this class can change the default that later
     * resetToDefaults calls apply.
     */
    public static boolean DEFAULT_CONNECTIVITY_CHECK_ENABLED = true;

    /**
     * The ConfigKey string is the only link between a JSON key and its field; renaming the Java
     * field leaves the mapping intact, while changing the key breaks it.
     */
    @ConfigKey(key = "max_transf_3g")
    private int limitWwanSize;

    @ConfigKey(key = "tt_interval")
    private long tentativeTransmissionsInterval;

    @ConfigKey(key = "min_space_req")
    private long minimumFreeSpaceRequired;

    @ConfigKey(key = "max_mem_size")
    private int maxMemorySize;

    @ConfigKey(key = "max_file_size")
    private long maxFileSize;

    @ConfigKey(key = "max_db_rows")
    private int maxDatabaseRows;

    @ConfigKey(key = "enabled")
    public boolean enabled;

    @ConfigKey(key = "v2_enabled")
    private boolean v2Enabled;

    @ConfigKey(key = "server_ts")
    private long serverTimestamp;

    @ConfigKey(key = "priority_list")
    private List<List<String>> priorityList;

    @ConfigKey(key = "disabled_topics")
    private List<String> disabledTopics;

    /**
     * The one-letter key se feeds requestSigningEnabled; match the key exactly when producing or
     * reading this JSON.
     */
    @ConfigKey(key = "se")
    private boolean requestSigningEnabled;

    @ConfigKey(key = "max_request_size")
    private long maxRequestSize;

    /**
     * Has no ConfigKey, so JSON parsing never sets it; only setService does.
     */
    private ApiEndpoint service;

    private String databaseName;

    /**
     * Keyed but with no DEFAULT_ constant; resetToDefaults sets it to the literal 2.
     */
    @ConfigKey(key = "database_version")
    private int databaseVersion;

    private String dataControllerId;

    @ConfigKey(key = "connectivity_check_enabled")
    private boolean connectivityCheckEnabled;

    /**
     * Defaults come first so that parseFromJSON overwrites only the values it sets; reversing the
     * two calls would wipe the parsed values.
     */
    public DataConfig(JSONObject jsonObject) throws JsonException
    {
        resetToDefaults();
        parseFromJSON(jsonObject);
    }

    public DataConfig()
    {
        resetToDefaults();
    }

    /**
     * Resets every keyed field plus databaseVersion, but leaves service, databaseName and
     * dataControllerId as they are, so calling it on a live instance keeps those three.
     */
    public void resetToDefaults()
    {
        databaseVersion = 2;
        limitWwanSize = DEFAULT_LIMIT_WWAN_SIZE;
        tentativeTransmissionsInterval = DEFAULT_TENTATIVE_INTERVAL;
        minimumFreeSpaceRequired = DEFAULT_MIN_FREE_SPACE;
        maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
        maxFileSize = DEFAULT_MAX_FILE_SIZE;
        maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
        enabled = DEFAULT_ENABLED;
        v2Enabled = DEFAULT_V2_ENABLED;
        serverTimestamp = DEFAULT_SERVER_TIMESTAMP;
        priorityList = DEFAULT_PRIORITY_LIST;
        disabledTopics = DEFAULT_DISABLED_TOPICS;
        maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
        requestSigningEnabled = DEFAULT_SIGNING_ENABLED;
        connectivityCheckEnabled = DEFAULT_CONNECTIVITY_CHECK_ENABLED;
    }

    public int getLimitWwanSize()
    {
        return limitWwanSize;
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
        return enabled;
    }

    public ApiEndpoint getService()
    {
        return service;
    }

    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public int getDatabaseVersion()
    {
        return databaseVersion;
    }

    public long getMaxRequestSize()
    {
        return maxRequestSize;
    }

    public String getDataControllerId()
    {
        return dataControllerId;
    }

    public List<List<String>> getPriorityList()
    {
        return priorityList;
    }

    public void setPriorityList(List<List<String>> priorityList)
    {
        this.priorityList = priorityList;
    }

    public List<String> getDisabledTopics()
    {
        return disabledTopics;
    }

    public boolean isV2Enabled()
    {
        return v2Enabled;
    }

    public boolean isRequestSigningEnabled()
    {
        return requestSigningEnabled;
    }

    public void setRequestSigningEnabled(boolean requestSigningEnabled)
    {
        this.requestSigningEnabled = requestSigningEnabled;
    }

    public boolean isConnectivityCheckEnabled()
    {
        return connectivityCheckEnabled;
    }

    public void setConnectivityCheckEnabled(boolean connectivityCheckEnabled)
    {
        this.connectivityCheckEnabled = connectivityCheckEnabled;
    }

    public void setService(ApiEndpoint service)
    {
        this.service = service;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public void setDatabaseVersion(int databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    public void setDataControllerId(String dataControllerId)
    {
        this.dataControllerId = dataControllerId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // DataConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DataConfig that = (DataConfig) o;

        if (limitWwanSize != that.limitWwanSize) {
            return false;
        }
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) {
            return false;
        }
        if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired) {
            return false;
        }
        if (maxMemorySize != that.maxMemorySize) {
            return false;
        }
        if (maxFileSize != that.maxFileSize) {
            return false;
        }
        if (maxDatabaseRows != that.maxDatabaseRows) {
            return false;
        }
        if (enabled != that.enabled) {
            return false;
        }
        if (v2Enabled != that.v2Enabled) {
            return false;
        }
        if (serverTimestamp != that.serverTimestamp) {
            return false;
        }
        if (requestSigningEnabled != that.requestSigningEnabled) {
            return false;
        }
        if (maxRequestSize != that.maxRequestSize) {
            return false;
        }
        if (databaseVersion != that.databaseVersion) {
            return false;
        }
        // Null-safe comparison: two null lists are equal, while a null list and a non-null list
        // are not.
        if (priorityList != null ? !priorityList.equals(that.priorityList) : that.priorityList != null) {
            return false;
        }
        if (disabledTopics != null ? !disabledTopics.equals(that.disabledTopics) : that.disabledTopics != null) {
            return false;
        }
        if (service != null ? !service.equals(that.service) : that.service != null) {
            return false;
        }
        if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null) {
            return false;
        }
        if (connectivityCheckEnabled != that.connectivityCheckEnabled) {
            return false;
        }
        return dataControllerId != null ? dataControllerId.equals(that.dataControllerId) : that.dataControllerId == null;
    }

    /**
     * Folds the same 18 fields that equals compares, using the usual 31 multiplier, so equal
     * configs always hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = limitWwanSize;
        // The >>> operator binds tighter than ^, so this is x ^ (x >>> 32); for the default
        // 86,400,000 the upper 32 bits are zero and the term reduces to the value itself.
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ tentativeTransmissionsInterval >>> 32);
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ minimumFreeSpaceRequired >>> 32);
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ maxFileSize >>> 32);
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (v2Enabled ? 1 : 0);
        result = 31 * result + (int) (serverTimestamp ^ serverTimestamp >>> 32);
        result = 31 * result + (priorityList != null ? priorityList.hashCode() : 0);
        result = 31 * result + (disabledTopics != null ? disabledTopics.hashCode() : 0);
        result = 31 * result + (requestSigningEnabled ? 1 : 0);
        result = 31 * result + (int) (maxRequestSize ^ maxRequestSize >>> 32);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + databaseVersion;
        result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
        result = 31 * result + (connectivityCheckEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Prints all 18 fields under the label DataControllerConfig; databaseName and
        // dataControllerId are wrapped in single quotes, so a null value shows as 'null'.
        return "DataControllerConfig{" +
                "limitWWANSize=" + limitWwanSize +
                ", tentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", minimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
                ", maxMemorySize=" + maxMemorySize +
                ", maxFileSize=" + maxFileSize +
                ", maxDatabaseRows=" + maxDatabaseRows +
                ", enabled=" + enabled +
                ", v2Enabled=" + v2Enabled +
                ", serverTimestamp=" + serverTimestamp +
                ", priorityList=" + priorityList +
                ", disabledTopics=" + disabledTopics +
                ", requestSigningEnabled=" + requestSigningEnabled +
                ", maxRequestSize=" + maxRequestSize +
                ", service=" + service +
                ", databaseName='" + databaseName + '\'' +
                ", databaseVersion=" + databaseVersion +
                ", dataControllerId='" + dataControllerId + '\'' +
                ", connectivityCheckEnabled=" + connectivityCheckEnabled +
                '}';
    }
}
