// Stand-in for the MoPub native-video module's com.mopub.nativeads.MediaLayout (ad SDK, not
// rebuilt): the frame a video ad plays in. The stand-in ads carry no video, so it stays empty.
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaLayout extends FrameLayout {

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
