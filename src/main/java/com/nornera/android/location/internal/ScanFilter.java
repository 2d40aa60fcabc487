/*
 * Contract for a visit filter: it decides whether scan results or places qualify, and adjusts scan
 * requests and detection config.
 */
package com.nornera.android.location.internal;

import java.util.Collection;
import java.util.Set;

public interface ScanFilter
{
    boolean matchesScanResults(Collection<NetworkScanResult> scanResults);

    boolean matchesPlaces(Set<Place> placeSet);

    ScanRequest applyScanSettings(ScanRequest scanRequest);

    VisitDetectionConfig filterConfig(VisitDetectionConfig config);
}
