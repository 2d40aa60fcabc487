/*
 * Decides when ads shown in views count as viewed, keeping one ViewabilityTracker per
 * Advertisement and mapping each attached View to its tracker. startTracking attaches a view at
 * once, or parks it in pendingViews until it reaches a window. Attaching adds pre-draw and focus
 * listeners to the view's root. Each pre-draw posts one check to the main thread 200 ms later. The
 * check asks the checker for every view's visibility state and updates its tracker, rescheduling
 * while a fully visible ad still lacks its view time. stopTracking and stopAll release trackers.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.AdsErrorCategories;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Clock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewabilityManager {

    private static final String LOG_TAG = Logger.createTag(ViewabilityManager.class);

    private final ViewabilityCheckTask checkTask;
    private final Handler handler;
    private final ViewabilityChecker checker;

    private ErrorReporter logger;
    private AdsConfigManager settings;
    private Clock eventTracker;

    /**
     * Holds one tracker per ad, so lookups depend on Advertisement's equals and hashCode.
     */
    HashMap<Advertisement, ViewabilityTracker> viewabilityTrackers;
    /**
     * Weak keys let a discarded view drop out on its own. attachTracker is the only writer, and it
     * keeps each tracker on at most one view.
     */
    WeakHashMap<View, ViewabilityTracker> viewTrackers;
    WeakHashMap<View, ViewabilityTracker> pendingViews;
    /**
     * Refers to the root that last got the listeners; stopAll removes them only from this root.
     */
    WeakReference<View> rootView;
    /**
     * Stays true while checkTask is posted, so scheduleCheck never queues a second copy.
     */
    private boolean scheduled;

    ViewTreeObserver.OnPreDrawListener preDrawListener;
    ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    public ViewabilityManager() {
        this(new ViewabilityChecker());
    }

    public ViewabilityManager(ViewabilityChecker checker) {
        this.checker = checker;
        logger = AdServiceLocator.getErrorReporter();
        settings = AdServiceLocator.getConfigManager();
        eventTracker = AdServiceLocator.getClock();

        viewabilityTrackers = new HashMap<>();
        viewTrackers = new WeakHashMap<>();
        pendingViews = new WeakHashMap<>();
        rootView = new WeakReference<>(null);

        checkTask = new ViewabilityCheckTask();
        handler = new Handler(Looper.getMainLooper());
        scheduled = false;

        // Returning true lets the draw go on; if scheduling throws, the error is reported and
        // false cancels that one drawing pass.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try
                {
                    scheduleCheck();
                    return true;
                }
                catch (Throwable t)
                {
                    logger.reportError(LOG_TAG, t, AdsErrorCategories.SDK_ERROR);
                }
                return false;
            }
        };

        // OnWindowFocusChangeListener only exists from API 18, so below that windowFocusListener
        // stays null and focus loss goes unnoticed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Losing focus hides every tracked ad, including those whose view is still
                    // pending; gaining focus does nothing here.
                    if (!hasFocus)
                    {
                        try
                        {
                            for (ViewabilityTracker tracker : viewabilityTrackers.values())
                            {
                                tracker.onHidden();
                            }
                        }
                        catch (Throwable t)
                        {
                            logger.reportError(LOG_TAG, t, AdsErrorCategories.SDK_ERROR);
                        }
                    }
                }
            };
        }
    }

    public void startTracking(Advertisement advertisement, View view)
    {
        startTracking(advertisement, view, null);
    }

    /**
     * The callback is used only when this call creates the ad's tracker; an existing tracker keeps
     * its first callback.
     */
    public void startTracking(Advertisement advertisement, View view, ViewabilityCallback callback)
    {
        // Returns early when this view already shows the same ad, so repeated calls for one pair
        // add nothing.
        if (viewTrackers.containsKey(view) && viewTrackers.get(view).getAdvertisement().equals(advertisement))
        {
            return;
        }

        ViewabilityTracker tracker = viewabilityTrackers.get(advertisement);
        if (tracker == null)
        {
            tracker = new ViewabilityTracker(advertisement, settings.getViewabilityConfig(), eventTracker, callback);
            viewabilityTrackers.put(advertisement, tracker);
        }

        // A view not yet in a window is parked in pendingViews. The one-shot listener removes
        // itself and attaches only if the view is still pending, which stopTracking may have
        // undone.
        if (ViewUtils.isAttachedToWindow(view))
        {
            attachTracker(view, tracker);
        }
        else
        {
            pendingViews.put(view, tracker);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    try
                    {
                        v.removeOnAttachStateChangeListener(this);
                        ViewabilityTracker tracker = pendingViews.remove(v);
                        if (tracker != null)
                        {
                            attachTracker(v, tracker);
                        }
                    }
                    catch (Throwable t)
                    {
                        logger.reportError(LOG_TAG, t, AdsErrorCategories.SDK_ERROR);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
    }

    private void attachTracker(View view, ViewabilityTracker tracker)
    {
        View root = view.getRootView();

        // On a new root the listeners are added there. If that fails because the root is null or
        // its observer is dead, the tracker is reported viewed at once.
        if (!root.equals(rootView.get()))
        {
            rootView = new WeakReference<>(root);
            if (!addListeners(root, preDrawListener, windowFocusListener))
            {
                tracker.onViewed(view.getContext());
            }
        }

        // Drops the tracker from any earlier view, so an ad moved to a new view is checked only
        // there.
        if (viewTrackers.containsValue(tracker))
            viewTrackers.values().remove(tracker);
        viewTrackers.put(view, tracker);

        // Queues a first check without waiting for the next pre-draw.
        scheduleCheck();
    }

    public void stopTracking(Advertisement advertisement)
    {
        ViewabilityTracker tracker = viewabilityTrackers.get(advertisement);
        if (tracker != null)
        {
            // The context comes from the current root view and is null if none was attached or it
            // was collected.
            releaseTracker(getContext(), tracker);
        }
    }

    /**
     * Hides the tracker and reports the stop before dropping it from every map and releasing it.
     */
    private void releaseTracker(Context context, ViewabilityTracker tracker)
    {
        tracker.onHidden();
        tracker.onTrackingStopped(context);

        if (viewTrackers.containsValue(tracker))
            viewTrackers.values().remove(tracker);
        if (pendingViews.containsValue(tracker))
            pendingViews.values().remove(tracker);

        viewabilityTrackers.remove(tracker.getAdvertisement());
        tracker.release();
    }

    public boolean isViewable(Advertisement advertisement) {
        ViewabilityTracker tracker = viewabilityTrackers.get(advertisement);
        // An ad that was never tracked, or was already stopped, reads as not viewable.
        return tracker != null && tracker.isViewed();
    }

    public void stopAll() {
        removeListeners(rootView.get(), preDrawListener, windowFocusListener);

        preDrawListener = null;
        windowFocusListener = null;

        Context context = getContext();
        // Loops over a copy because releaseTracker removes entries from viewabilityTrackers;
        // looping over the HashMap itself would throw ConcurrentModificationException.
        for (ViewabilityTracker tracker : new ArrayList<>(viewabilityTrackers.values()))
        {
            releaseTracker(context, tracker);
        }

        viewabilityTrackers.clear();

        viewTrackers.clear();
        pendingViews.clear();
    }

    private Context getContext()
    {
        View v = rootView.get();
        return v != null ? v.getContext() : null;
    }

    private void scheduleCheck()
    {
        // A second pre-draw within the 200 ms window returns here, and with no attached views
        // nothing is posted.
        if (scheduled || viewTrackers.isEmpty()) return;

        scheduled = true;
        handler.postDelayed(checkTask, 200);
    }

    private static boolean addListeners(View root,
                                        ViewTreeObserver.OnPreDrawListener preDrawListener,
                                        ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
    {
        // A false result makes attachTracker treat the ad as viewed, since no checks would be
        // driven for this root.
        if (root == null)
            return false;

        ViewTreeObserver observer = root.getViewTreeObserver();

        if (!observer.isAlive())
            return false;

        if (preDrawListener != null)
            observer.addOnPreDrawListener(preDrawListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && windowFocusListener != null)
            observer.addOnWindowFocusChangeListener(windowFocusListener);

        return true;
    }

    private static boolean removeListeners(View root,
                                           ViewTreeObserver.OnPreDrawListener preDrawListener,
                                           ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
    {
        // After stopAll the listener is null, so a second stopAll returns here without touching
        // the observer.
        if (root == null || preDrawListener == null)
            return false;

        ViewTreeObserver observer = root.getViewTreeObserver();
        if (observer.isAlive())
        {
            observer.removeOnPreDrawListener(preDrawListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                observer.removeOnWindowFocusChangeListener(windowFocusListener);
            return true;
        }
        else
        {
            return false;
        }
    }

    class ViewabilityCheckTask implements Runnable
    {
        @Override
        public void run() {
            try
            {
                // Cleared first so that scheduleCheck, called below or from a pre-draw, can post
                // the next check.
                scheduled = false;

                boolean hasViewable = false;

                for (Map.Entry<View, ViewabilityTracker> tracker : viewTrackers.entrySet())
                {
                    if (checkView(tracker.getKey(), tracker.getValue()))
                    {
                        hasViewable = true;
                    }
                }

                // Keeps polling only while some fully visible ad still waits on its view time;
                // otherwise the next check waits for a pre-draw.
                if (hasViewable)
                {
                    scheduleCheck();
                }
            }
            catch (Throwable t)
            {
                logger.reportError(LOG_TAG, t, AdsErrorCategories.SDK_ERROR);
            }
        }

        private boolean checkView(View view, ViewabilityTracker tracker)
        {
            if (view == null || tracker == null) return false;

            // This local shadows the manager's field and only reports whether this view needs
            // another check.
            boolean scheduled = false;

            // Visibility levels as reported by the checker
            int viewability = checker.getVisibilityState(view, tracker.getRequiredVisibility());

            // A state of 3 marks the ad fully visible, and it is reported viewed once
            // hasReachedViewTime agrees. A state of 2 marks it partially visible, and any other
            // value hides it.
            if (viewability == 3)
            {
                tracker.onFullyVisible();
                if (!tracker.isViewed())
                {
                    if (checker.hasReachedViewTime(tracker.getVisibleTime(), tracker.getRequiredViewTime()))
                    {
                        tracker.onViewed(view.getContext());
                    }
                    else
                    {
                        scheduled = true;
                    }
                }
            }
            else if (viewability == 2)
            {
                tracker.onPartiallyVisible();
            }
            else
            {
                tracker.onHidden();
            }

            return scheduled;
        }
    }

    /**
     * Handed to the tracker created for an ad; the manager never calls it itself.
     */
    public interface ViewabilityCallback
    {
        void onShown();
        void onFocusChanged(boolean hasFocus);
    }
}
