// Stand-in for the MoPub SDK's view helper com.mopub.common.util.Views (ad SDK, not rebuilt); only
// the member the app calls.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    /** Detaches the view from the parent that holds it, if any. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
