/*
 * Annotation with no members that is discarded after compilation.
 */
package com.nornera.android.core.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetention
{
}
