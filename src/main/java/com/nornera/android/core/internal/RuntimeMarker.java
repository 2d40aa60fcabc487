package com.nornera.android.core.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class annotated with this will be visible in run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeMarker {
}
