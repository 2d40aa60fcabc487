/*
 * Chooses visit detection and prediction settings from an ordered list of ScanFilter rules, with
 * home/work first and shopping second. Each resolve method takes the current config and either
 * fresh scan results or a VisitResult. If the rule it applied last no longer matches, the method
 * resets to the default config from SdkLocator, and it then applies the first rule that matches.
 * Detection and prediction keep their active rules apart in detectionRule and predictionRule, so a
 * rule can be active for one and not for the other.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

public class ModeManager
{

  private static final String TAG = Logger.tag(ModeManager.class);

  @NonNull
  List<ScanFilter> rules;

  ScanFilter detectionRule;

  ScanFilter predictionRule;

  public ModeManager(Context context, HomeWorkStore store)
  {
    AppContext.set(context);
    this.rules = new ArrayList<>();
    addDefaultRules(store);
    this.detectionRule = null;
    this.predictionRule = null;
  }

  public VisitDetectionConfig resolveDetectionConfig(final VisitDetectionConfig visitDetectionConfig, final Collection<NetworkScanResult> scanResults)
  {
    VisitDetectionConfig result = visitDetectionConfig;
    // The active rule is tested against the scan results with null passed for places, and the
    // reset happens only when the rule matches neither.
    if (shouldResetDetection(scanResults, null))
    {
      result = resetDetection();
    }

    // The first matching rule wins even when it is already active, and its filter is then applied
    // again to the config passed in. Example: home/work is active and the scans now match only
    // shopping, so the config is reset to the default, shopping's filter is applied and shopping
    // becomes detectionRule. When no rule matches and none was active, the caller's config comes
    // back unchanged.
    ScanFilter nextRule = findRule(scanResults);
    if (nextRule != null)
    {
      this.detectionRule = nextRule;
      result = nextRule.filterConfig(result);
    }
    return result;
  }

  public ScanRequest resolvePredictionConfig(final ScanRequest predictionConfig, final Collection<NetworkScanResult> scanResults)
  {
    ScanRequest result = predictionConfig;
    if (shouldResetPrediction(scanResults, null))
    {
      result = resetPrediction();
    }

    ScanFilter nextRule = findRule(scanResults);
    if (nextRule != null)
    {
      this.predictionRule = nextRule;
      result = nextRule.applyScanSettings(result);
    }
    return result;
  }

  public VisitDetectionConfig resolveDetectionConfig(final VisitDetectionConfig visitDetectionConfig, final VisitResult visitResult)
  {

    VisitDetectionConfig result = visitDetectionConfig;

    // Exit event: fall back to the default config if a rule was applied.
    if ("exit".equals(visitResult.getEventType()))
    {
      if (detectionRule != null)
      {
        result = resetDetection();
      }
      return result;
    }

    if (shouldResetDetection(null, visitResult.getPlaceSet()))
    {
      result = resetDetection();
    }

    ScanFilter nextRule = findRuleBySignals(visitResult.getPlaceSet());
    if (nextRule != null)
    {
      this.detectionRule = nextRule;
      result = nextRule.filterConfig(result);
    }
    return result;
  }

  public ScanRequest resolvePredictionConfig(final ScanRequest predictionConfig, final VisitResult visitResult)
  {
    ScanRequest result = predictionConfig;

    // Exit event: fall back to the default config if a rule was applied.
    if ("exit".equals(visitResult.getEventType()))
    {
      if (predictionRule != null)
      {
        result = resetPrediction();
      }
      return result;
    }

    if (shouldResetPrediction(null, visitResult.getPlaceSet()))
    {
      result = resetPrediction();
    }

    ScanFilter nextRule = findRuleBySignals(visitResult.getPlaceSet());
    if (nextRule != null)
    {
      this.predictionRule = nextRule;
      result = nextRule.applyScanSettings(result);
    }
    return result;
  }

  private ScanFilter findRule(Collection<NetworkScanResult> scanResults)
  {
    for (ScanFilter rule : rules)
    {
      if (rule.matchesScanResults(scanResults))
      {
        return rule;
      }
    }
    return null;
  }

  private ScanFilter findRuleBySignals(Set<Place> placeSet)
  {
    for (ScanFilter rule : rules)
    {
      if (rule.matchesPlaces(placeSet))
      {
        return rule;
      }
    }
    return null;
  }

  private boolean shouldResetDetection(Collection<NetworkScanResult> scanResults, Set<Place> placeSet)
  {
    return this.detectionRule != null &&
        !this.detectionRule.matchesScanResults(scanResults) &&
        !this.detectionRule.matchesPlaces(placeSet);
  }

  private boolean shouldResetPrediction(Collection<NetworkScanResult> scanResults, Set<Place> placeSet)
  {
    return this.predictionRule != null &&
        !this.predictionRule.matchesScanResults(scanResults) &&
        !this.predictionRule.matchesPlaces(placeSet);
  }

  private VisitDetectionConfig resetDetection()
  {
    detectionRule = null;

    // Reads the configured defaults on every reset and discards the caller's config; with no
    // location config, a new VisitDetectionConfig with its own defaults is used.
    VisitManagerConfig visitConfig = SdkLocator.getLocationConfig().getLocationConfig();

    VisitDetectionConfig config = visitConfig != null
        ? visitConfig.getVisitDetectionConfig()
        : new VisitDetectionConfig();

    return config;
  }

  private ScanRequest resetPrediction()
  {
    predictionRule = null;

    VisitManagerConfig visitConfig = SdkLocator.getLocationConfig().getLocationConfig();

    ScanRequest config = visitConfig != null
        ? visitConfig.getVisitPredictionConfig()
        : new ScanRequest();

    return config;
  }

  /**
   * Order matters, because both finders return the first match, so home/work wins over shopping
   * when both match.
   */
  private void addDefaultRules(HomeWorkStore store)
  {
    rules.add(new HomeWorkScanFilter(store));
    rules.add(new ShoppingScanFilter());
  }

}
