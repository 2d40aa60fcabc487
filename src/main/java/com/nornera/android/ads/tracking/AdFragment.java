/*
 * Performs the click on an ad from within AdActivity. create() returns a launcher that packs the
 * Advertisement and ClickUrl into the fragment arguments. onCreate unpacks them into a
 * ClickTracker and a ClickAction. The first onResume performs the click and reports it. A later
 * resume, meaning the user has returned, reports the return to the application and finishes. The
 * firstResume flag and the state of both helpers go into the saved-instance Bundle so that a
 * recreated fragment continues at the same step.
 */
package com.nornera.android.ads.tracking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.ClickUrl;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

public class AdFragment extends BaseAdFragment
{

    private static final String TAG = Logger.getTag(AdFragment.class);

    protected ClickTracker clickManager;
    protected boolean firstResume;

    private ClickAction clickPerformer;

    /**
     * canLaunch is false when either argument is null; otherwise ClickAction.canPerformClick
     * decides.
     */
    public static AdLauncher create(final Advertisement advertisement, final ClickUrl clickUrl)
    {
        return new AdLauncher()
        {

            @Override
            public boolean canLaunch(Context context)
            {
                if (advertisement != null && clickUrl != null)
                {
                    return ClickAction.canPerformClick(context, advertisement, clickUrl);
                }

                return false;
            }

            @Override
            public ActivityLaunchParams getLaunchParams()
            {
                Bundle bundle = new Bundle();
                // These keys must match the ones that onCreate reads back.
                bundle.putSerializable("ad", advertisement);
                bundle.putSerializable("ad_click_url", clickUrl);

                return new ActivityLaunchParams(
                    fragmentFactory(),
                    R.style.Theme_NorneRa_NoActionBar_Fullscreen,
                    bundle);
            }
        };
    }

    private static FragmentFactory fragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(final Activity activity, final Bundle params)
            {
                return createAdFragment(activity, params);
            }

            public BaseAdFragment createAdFragment(final Activity activity, final Bundle params)
            {
                AdFragment adFragment = new AdFragment();
                adFragment.setArguments(params);
                return adFragment;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Advertisement advertisement = (Advertisement) getArguments().get("ad");
            ClickUrl adClickUrl = (ClickUrl) getArguments().get("ad_click_url");
            // The flag starts true for a fresh fragment and is replaced by the saved value when
            // the fragment is recreated.
            firstResume = true;

            // The tracker is built only when absent, so a second onCreate on the same instance
            // keeps the existing one.
            if (clickManager == null)
            {
                clickManager = new ClickTracker(advertisement, adClickUrl);
            }

            // The click action is always rebuilt. Saved state, if any, is then applied on top of
            // the fresh objects in the block below.
            clickPerformer = ClickAction.getFactory().create(advertisement, adClickUrl);

            if (savedInstanceState != null)
            {
                firstResume = savedInstanceState.getBoolean("firstResume", firstResume);
                clickManager.restoreState(savedInstanceState.getBundle("adClickManager"));
                clickPerformer.restoreState(savedInstanceState.getBundle("adClickPerformer"));
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            boolean isCalendarEvent = false;

            // Finishes when onCreate failed to build a tracker or when the activity is already
            // finishing.
            if (clickManager == null || isFinished())
            {
                //  Finishing AdActivity
                onFinish();
            }
            else if (firstResume)
            {
                //  First resume: perform the click action
                firstResume = false;
                // The click is reported only when performClick returns true. Only then is the last
                // opened URL checked for a calendar action.
                boolean openAdUrl = clickPerformer.performClick(getActivity());

                if (openAdUrl)
                {
                    clickManager.reportClick(getActivity());
                    isCalendarEvent = isCalendarEvent(clickPerformer.getLastOpenUrl());
                }

                // There are three outcomes. A false click result finishes without a report. A true
                // result for a calendar event reports the click and finishes. Any other true
                // result leaves the activity open until the user comes back and the next resume
                // arrives.
                if (!openAdUrl || isCalendarEvent)
                {
                    //  Finishing AdActivity
                    onFinish();
                }
            }
            else
            {
                //  Resumed again after the click action
                clickManager.reportBackToApplication(getActivity());
                // After reporting the return, this resume always ends the activity.
                onFinish();
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }
    }

    /**
     * Writes each helper's state under the keys onCreate reads, and only for helpers that exist.
     * super runs last, even when saving threw and onError finished the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        try
        {
            if (clickManager != null)
            {
                Bundle savedClickManager = new Bundle();
                clickManager.saveState(savedClickManager);
                outState.putBundle("adClickManager", savedClickManager);
            }

            if (clickPerformer != null)
            {
                Bundle savedClickPerformer = new Bundle();
                clickPerformer.saveState(savedClickPerformer);
                outState.putBundle("adClickPerformer", savedClickPerformer);
            }

            outState.putBoolean("firstResume", firstResume);
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * A null URL counts as no event. Otherwise the result is true only when ActionParser.parse
     * maps the URL to ActionType.CREATE_CALENDAR_EVENT.
     */
    private boolean isCalendarEvent(String url)
    {
        if (url == null)
        {
            return false;
        }
        else
        {
            ActionType actionType = ActionParser.parse(url);
            return actionType == ActionType.CREATE_CALENDAR_EVENT;
        }
    }

}
