/*
 * Hosts a loaded FullscreenAd inside the ad activity. FullscreenAdFactory registers the loader
 * with the request manager and picks the activity configuration by ad type. The fragment built
 * from that configuration looks the loader up again in onAttach, moves the loader's view onto the
 * activity, applies the ad's orientation and relays the view's events to the loader's callbacks.
 * Teardown destroys the view with the view hierarchy and clears the registration when the fragment
 * itself is destroyed.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.tracking.AdActivityConfig;
import com.nornera.android.ads.tracking.AdActivityConfigFactory;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.tracking.BaseAdFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

public class FullscreenAdFragment extends BaseAdFragment
{

    public static final String LOG_TAG = Logger.getTag(FullscreenAdFragment.class);

    /**
     * Looked up through the request manager in onAttach. It is null before that and after
     * onDestroyView.
     */
    private FullscreenAd adLoader;
    private FullscreenAdView adView;

    public static AdActivityConfigFactory createFactory(FullscreenAd ad)
    {
        return new FullscreenAdFactory(ad);
    }

    /**
     * Each fragment it makes is new and carries the arguments handed over by the activity.
     */
    private static FragmentFactory createFragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(Activity activity, Bundle args)
            {
                return newFragment(activity, args);
            }

            public BaseAdFragment newFragment(Activity activity, Bundle args)
            {
                FullscreenAdFragment fragment = new FullscreenAdFragment();
                fragment.setArguments(args);
                return fragment;
            }
        };
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The SDK is initialized with the application context before the request manager is
            // read.
            AdSdk.instance.initialize(activity.getApplicationContext());
            adLoader = AdServiceLocator.getRequestManager().getFullscreenAd();
            // Only a view not yet placed in a hierarchy is rebound, and the orientation is set
            // before the context is switched.
            if (isAdViewDetached())
            {
                applyOrientation(activity);
                adLoader.attachActivity(activity);
            }
        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            if (!isAdViewDetached())
            {
                // No ad view available to show
                finish();
            }
        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            if (isAdViewDetached())
            {
                // Reuses the view FullscreenAd loaded earlier. The listener set here replaces the
                // load listener from createAdView, so load results no longer reach that one.
                adView = adLoader.getAdView();
                adView.setActivity(getActivity());
                adView.setAdListener(new FullscreenAdListener()
                {
                    @Override
                    public void onAdShown(FullscreenAdView adView)
                    {
                        // The view's shown event is reported to the loader as onAdDismissed, and
                        // then the activity closes.
                        adLoader.onAdDismissed();
                        finish();
                    }

                    @Override
                    public void onAdClosed()
                    {
                        adLoader.onAdClosed();
                    }

                    @Override
                    public void onAdFailed(FullscreenAdView fullscreenAdView, AdError cause)
                    {
                        adLoader.onAdLoadFailed(cause);
                        finish();
                    }

                    @Override
                    public void onAdClicked(FullscreenAdView adView)
                    {
                        adLoader.onAdClicked();
                    }
                });

                return adView;
            }
        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        }

        // Reached when no detached view exists or an error was handled, so the fragment has no
        // view.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // adLoader is null if onAttach found no loader or failed.
        if (adLoader != null)
        {
            adLoader.onAdViewCreated();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            if (adView != null)
            {
                adView.resume();
            }
        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            if (adView != null)
            {
                adView.pause(isFinishing());
            }
        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        } finally
        {
            super.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        // Clears the registration made in FullscreenAdFactory.create.
        AdServiceLocator.getRequestManager().setFullscreenAd((FullscreenAd) null);

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            if (adView != null)
            {
                adView.destroy();
            }

            // Both references are dropped even when adView was already null.
            adView = null;
            adLoader = null;

        } catch (Throwable error)
        {
            handleError(LOG_TAG, error);
        } finally
        {
            super.onDestroyView();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // The view gets the back press first. Only if it declines is the loader told of the
        // dismissal, and default handling follows.
        if (adView != null && adView.onBackPressed())
        {
            return true;
        }

        if (adLoader != null)
        {
            adLoader.onAdDismissed();
        }

        return super.onBackPressed();
    }

    private void applyOrientation(Activity activity)
    {
        Advertisement ad = adLoader.getAd();
        if (ad.isResponsive())
        {
            // Responsive ads keep the activity's default orientation
            return;
        }

        // Mapping: 2 gives sensor landscape and 1 gives sensor portrait, while 0 defers to the
        // loader's adId; any other value leaves the orientation unchanged. Example: orientation 0
        // with adId -1 gives portrait.
        switch (ad.getOrientation())
        {
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 0:
                // Follow the orientation stored in the loader
                if (adLoader.getAdId() == 2)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
        }
    }

    private boolean isAdViewDetached()
    {
        // True only when a loader exists, it has a view, and that view has no parent yet.
        return adLoader != null && adLoader.getAdView() != null && adLoader.getAdView().getParent() == null;
    }

    /**
     * Adapts a FullscreenAd for the activity launcher: isReady mirrors the loader, and create
     * registers the loader and builds the config.
     */
    private static class FullscreenAdFactory extends AdActivityConfigFactory
    {

        private FullscreenAd loader;

        FullscreenAdFactory(FullscreenAd loader)
        {
            this.loader = loader;
        }

        @Override
        public boolean isReady(Context context)
        {
            return loader != null && loader.isReady();
        }

        @Override
        public AdActivityConfig create()
        {
            AdActivityConfig builder = null;

            // Registration has to happen here, before the activity starts, because the fragment
            // reads it back in onAttach.
            AdServiceLocator.getRequestManager().setFullscreenAd(loader);

            String adType = loader.getAd().getAdType();
            // "display" and "video" get different themes, and video also names VideoAdActivity.
            // Any other type leaves builder null, and null is returned.
            switch (adType)
            {
                case "display":
                    builder = new AdActivityConfig(
                            createFragmentFactory(),
                            R.style.Theme_NorneRa_NoActionBar_Fullscreen
                    );
                    break;
                case "video":
                    builder = new AdActivityConfig(
                            createFragmentFactory(),
                            R.style.Theme_NorneRa_Video_Fullscreen,
                            null,
                            VideoAdActivity.class
                    );
                    break;
            }

            return builder;
        }
    }
}
