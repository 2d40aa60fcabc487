package zenlano.androidapps.calltimer.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Loads a background banner into NewNativeAdMemo when a native preload has failed ("loadAd"), and
 * destroys the cached ad and empties the cache on "stopService". While a banner is loading,
 * AdsManager reports the ad service as running.
 */
public class AdIntentService extends Service {

    private final String mBannerAdUnitId = "YOUR_MOPUB_BANNER_AD_UNIT_ID";
    private MoPubView bannerView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("loadAd".equals(action)) {
            loadBanner();
        } else if ("stopService".equals(action)) {
            releaseBanner();
            DynaNativeAd cached = NewNativeAdMemo.getInstance().getNativeAd();
            if (cached != null) {
                cached.onAdDestroyed();
            }
            NewNativeAdMemo.getInstance().setDynaNative(null);
            AdsManager.getInstance().setAdServiceRunning(false);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void loadBanner() {
        if (bannerView != null) return;
        AdsManager.getInstance().setAdServiceRunning(true);
        bannerView = new MoPubView(getApplicationContext());
        bannerView.setAdUnitId(mBannerAdUnitId);
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                DynaNativeAd ad = new DynaNativeAd(banner, DynaNativeAd.BACKGROUND_BANNER_AD_TYPE);
                ad.setTimeStamp(System.currentTimeMillis());
                NewNativeAdMemo.getInstance().setDynaNative(ad);
                // Handed to the cache, which destroys it from now on.
                bannerView = null;
                AdsManager.getInstance().setAdServiceRunning(false);
                stopSelf();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.e("CallTimer", "Background banner failed: " + errorCode.toString());
                releaseBanner();
                AdsManager.getInstance().setAdServiceRunning(false);
                stopSelf();
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
        bannerView.loadAd();
    }

    private void releaseBanner() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseBanner();
        AdsManager.getInstance().setAdServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
