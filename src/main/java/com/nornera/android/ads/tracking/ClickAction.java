/*
 * Decides and carries out what happens when an ad is clicked, trying in order a resolvable
 * deeplink, an in-app notification view, an in-app browser for plain web URLs, and finally any
 * activity or DeeplinkLauncher that can open the destination. One private routine serves both the
 * real click and a check-only run that just reports whether a click could be handled. The instance
 * remembers the last URL it opened and records opened URLs on the ClickUrls it was given.
 * saveState and restoreState carry the ad, its URLs and that last URL across a Bundle.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.ClickUrls;
import com.nornera.android.ads.notification.NotificationIntentFactory;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.UrlIntents;
import com.nornera.android.core.util.Validator;

public class ClickAction
{
    private static final String logTag = Logger.tagFor(ClickAction.class);

    private static Factory factory = new Factory();

    private String lastOpenUrl;
    private Advertisement ad;
    private ClickUrls adClickUrl;

    protected ClickAction(Advertisement ad, ClickUrls adClickUrl)
    {
        this.ad = ad;
        this.adClickUrl = adClickUrl;
    }

    public boolean performClick(Context context)
    {
        // Runs the full click with side effects; returns false only when nothing can handle the
        // destination URL.
        return performClickAction(context, true);
    }

    /**
     * Builds a throwaway instance and runs in check-only mode, so nothing is opened or recorded;
     * the result only says whether a click would be handled.
     */
    public static boolean performClick(Context context, Advertisement ad, ClickUrls adClickUrl) {
        return new ClickAction(ad, adClickUrl).performClickAction(context, false);
    }

    // When performClick is false, only checks whether the click could be handled.
    private boolean performClickAction(Context context, boolean performClick)
    {
        if(performClick) DevLogger.i("Performing ad click action");
        boolean willHandleClick = true;

        // A deeplink wins only if a system activity or DeeplinkLauncher can resolve it; otherwise
        // control falls through to the ad's regular content.
        if (adClickUrl.getDeeplinkUrl() != null && canHandleUrl(context, adClickUrl.getDeeplinkUrl()))
        {
            if(performClick) openUrl(context, adClickUrl.getDeeplinkUrl());
        }
        else
        {
            if(adClickUrl.getDeeplinkUrl() != null && performClick) DevLogger.i("No activity found to handle the deeplink '" + adClickUrl.getDeeplinkUrl() + "'. Regular content will be shown.");

            // This branch makes no handler check, so both modes report true here; the cast relies
            // on ads of type "notification" being NotificationAd instances.
            if (ad.getAdType().equals("notification"))
            {
                NotificationAd notificationAd = (NotificationAd) ad;
                if(performClick)
                {
                    // Inline markup is preferred; with none, the notification's HTML URL is loaded
                    // instead.
                    if(!Validator.isNullOrEmpty(notificationAd.getMarkup()))
                    {
                        AdActivity.startActivity(
                                context,
                                NotificationIntentFactory
                                        .create(notificationAd)
                                        .build()
                        );
                    }
                    else
                    {
                        AdActivity.startActivity(
                                context,
                                AdIntentFactory
                                        .createHtmlIntent(notificationAd.getHtmlUrl())
                                        .build()
                        );
                    }

                    lastOpenUrl = "notification://" + ad.getCreativeId();
                }
            }
            else if (Validator.isValidHttpUrl(adClickUrl.getClickDestinationUrl()) &&
                    !ad.isUseExternalBrowser() &&
                    Device.canHandleIntentForUriOnlyOnBrowserApp(context, adClickUrl.getClickDestinationUrl()))
            {
                if(performClick)
                {
                    AdActivity.startActivity(
                            context,
                            AdIntentFactory
                                    .createBrowserIntent(adClickUrl.getClickDestinationUrl(), ad)
                                    .build()
                    );
                    lastOpenUrl = adClickUrl.getClickDestinationUrl();
                }
            }
            else
            {
                if (canHandleUrl(context, adClickUrl.getClickDestinationUrl()))
                {
                    if(performClick) openUrl(context, adClickUrl.getClickDestinationUrl());
                }
                else
                {
                    if(performClick)DevLogger.i("Click not performed. No activity found to handle the ad url: '" + adClickUrl.getClickDestinationUrl() + "'");
                    // The only path that yields false, in both modes.
                    willHandleClick = false;
                }
            }
        }

        return willHandleClick;
    }

    private boolean canHandleUrl(Context context, String deepLink)
    {
        return Device.canHandleIntentForUri(context, deepLink) || DeeplinkLauncher.canHandle(context, deepLink);
    }

    private void openUrl(Context context, String url)
    {
        // DeeplinkLauncher takes precedence over a plain view intent when both could handle the
        // URL.
        if (DeeplinkLauncher.canHandle(context, url))
        {
            DeeplinkLauncher.launch(context, url);
        }
        else
        {
            context.startActivity(UrlIntents.create(context, url));
        }

        // Recorded after launching, so a launch that throws leaves the previous value and the
        // clicked list unchanged.
        lastOpenUrl = url;
        adClickUrl.addClickedUrl(lastOpenUrl);
    }

    public void saveState(Bundle state)
    {
        state.putSerializable("adClickUrl", adClickUrl);
        state.putSerializable("ad", ad);
        state.putString("lastOpenUrl", lastOpenUrl);
    }

    public void restoreState(Bundle state)
    {
        if (state != null)
        {
            if (state.containsKey("ad"))
            {
                // A missing or null entry keeps the current value, so a partial Bundle does not
                // wipe state.
                Advertisement savedAd = (Advertisement) state.getSerializable("ad");
                if (savedAd != null)
                {
                    ad = savedAd;
                }
            }
            if (state.containsKey("adClickUrl"))
            {
                ClickUrls savedClickUrl = (ClickUrls) state.getSerializable("adClickUrl");
                if (savedClickUrl != null)
                {
                    adClickUrl = savedClickUrl;
                }
            }
            if (state.containsKey("lastOpenUrl"))
            {
                lastOpenUrl = state.getString("lastOpenUrl");
                // Re-adds the restored URL so the clicked list again includes the open that
                // happened before the state was saved.
                adClickUrl.addClickedUrl(lastOpenUrl);
            }
        }
    }

    public String getLastOpenUrl()
    {
        return lastOpenUrl;
    }

    public static Factory getFactory()
    {
        return factory;
    }

    public static class Factory
    {

        public ClickAction create(Advertisement ad, ClickUrls adClickUrl)
        {
            return new ClickAction(ad, adClickUrl);
        }
    }

}
