/*
 * Builds a ProfileData by letting the base DeviceProfileProvider fill the common device fields,
 * then running ProfileData's static loaders in a fixed order. The private constructor takes its
 * dependencies from SdkLocator, so getProfileData is the entry point and expects the SDK
 * components to be registered. loadProfile is overridden to return the same extended profile, so
 * callers going through the base type also get the location fields.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.profile.DeviceProfileProvider;

public class ProfileDataProvider extends DeviceProfileProvider
{

    private ProfileDataProvider()
    {
        super(ProfileData.class, SdkLocator.getConnectivity(), SdkLocator.getTaskExecutor());
    }

    public static ProfileData getProfileData(Context context)
    {
        ProfileDataProvider provider = new ProfileDataProvider();
        return provider.createProfile(context);
    }

    public ProfileData createProfile(Context context)
    {
        // Must call super.loadProfile explicitly, because loadProfile here would recurse into this
        // override without end. The cast relies on the base provider instantiating the ProfileData
        // class passed to its constructor.
        ProfileData profile = (ProfileData) super.loadProfile(context);

        ProfileData.loadRequestedPermissions(context, profile);
        // Must follow loadRequestedPermissions, since it filters that list.
        ProfileData.loadRuntimePermissions(context, profile);
        ProfileData.loadPlayServicesState(context, profile);
        ProfileData.loadWifiState(profile);
        ProfileData.loadLocationProviders(context, profile);
        ProfileData.loadUserProfile(context, profile);

        return profile;
    }

    @Override
    public DeviceProfile loadProfile(Context context)
    {
        return createProfile(context);
    }

}
