/*
 * Renders a DisplayAd's markup into one AdWebView that is placed inside the AdContentView and
 * reused for every later ad. The web view's listener feeds load, click and error events back into
 * the base renderer through renderAd, handleClick and showError. The layout size comes from the
 * ad's dp size through ScreenMetrics, and smart banners also get side margins that center them on
 * screen. destroy tears down the web view before the base renderer.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdRenderer;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.ClickUrl;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.internal.Size;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.Validator;

/**
 * Object that manages the visual state of the view, using {@link com.nornera.android.ads.views.AdWebView}
 * as the underlying structure.
 */
public class AdWebViewRenderer extends AdRenderer<DisplayAd>
{
    /**
     * Log tag used when a click fails.
     */
    private static final String TAG = Logger.forClass(AdWebViewRenderer.class);

    /**
     * Null until the first bindAd and reused afterwards, which is why destroy checks it for null.
     */
    private AdWebView webView;

    /**
     * The size resolver.
     */
    private ScreenMetrics sizeResolver;

    /**
     * Creates a new {@link AdWebViewRenderer}.
     *
     * @param view The view container.
     */
    public AdWebViewRenderer(AdContentView view)
    {
        super(view);
        // Used by createLayoutParams both for the dp to pixel conversion and for the screen size.
        this.sizeResolver = AdServiceLocator.getDeviceInfo();
    }

    /**
     * Only the first call creates, wires, attaches and adds the web view, with layout params sized
     * from that first ad. Later ads reuse the same view and params, and every call loads the new
     * markup.
     */
    @Override
    protected void bindAd(AdContentView view, DisplayAd ad)
    {
        if (webView == null)
        {
            webView = new AdWebView(view.getContext());
            webView.setAdWebViewClient(webViewListener);
            webView.attach(view);
            view.addView(webView, createLayoutParams(view.getContext(), view.getType(), ad));
        }

        webView.load(ad, ad.getMarkup());
    }

    /**
     * onLoaded sets the smart banner background before renderAd runs. onClick consumes every URL,
     * and onError forwards only the error.
     */
    private AdWebViewListener webViewListener = new AdWebViewListener()
    {
        @Override
        public void onLoaded(AdWebView source)
        {
            AdContentView view = getView();
            if (view != null)
            {
                if (view.getType() == AdType.SMART_BANNER)
                {
                    view.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
                }

                // The redraw is requested only while the view is attached to a window.
                if (view.isAttachedToWindow()) view.invalidate();
            }

            // Runs even when getView() returned null.
            renderAd(source.getAd());
        }

        @Override
        public boolean onClick(AdWebView source, String url, boolean recentlyTouched)
        {
            // Anything thrown by validation, by building the click URL or by handleClick is logged
            // under TAG and then swallowed.
            try
            {
                Validator.notNull(source.getAd(), "AdView ad");

                // Without a recent touch the click only goes to the dev log and is not handled.
                if (recentlyTouched)
                {
                    handleClick(source.getAd(), ClickUrl.build(source.getAd(), url));
                }
                else
                {
                    DevLogger.i("Click dismissed because the AdView was not recently touched.");
                }
            }
            catch (Throwable e)
            {
                AdServiceLocator.getLogger().error(TAG, e, AdSdk.ERROR_CATEGORY);
            }

            // True is returned on every path, failures included.
            return true;
        }

        @Override
        public void onError(final AdWebView source, final AdError error, final String message,
                            final String failingUrl)
        {
            showError(error);
        }
    };

    /**
     * Each dimension that resolves to 0 or less stays MATCH_PARENT. For example, a resolved size
     * of 640x0 px gives a width of 640 and a height of MATCH_PARENT.
     */
    private FrameLayout.LayoutParams createLayoutParams(Context context,
                                                        AdType type,
                                                        Advertisement ad)
    {
        final Size resolvedSize = new Size();
        sizeResolver.dpToPxSize(ad.getSize(), resolvedSize);

        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;

        if (resolvedSize.width > 0) width = (int) resolvedSize.width;
        if (resolvedSize.height > 0) height = (int) resolvedSize.height;

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        if (type == AdType.SMART_BANNER)
        {
            final Size areaSize = sizeResolver.getScreenSize(context);
            // Example: a 1080 px screen and a 640 px ad give (1080 - 640) / 2 = 220 px on each
            // side.
            final int center = (((int) areaSize.width) - ((int) resolvedSize.width)) / 2;

            // When the ad is as wide as or wider than the screen, center is 0 or less and no
            // margins are set.
            if (center > 0) layoutParams.setMargins(center, 0, center, 0);
        }

        return layoutParams;
    }

    /**
     * The web view is destroyed only if bindAd ever created it, and always before the base
     * cleanup.
     */
    @Override
    public void destroy()
    {
        if (webView != null)
        {
            webView.destroy();
        }

        super.destroy();
    }
}
