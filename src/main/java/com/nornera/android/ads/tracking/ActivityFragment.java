/*
 * Shows the CloseableLayout of an AdLayoutHolder as a full-screen fragment. create() wraps the
 * holder in a launcher, and that launcher's getLaunchParams stores the holder in the AdsCore
 * obtained from AdServiceLocator. onAttach later reads the holder back from there, so
 * getLaunchParams must run before the fragment attaches. onDestroy clears both the fragment's
 * reference and the shared slot. Any Throwable in a lifecycle step goes to onError, which logs it
 * and finishes.
 */
package com.nornera.android.ads.tracking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

public class ActivityFragment extends BaseAdFragment
{

    public static final String TAG = Logger.getTag(ActivityFragment.class);

    protected AdLayoutHolder layoutHolder;

    /**
     * A null holder yields a launcher whose canLaunch returns false.
     */
    public static AdLauncher create(AdLayoutHolder adLayout)
    {
        return new FragmentLauncher(adLayout);
    }

    /**
     * The factory ignores the activity and only attaches the launch bundle as the new fragment's
     * arguments.
     */
    private static FragmentFactory fragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(final Activity activity, final Bundle params)
            {
                return createActivityFragment(activity, params);
            }

            public BaseAdFragment createActivityFragment(final Activity activity, final Bundle params)
            {
                ActivityFragment adFragment = new ActivityFragment();
                adFragment.setArguments(params);
                return adFragment;
            }
        };
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The SDK module is initialised before the shared AdsCore is read in the next step.
            AdSdk.MODULE.init(activity.getApplicationContext());

            layoutHolder = AdServiceLocator.getAdsCore().getLayoutHolder();

            if (layoutHolder != null)
            {
                layoutHolder.onAttach(activity);
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If no holder was stored, for example because getLaunchParams never ran or an earlier
        // onDestroy cleared it, the fragment finishes straight away.
        if (layoutHolder == null)
        {
            onFinish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            if (layoutHolder != null)
            {
                View layout = layoutHolder.getLayout();
                if (layout != null)
                {
                    // The translucent background is set on the holder's layout each time the view
                    // is created.
                    layout.setBackgroundResource(R.color.ilm_black_translucent);
                }
                return layout;
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            if (layoutHolder != null)
            {
                layoutHolder.onClose();
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }
    }

    @Override
    public void onDestroy()
    {
        // Clearing the shared slot means a later attach will not find this holder again unless
        // another launcher stores one.
        layoutHolder = null;
        AdServiceLocator.getAdsCore().setLayoutHolder((AdLayoutHolder) null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        try
        {
            if (layoutHolder != null)
            {
                // While a holder is present, its isClosable result replaces the base class's back
                // handling. super.onBackPressed runs only when there is no holder or when the call
                // throws.
                return layoutHolder.isClosable();
            }
        }
        catch (Throwable t)
        {
            onError(TAG, t);
        }

        return super.onBackPressed();
    }

    private static class FragmentLauncher extends AdLauncher
    {

        private AdLayoutHolder layoutHolder;

        FragmentLauncher(AdLayoutHolder layout)
        {
            this.layoutHolder = layout;
        }

        @Override
        public boolean canLaunch(Context context)
        {
            return layoutHolder != null;
        }

        @Override
        public ActivityLaunchParams getLaunchParams()
        {
            // This call has a side effect: it publishes the holder for the fragment's onAttach to
            // read. It passes no extras, so the launch uses the two-argument constructor's
            // defaults.
            AdServiceLocator.getAdsCore().setLayoutHolder(layoutHolder);
            return new ActivityLaunchParams(
                fragmentFactory(),
                R.style.Theme_NorneRa_NoActionBar_Fullscreen);
        }
    }

}
