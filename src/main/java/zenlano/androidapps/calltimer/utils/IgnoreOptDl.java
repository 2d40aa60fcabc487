package zenlano.androidapps.calltimer.utils;

/**
 * The battery-optimisation advice under its newer name: the same dialog as OldIgnoreOptDl.
 */
public class IgnoreOptDl extends OldIgnoreOptDl {
}
