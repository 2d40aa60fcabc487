/*
 * Lets visit detection pass only at the user's home or work. matchesScanResults finds the
 * connected access point, remembers it in lastPlace, and matches it against the home and work keys
 * held by HomeWorkStore. matchesPlaces then looks for a home or work user label on the detected
 * places. When it finds one, it saves lastPlace as the new home or work key, so the store learns
 * only if matchesScanResults ran first and found a connected point. applyScanSettings adds fixed
 * windows and timing to each request, and filterConfig passes the config through.
 */
package com.nornera.android.location.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *
 * Home and Work filter
 *
 *  - Only detect Visits to Home and Work
 *
 *  - Adds default time windows at 11:30 and 14:00
 *
 *  - Sets a 30 minute long window on every scan request
 */
public class HomeWorkScanFilter implements ScanFilter
{
    static final Set<TimeOfDay> defaultWindows = createDefaultWindows();
    /**
     * 30 minutes is 1,800,000 ms; it is set as the long window on every request.
     */
    static final long windowMillis = TimeUnit.MINUTES.toMillis(30);

    private HomeWorkStore homeWorkStore;
    /**
     * Stays null until a scan with a connected access point is seen. After that it keeps the last
     * such key even when that key matched neither home nor work, and later scans that fail to
     * match do not clear it.
     */
    AccessPointKey lastPlace;

    public HomeWorkScanFilter(HomeWorkStore homeWorkStore)
    {
        this.homeWorkStore = homeWorkStore;
    }

    @Override
    public boolean matchesScanResults(Collection<NetworkScanResult> scanResults)
    {
        if(scanResults == null )
        {
            return false;
        }

        // Check if the connected access point is the known home or work
        AccessPointKey apk = CollectionFinder.findFirstEnabledPair(scanResults);

        // A missing or unconnected key leaves lastPlace as it was, so only connected points can
        // later be saved as home or work.
        if(apk == null || !apk.isConnected())
        {
            return false;
        }

        lastPlace = apk;
        AccessPointKey homeKey = homeWorkStore.getHomeWifi();
        AccessPointKey workKey = homeWorkStore.getWorkWifi();

        return apk.equals(homeKey) || apk.equals(workKey);

    }

    @Override
    public boolean matchesPlaces(Set<Place> placeSet)
    {
        if(placeSet == null)
        {
            return false;
        }

        // The first place carrying either label decides the result. Within each place home is
        // tested before work, so a place labelled with both updates only home.
        for(Place place : placeSet)
        {
            Set<String> userContextSet = place.getUserContextSet();

            if(hasHomeLabel(userContextSet))
            {
                AccessPointKey homeKey = homeWorkStore.getHomeWifi();

                // Saving only when the key differs avoids rewriting the store on every visit. If
                // lastPlace is null nothing is saved, but the match still returns true.
                if(lastPlace != null && !lastPlace.equals(homeKey))
                {
                    // update home
                    homeWorkStore.saveHomeWifi(lastPlace);
                }

                return true;
            }

            if(hasWorkLabel(userContextSet))
            {
                AccessPointKey workKey = homeWorkStore.getWorkWifi();

                if(lastPlace != null && !lastPlace.equals(workKey))
                {
                    // update work
                    homeWorkStore.saveWorkWifi(lastPlace);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public ScanRequest applyScanSettings(ScanRequest scanRequest)
    {
        // Merge the default time windows with the request's own windows
        Set<TimeOfDay> dayTimeWindows = new HashSet<>(defaultWindows);
        // The request's own windows are added to a fresh copy, which leaves the shared static
        // default set unchanged.
        Set<TimeOfDay> scanRequestWindows = scanRequest.getTimeOfDayWindows();
        if (scanRequestWindows != null)
        {
            dayTimeWindows.addAll(scanRequestWindows);
        }

        // Copies the incoming request and overrides the poll interval to 500 ms, the timeout to
        // 4000 ms, the long window, and the merged window set.
        return new ScanRequest.Builder(scanRequest)
                .setPollIntervalMs(500)
                .setTimeoutMs(4000)
                .setLongWindowMillis(windowMillis)
                .setTimeOfDayWindows(dayTimeWindows)
                .build();
    }

    @Override
    public VisitDetectionConfig filterConfig(VisitDetectionConfig config)
    {
        return config;
    }

    // Default windows: 11:30 and 14:00
    private static Set<TimeOfDay> createDefaultWindows()
    {
        Set<TimeOfDay> timeOfDayWindows = new HashSet<>();

        timeOfDayWindows.add(new TimeOfDay(11, 30));
        timeOfDayWindows.add(new TimeOfDay(14, 00));

        return timeOfDayWindows;
    }

    private boolean hasHomeLabel(Set<String> userContextSet)
    {
        return userContextSet != null && normalizeLabels(userContextSet).contains("home");
    }

    private boolean hasWorkLabel(Set<String> userContextSet)
    {
        return userContextSet != null && normalizeLabels(userContextSet).contains("work");
    }

    /**
     * Lower-cases with Locale.US so that "HOME" or "Work" match whatever the device locale is, and
     * drops nulls: {"Home", null} becomes {"home"}.
     */
    private Set<String> normalizeLabels(Set<String> labels)
    {
        Set<String> normalizedLabels = new HashSet<>();

        for (String label : labels)
        {

            if (label != null)
            {
                normalizedLabels.add(label.toLowerCase(Locale.US));
            }
        }
        return  normalizedLabels;
    }
}
