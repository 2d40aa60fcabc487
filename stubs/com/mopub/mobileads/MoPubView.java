// Stand-in for the MoPub SDK's banner view com.mopub.mobileads.MoPubView (ad SDK, not rebuilt).
// Nothing reaches a network: loadAd answers on the main thread with one plain text banner that
// names the ad unit that asked, with NO_FILL when the ad unit id is empty, or with NO_CONNECTION
// when the device has no network connection.
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean autorefreshEnabled = true;
    private boolean destroyed = false;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                NetworkInfo network = ((ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                MoPubErrorCode error = TextUtils.isEmpty(adUnitId) ? MoPubErrorCode.NO_FILL
                        : network == null || !network.isConnected() ? MoPubErrorCode.NO_CONNECTION : null;
                if (error != null) {
                    if (listener != null) listener.onBannerFailed(MoPubView.this, error);
                    return;
                }
                TextView creative = new TextView(getContext());
                creative.setText("Ad: " + adUnitId);
                removeAllViews();
                addView(creative);
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    /** Drops the creative and the listener; a destroyed banner loads nothing more. */
    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
