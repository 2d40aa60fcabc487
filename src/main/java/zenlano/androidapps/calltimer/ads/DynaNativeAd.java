/*
 * Wraps one loaded ad object with an integer type code and a load timestamp, so an ad from any
 * network can sit behind one reference. The type code picks the cast used when the ad is released.
 * onAdDestroyed casts the held object to the matching ad class and destroys it. It then drops the
 * reference, so a second call does nothing.
 */
package zenlano.androidapps.calltimer.ads;

import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

public class DynaNativeAd implements AdLifeCycle {


    /**
     * Held as Object because it may be a native ad, a banner view or an AdView. Its real class
     * must match mAdType, or the cast in onAdDestroyed throws; that exception is caught, printed
     * and the reference is still cleared.
     */
    private Object mNativeAd = null;
    private int mAdType;

    // NEW AD TYPE MUST BE ADDED HERE
    public static final int CALLDORADO_AD_TYPE = 1;
    public static final int MOPUB_AD_TYPE = 2;
    public static final int BACKGROUND_BANNER_AD_TYPE = 3;
    public static final int ADMOB_BACKGROUND_AD_TYPE = 4;


    /**
     * Milliseconds since the epoch, set by the loader when the ad is stored; zero until set.
     */
    private long timeStamp;


    public long getTimeStamp() {
        return timeStamp;
    }

    public synchronized void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    public DynaNativeAd(Object nativeAd, int mAdType) {
        this.mNativeAd = nativeAd;
        this.mAdType = mAdType;
    }

    public synchronized Object getNativeAd() {
        return mNativeAd;
    }

    public synchronized int getAdType() {
        return mAdType;
    }


    @Override
    public void onAdPaused() {

        if (mAdType == CALLDORADO_AD_TYPE && mNativeAd != null) {
        }

    }

    @Override
    public void onAdResumed() {

        if (mAdType == CALLDORADO_AD_TYPE && mNativeAd != null) {
        }
    }


    // NEW AD TYPE MUST ADD DESTROY METHOD HERE
    @Override
    public void onAdDestroyed() {

        if (mNativeAd != null) {
            Log.d("CallTimer", "===Destroying Dyna Ad");
            // Types with no case here, such as CALLDORADO_AD_TYPE, are not destroyed, but their
            // reference is still cleared below.
            switch (mAdType) {
                case MOPUB_AD_TYPE:
                    if (mNativeAd != null) {
                        try {

                            ((NativeAd) mNativeAd).destroy();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;


                case BACKGROUND_BANNER_AD_TYPE:
                    if (mNativeAd != null) {
                        try {
                            ((MoPubView) mNativeAd).destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case ADMOB_BACKGROUND_AD_TYPE:

                    if (mNativeAd != null) {
                        try {
                            AdView adView = (AdView) mNativeAd;
                            Views.removeFromParent(adView); // Detach the AdView from its parent if attached.
                            // Clearing the listener before destroy leaves the view holding no
                            // callback object.
                            adView.setAdListener(null);
                            adView.destroy();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // Cleared after every branch, so repeated destroy calls are no-ops.
            mNativeAd = null;
        }
    }

}
