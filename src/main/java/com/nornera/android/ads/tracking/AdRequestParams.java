/*
 * Carries the settings for one ad request (ad unit type, optional AdType, the AdRequest and a
 * timeout) and turns them into a JSON body through toJson. Every constructor chains to the
 * five-argument one, which replaces a null request with an empty AdRequest. toJson merges device
 * profile data, the user agent, a unit size for non-smart banners, the request's user, locale and
 * child-directed data, and a development_params object; it wraps any JSONException in a
 * JsonException.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AppSession;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.internal.Internal;
import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.LocaleUtils;
import com.nornera.android.core.internal.UserAgent;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams
{

    public String adUnitType;

    /**
     * Null when built by the string-based constructor, in which case toJson adds no unit_size.
     */
    public AdType adType;

    @Internal
    private AdRequest request;

    private int timeout;

    private TimeUnit timeUnit;

    /**
     * Defaults to a 7-second timeout.
     */
    public AdRequestParams(AdType adType, AdRequest request)
    {
        this(adType, request, 7, TimeUnit.SECONDS);
    }

    public AdRequestParams(AdType adType, AdRequest request, int requestTimeout)
    {
        this(adType, request, requestTimeout, TimeUnit.SECONDS);
    }

    /**
     * Derives the unit type from adType, so adType must be non-null here.
     */
    public AdRequestParams(AdType adType, AdRequest request, int requestTimeout, TimeUnit timeUnit)
    {
        this(adType.getAdUnitType(), adType, request, requestTimeout, timeUnit);
    }

    public AdRequestParams(String adUnitType,
                           AdRequest request,
                           int requestTimeout)
    {
        this(adUnitType, null, request, requestTimeout, TimeUnit.SECONDS);
    }

    public AdRequestParams(String adUnitType,
                           AdType adType,
                           AdRequest request,
                           int requestTimeout,
                           TimeUnit requestTimeoutUnit)
    {
        this.adUnitType = adUnitType;
        this.adType = adType;
        this.timeout = requestTimeout;
        this.timeUnit = requestTimeoutUnit;
        // After this line request is never null, whichever constructor was used.
        this.request = request != null ? request : new AdRequest();
    }

    public JSONObject toJson(final Context context) throws JsonException
    {
        try
        {
            JSONObject object = new JSONObject();

            DeviceProfile deviceProfile = DeviceProfileProvider.getDeviceProfile(context);
            deviceProfile.populateJson(context, object);

            object.putOpt("user_agent", UserAgent.getUserAgent(context));
            object.put("ad_unit_type", adUnitType);

            // unit_size needs all three conditions: unit type banner, a non-null AdType, and an
            // AdType other than SMART_BANNER. A null adUnitType throws NullPointerException here.
            if (adUnitType.equals("banner") && adType != null && !adType.equals(AdType.SMART_BANNER))
            {
                object.put("unit_size", adType.getSize(context)
                        .parseToJSON());
            }

            if (request != null)
            {
                object.putOpt("mediation_request_agent", request.getRequestAgent());

                UserProfile requestProfile = request.getUserProfile();
                // A valid profile on the request wins; otherwise a valid saved profile is used.
                // With neither, no user_profile key is written.
                if (requestProfile != null && requestProfile.isValid())
                {
                    object.put("user_profile", requestProfile.parseToJSON());
                } else
                {
                    UserProfile savedUserProfile = UserProfile.getSavedProfile(context);
                    if (savedUserProfile != null && savedUserProfile.isValid())
                    {
                        object.put("user_profile", savedUserProfile.parseToJSON());
                    }
                }

                if (request.getLocale() != null)
                {
                    LocaleUtils.putLocale(request.getLocale(), object);
                }

                // Written for every request, whatever value the request holds.
                object.put("tagged_child", request.getTaggedForChildren());

                // The key is written only when the flag is true, so a disabled config leaves it
                // absent rather than false.
                if (request.isNativeListConfigEnabled())
                {
                    object.putOpt("native_list_config_enabled", request.isNativeListConfigEnabled());
                }
            }

            object.putOpt("development_params", buildDevelopmentParams(context));

            return object;
        } catch (JSONException e)
        {
            throw new JsonException("AdRequestParam json parser has failed", e);
        }
    }

    /**
     * A creative id forces development to false, replacing the session value because putOpt
     * overwrites the key. With a development session and creative id c1, the result is development
     * false and test_creative_id c1. test_html is added only when non-empty.
     */
    private JSONObject buildDevelopmentParams(Context context) throws JSONException
    {
        JSONObject developmentParams = new JSONObject();

        developmentParams.putOpt("development", AppSession.isDevelopment(context));

        if (!Validator.isNullOrEmpty(request.getTestHtml()))
        {
            developmentParams.put("test_html", request.getTestHtml());
        }

        if (request.getCreativeId() != null)
        {
            developmentParams.putOpt("test_creative_id", request.getCreativeId());
            developmentParams.putOpt("development", false);
        }

        return developmentParams;
    }

    /**
     * Returns the int widened to long; read it with getTimeUnit, for example 7 and SECONDS from
     * the two-argument constructor.
     */
    public long getTimeout()
    {
        return timeout;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    /**
     * The constructor never leaves request null, so this always delegates to the request.
     */
    public String getAdUnitId()
    {
        return request != null ? request.getAdUnitId() : null;
    }
}
