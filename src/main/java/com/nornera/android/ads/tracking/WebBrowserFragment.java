/*
 * Shows a URL in an in-app browser, tracking page timing when an Advertisement is given. create()
 * packs the URL and the optional ad into the arguments. onCreate builds an ImpressionTracker for
 * the ad and restores the timing fields. onCreateView builds the WebView and a progress bar placed
 * in the window's decor view, and onViewCreated loads the URL. The timestamp of the first page
 * start is the zero point. The impression is reported at the second page start or the first page
 * finish, whichever comes first, and reportClosed is reported at the first finish. Links that apps
 * other than browsers can handle are sent to those apps. Back steps through the web history.
 */
package com.nornera.android.ads.tracking;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.ScreenMetrics;

public class WebBrowserFragment extends BaseAdFragment
{

    private static final String TAG = Logger.getTag(WebBrowserFragment.class);

    /**
     * Null before onCreateView and after onDestroy.
     */
    private WebView webView;

    private ImpressionTracker pageViewManager;

    private ScreenMetrics dimens;

    /**
     * Zero means no page has started yet; otherwise it holds a SystemClock.elapsedRealtime value
     * in milliseconds.
     */
    private long loadStartedTimestamp;
    /**
     * These flags make each tracker report happen once per browsing session. They are saved across
     * recreation.
     */
    private boolean pageViewed;
    private boolean pageLoaded;

    /**
     * Without an Advertisement no ImpressionTracker is created, so nothing is reported.
     */
    public static AdLauncher create(String url)
    {
        return create(url, (Advertisement) null);
    }

    public static AdLauncher create(final String url, final Advertisement advertisement)
    {
        return new AdLauncher()
        {
            @Override
            public boolean canLaunch(Context context)
            {
                // Only a null URL stops the launch; no other check is made on the URL.
                return url != null;
            }

            @Override
            public ActivityLaunchParams getLaunchParams()
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("url", url);
                bundle.putSerializable("advertisement", advertisement);
                return new ActivityLaunchParams(
                    fragmentFactory(),
                    R.style.Theme_NorneRa_ActionBar,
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
                return createWebBrowserFragment(activity, params);
            }

            public BaseAdFragment createWebBrowserFragment(final Activity activity, final Bundle params)
            {
                WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
                webBrowserFragment.setArguments(params);
                return webBrowserFragment;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setHasOptionsMenu(true);

            Advertisement advertisement = (Advertisement) getArguments().get("advertisement");

            // The tracker is created only for an ad and only when absent, so a second onCreate on
            // the same instance keeps it.
            if (pageViewManager == null && advertisement != null)
            {
                pageViewManager = new ImpressionTracker(advertisement);
            }

            loadStartedTimestamp = 0;
            pageViewed = false;
            pageLoaded = false;
            dimens = AdServiceLocator.getDeviceInfo();

            if (savedInstanceState != null)
            {
                // These keys must match those written in onSaveInstanceState exactly, or the
                // defaults just set are kept.
                loadStartedTimestamp = savedInstanceState.getLong("LoadStartedTimestap", loadStartedTimestamp);
                pageViewed = savedInstanceState.getBoolean("PageViewed", pageViewed);
                pageLoaded = savedInstanceState.getBoolean("PageLoaded", pageLoaded);

                if (pageViewManager != null)
                {
                    pageViewManager.restoreState(savedInstanceState.getBundle("AdPageViewManager"));
                }
            }

            // Shows the action bar's up button, which onOptionsItemSelected handles as
            // android.R.id.home.
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
        catch (Throwable th)
        {
            onError(TAG, th);
            onFinish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // The max of 100 matches the 0–100 progress that WebChromeClient.onProgressChanged
            // reports.
            final ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            final FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
            // The bar is added to the decor view, not to the returned WebView, so it sits above
            // the activity's content; it is 8dp tall.
            decorView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) dimens.dpToPx(8.0F)));

            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    View contentView = decorView.findViewById(android.R.id.content);
                    // Centres the bar on the top edge of the content. For example, with content at
                    // y=200px and 8dp equal to 16px, the bar's y is 200−8=192, so it spans
                    // 192–208px. This runs on every global layout pass.
                    progressBar.setY(contentView.getY() - dimens.dpToPx(8.0F) / 2.0F);
                }
            });

            webView = new WebView(getActivity());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            Advertisement advertisement = (Advertisement) getArguments().get("advertisement");
            // Overview, wide viewport and zoom are enabled only when the ad asks for overview
            // mode. Zoom controls stay hidden even though built-in zoom is on.
            if (advertisement != null && advertisement.isOverviewMode())
            {
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
            }

            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // tryActivity is true unless browser apps are the only handlers for the URL.
                    // When it is true, the URL goes to a VIEW intent and returning true stops the
                    // WebView from loading it; when it is false, the WebView loads the URL itself.
                    boolean tryActivity = !Device.canHandleIntentForUriOnlyOnBrowserApp(getActivity(), url);
                    if (tryActivity)
                    {
                        try
                        {
                            Intent intent = IntentUtils.createViewIntent(getActivity(), url);
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // no app handles the url; the page is still not loaded here
                        }
                    }
                    // Still true after an ActivityNotFoundException, so in that case neither an
                    // app nor the WebView opens the link.
                    return tryActivity;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    getActivity().setTitle(getString(R.string.ilm_loading) + "...");
                    ActionBar actionBar = getActivity().getActionBar();
                    if (actionBar != null)
                    {
                        actionBar.setSubtitle(url);
                    }
                    // The first start stamps the clock. A later start before any finish, such as a
                    // redirect, reports the impression with the elapsed time. For example, a start
                    // at 10,000ms and a second start at 10,350ms report 350.
                    if (loadStartedTimestamp == 0)
                    {
                        loadStartedTimestamp = SystemClock.elapsedRealtime();
                    }
                    else
                    {
                        if (!pageViewed && pageViewManager != null)
                        {
                            pageViewManager.reportImpression(SystemClock.elapsedRealtime() - loadStartedTimestamp);
                            pageViewed = true;
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    progressBar.setVisibility(View.INVISIBLE);

                    // If the first page finishes before any second start, the impression is
                    // reported here instead. The flag keeps it from being reported twice.
                    if (!pageViewed && pageViewManager != null)
                    {
                        pageViewManager.reportImpression(SystemClock.elapsedRealtime() - loadStartedTimestamp);
                        pageViewed = true;
                    }

                    // Reported only on the first finish. For example, a start at 10,000ms and a
                    // finish at 11,200ms report 1,200 here, and the impression above reports the
                    // same value when it has not yet fired.
                    if (!pageLoaded && pageViewManager != null)
                    {
                        pageViewManager.reportClosed(SystemClock.elapsedRealtime() - loadStartedTimestamp);
                        pageLoaded = true;
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    // The page title replaces the "Loading..." title set in onPageStarted.
                    getActivity().setTitle(title);
                }

                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    progressBar.setProgress(progress);
                }
            });

            return webView;
        }
        catch (Throwable th)
        {
            onError(TAG, th);
            onFinish();
            // With a null view the framework does not call onViewCreated, so loadUrl is not
            // reached.
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Depends on onCreateView having created webView, and reads the same "url" key that
        // create() wrote.
        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.ilm_mini_browser_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, including unknown ones, returns true and so counts as handled. Share and
        // open in browser both use the WebView's current URL, which may differ from the launch URL
        // after navigation.
        if (item.getItemId() == R.id.ilm_action_share)
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(share);
        }
        else if (item.getItemId() == R.id.ilm_action_open_browser)
        {
            startActivity(IntentUtils.createViewIntent(getActivity(), webView.getUrl()));
        }
        else if (item.getItemId() == android.R.id.home)
        {
            onFinish();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            if (pageViewManager != null)
            {
                Bundle pageViewManagerState = new Bundle();
                pageViewManager.saveState(pageViewManagerState);
                outState.putBundle("AdPageViewManager", pageViewManagerState);
            }

            // The keys here must match the ones that onCreate reads.
            outState.putLong("LoadStartedTimestap", loadStartedTimestamp);
            outState.putBoolean("PageViewed", pageViewed);
            outState.putBoolean("PageLoaded", pageLoaded);
        }
        catch (Throwable th)
        {
            onError(TAG, th);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The WebView pauses after super.onPause and resumes before super.onResume.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            // Destroying the WebView releases it. Nulling the field makes onBackPressed fall
            // through to the base behaviour.
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        // Back walks the WebView's history first and defers to the base class only at the first
        // page or once the WebView is gone.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return super.onBackPressed();
        }
    }
}
