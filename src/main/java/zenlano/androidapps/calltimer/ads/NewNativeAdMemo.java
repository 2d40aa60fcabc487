/*
 * Keeps one eagerly created singleton that requests a native ad through MoPub and stores the
 * result as a DynaNativeAd. Callers must set a context before preloadNativeAd, because no request
 * is made while the context is null. Each load or failure callback clears the context, so a
 * preload after a callback needs a new setContext first. On load, the ad is wrapped with the MoPub
 * type and a timestamp. On failure, a background request starts AdIntentService with action
 * loadAd, while a foreground one clears the stored ad.
 */
package zenlano.androidapps.calltimer.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import zenlano.androidapps.calltimer.R;

import java.util.EnumSet;

public class NewNativeAdMemo implements AdLifeCycle {

    /**
     * Created at class load, so getInstance never returns null and needs no lock.
     */
    private static NewNativeAdMemo ourInstance = new NewNativeAdMemo();
    private DynaNativeAd mDynaNativeAd = null;
    /**
     * Shared between preload and the listener callbacks: set by setContext and nulled in each
     * callback.
     */
    private Context mContext;
    private final String mAdUnitId = "YOUR_MOPUB_NATIVE_AD_UNIT_ID";
    private final String AMPRILI_AD_UNIT_ID = "YOUR_AMPRILI_AD_UNIT_ID";
    private final String mBannerAdUnitId = "YOUR_MOPUB_BANNER_AD_UNIT_ID";

    public static NewNativeAdMemo getInstance() {
        return ourInstance;
    }

    private NewNativeAdMemo() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * May be null before any load has finished or after a foreground failure.
     */
    public synchronized DynaNativeAd getNativeAd() {
        return mDynaNativeAd;
    }


    /**
     * Replaces the stored reference without destroying the ad it held before.
     */
    public synchronized void setDynaNative(DynaNativeAd dynaNativeAd) {
        this.mDynaNativeAd = dynaNativeAd;
    }


    // Background ad types fall back to the ad service when loading fails.
    public void preloadNativeAd(int adType) {
        // Any other type code, including CALLDORADO_AD_TYPE, requests nothing; both background
        // types share one path.
        switch (adType) {
            case DynaNativeAd.MOPUB_AD_TYPE:
                preloadNativeOrBackgroundBanner(false);
                break;
            case DynaNativeAd.BACKGROUND_BANNER_AD_TYPE:
            case DynaNativeAd.ADMOB_BACKGROUND_AD_TYPE:
                preloadNativeOrBackgroundBanner(true);
                break;
            default:
                break;
        }
    }


    /**
     * isBackground changes only failure handling; a successful load is always stored as
     * MOPUB_AD_TYPE, even for the background types.
     */
    private void preloadNativeOrBackgroundBanner(final boolean isBackground) {

        // Static layout binder, shared by the Facebook and static renderers.
        final ViewBinder mCoreNativeViewBinder = new ViewBinder.Builder(R.layout.native_core_layout)
                .titleId(R.id.n_native_ad_title)
                .textId(R.id.n_native_ad_text)
                .iconImageId(R.id.n_native_ad_icon_image)
                .mainImageId(R.id.n_native_ad_main_image)
                .callToActionId(R.id.n_native_cta)
                .privacyInformationIconImageId(R.id.n_native_privacy_information_icon_image)
                .build();

        MoPubNative.MoPubNativeNetworkListener customNativeNetworkListener;
        customNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                Log.d("CallTimer", "====Background native ad loaded.");

                // Stored as MOPUB_AD_TYPE, so onAdDestroyed later casts it to NativeAd.
                DynaNativeAd dda = new DynaNativeAd(nativeAd, DynaNativeAd.MOPUB_AD_TYPE);
                dda.setTimeStamp(System.currentTimeMillis());


                setDynaNative(dda);
                // Drops the context once the request has finished; the next preload needs
                // setContext again.
                mContext = null;
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {

                // The two groups of error codes act the same and differ only in the extra debug
                // log line in the first group.
                switch (errorCode) {

                    case SERVER_ERROR_RESPONSE_CODE:
                    case EMPTY_AD_RESPONSE:
                    case NETWORK_NO_FILL:
                    case UNSPECIFIED:
                        if (isBackground) {

                            Log.d("CallTimer", "===Before start Ad service==");

                            // Skipped if the context was already cleared before this callback ran,
                            // in which case no fallback service starts.
                            if (mContext != null) {
                                mContext.startService(new Intent(mContext, AdIntentService.class).setAction("loadAd"));
                            }

                        } else {
                            // A foreground failure leaves no ad stored, without destroying the
                            // previous one.
                            setDynaNative(null);
                        }
                        mContext = null;
                        break;
                    case NETWORK_INVALID_REQUEST:
                    case NETWORK_TIMEOUT:
                    default:
                        if (isBackground) {
                            if (mContext != null) {
                                mContext.startService(new Intent(mContext, AdIntentService.class).setAction("loadAd"));
                            }
                        } else {
                            setDynaNative(null);
                        }
                        mContext = null;
                        break;
                }


                Log.e("CallTimer", "Native failed: " + errorCode.toString());

            }
        };


        // Without a context nothing is requested, no listener is created with a request, and the
        // stored ad stays as it is.
        if (mContext != null) {
            MoPubNative moPubNative = new MoPubNative(mContext, mAdUnitId, customNativeNetworkListener);


            final MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(mCoreNativeViewBinder);


            // The video layout binds the call-to-action to a different id than the static binders
            // do.
            MediaViewBinder mvb = new MediaViewBinder.Builder(R.layout.mopub_native_video)
                    .titleId(R.id.n_native_ad_title)
                    .textId(R.id.n_native_ad_text)
                    .mediaLayoutId(R.id.n_native_media_layout)
                    .iconImageId(R.id.n_native_ad_icon_image)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .privacyInformationIconImageId(R.id.n_native_privacy_information_icon_image)
                    .build();

            MoPubVideoNativeAdRenderer videoNativeAdRenderer;
            videoNativeAdRenderer = new MoPubVideoNativeAdRenderer(mvb);


            // Same bindings as mCoreNativeViewBinder, built as a separate instance for the Google
            // renderer.
            final ViewBinder googleViewBinder = new ViewBinder.Builder(R.layout.native_core_layout)
                    .titleId(R.id.n_native_ad_title)
                    .textId(R.id.n_native_ad_text)
                    .iconImageId(R.id.n_native_ad_icon_image)
                    .mainImageId(R.id.n_native_ad_main_image)
                    .callToActionId(R.id.n_native_cta)
                    .privacyInformationIconImageId(R.id.n_native_privacy_information_icon_image)
                    .build();


            final GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(googleViewBinder);


            moPubNative.registerAdRenderer(new FacebookAdRenderer(mCoreNativeViewBinder));
            moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);
            moPubNative.registerAdRenderer(videoNativeAdRenderer);
            moPubNative.registerAdRenderer(staticNativeAdRenderer);


            // Asks for main image, icon, title, text and call-to-action assets, sending empty
            // keywords and no location.
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            );


            RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .keywords("")
                    .location(null)
                    .desiredAssets(desiredAssets)
                    .build();

            // An exception from makeRequest is only printed, and the stored ad is not changed
            // here.
            try {
                moPubNative.makeRequest(mRequestParameters);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }


    /**
     * These lifecycle methods are no-ops, so pausing, resuming or destroying the memo leaves
     * mDynaNativeAd and its ad untouched.
     */
    @Override
    public void onAdPaused() {

    }

    @Override
    public void onAdResumed() {

    }


    @Override
    public void onAdDestroyed() {

    }


}
