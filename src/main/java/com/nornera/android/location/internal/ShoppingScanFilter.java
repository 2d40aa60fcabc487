/*
 * Lets visit detection pass only at shopping places. matchesScanResults looks for a keyword inside
 * any network name, while matchesPlaces looks for an exact "shopping_mall" entry in a place's
 * label set. Either test is enough on its own. applyScanSettings sets fixed short and long windows
 * on each request, and filterConfig returns the config unchanged.
 */
package com.nornera.android.location.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *
 *  Shopping filter:
 *
 *  - Only detect Visits to Shopping Places (based on SSID keywords or place labels)
 *
 *  - Sets a 10 minute short window and a 30 minute long window on every scan request
 */
public class ShoppingScanFilter implements ScanFilter
{
    /**
     * The keywords are lower case because each SSID is lower-cased before the substring test.
     */
    private static final List<String> shoppingKeywords = Arrays.asList("shopping", "mall", "outlet");

    /**
     * 10 minutes is 600,000 ms and 30 minutes is 1,800,000 ms.
     */
    static final long shortWindowMillis  = TimeUnit.MINUTES.toMillis(10);
    static final long longWindowMillis  = TimeUnit.MINUTES.toMillis(30);

    @Override
    public boolean matchesScanResults(Collection<NetworkScanResult> scanResults)
    {
        if (scanResults == null)
        {
            return false;
        }

        // Try to identify a shopping mall from the scan results
        for(NetworkScanResult result : scanResults)
        {

            String ssid = result.getSsid();
            // A network with a null SSID is skipped instead of ending the search.
            if (ssid != null && containsShoppingKeyword(ssid))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matchesPlaces(Set<Place> placeSet)
    {
        if (placeSet == null)
        {
            return false;
        }

        for (Place place : placeSet)
        {
            if (hasShoppingMallType(place))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public ScanRequest applyScanSettings(ScanRequest scanRequest)
    {
        return new ScanRequest.Builder(scanRequest)
                .setShortWindowMillis(shortWindowMillis)
                .setLongWindowMillis(longWindowMillis)
                .build();
    }

    @Override
    public VisitDetectionConfig filterConfig(VisitDetectionConfig config)
    {
        return config;
    }

    /**
     * A substring match after lower-casing: "CityMall-Guest" becomes "citymall-guest", which
     * contains "mall", so it matches.
     */
    private boolean containsShoppingKeyword(String ssid)
    {
        for(String key : shoppingKeywords){
            if(ssid.toLowerCase(Locale.getDefault()).contains(key)){
                return true;
            }
        }
        return false;
    }

    private boolean hasShoppingMallType(Place place)
    {
        Set<String> labels = place.getLabelSet();

        if (labels != null)
        {
            for (String label : labels)
            {
                // An exact, case-sensitive compare, so "Shopping_Mall" does not match. Putting the
                // constant first means a null label simply fails the test.
                if ("shopping_mall".equals(label) ){
                    return true;
                }
            }
        }

        return false;
    }
}
