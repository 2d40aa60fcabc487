package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Interface for objects that generate Fragments.
 *
 * @param <T> Fragment type to be created.
 */
public interface FragmentFactory<T extends Fragment> extends Serializable
{

  /**
   * Create a new fragment.
   *
   * @param activity Activity that originated the call.
   * @param params   Parameters used to create the Fragment.
   * @return A Fragment (or subtype).
   */
  public T createFragment(Activity activity, Bundle params);

}
