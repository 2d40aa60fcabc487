package com.nornera.android.core.config;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Settings for the installed applications upload; by default the upload is off and the interval is
 * seven days.
 */
public class UserApplicationsConfig extends JsonableModel
{
    private static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);

    @JsonField(key = "inter_upload")
    long intervalBetweenUploads;

    @JsonField(key = "inst_pkgs_enabled")
    boolean installedAppsUploadEnabled;

    /**
     * reset is called first, so a field left out of the JSON keeps its default, such as the seven
     * day interval.
     */
    public UserApplicationsConfig(JSONObject jsonObject) throws InvalidMappingException
    {
        reset();
        parseFromJSON(jsonObject);
    }

    public UserApplicationsConfig()
    {
        reset();
    }

    public long getIntervalBetweenEachUpload()
    {
        return intervalBetweenUploads;
    }

    public boolean isInstalledAppsUploadEnabled()
    {
        return installedAppsUploadEnabled;
    }

    /**
     * The upload is disabled until the server turns it on.
     */
    public void reset()
    {
        intervalBetweenUploads = DEFAULT_UPLOAD_INTERVAL;
        installedAppsUploadEnabled = false;
    }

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

        UserApplicationsConfig that = (UserApplicationsConfig) o;

        return intervalBetweenUploads == that.intervalBetweenUploads && installedAppsUploadEnabled == that.installedAppsUploadEnabled;

    }

    /**
     * Matches equals: the long is folded by XOR of its high and low halves, then the flag adds 1
     * or 0.
     */
    @Override
    public int hashCode()
    {
        int result = (int) (intervalBetweenUploads ^ (intervalBetweenUploads >>> 32));
        result = 31 * result + (installedAppsUploadEnabled ? 1 : 0);
        return result;
    }
}
