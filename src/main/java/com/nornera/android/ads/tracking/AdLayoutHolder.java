/*
 * Pairs a CloseableLayout with an optional AdLayoutListener and forwards attach, close requests
 * and closability queries to that listener. With no listener, onAttach and onClose do nothing and
 * isClosable returns false. The listener field is package-private, so classes in the tracking
 * package can replace it.
 */
package com.nornera.android.ads.tracking;

import android.app.Activity;

import com.nornera.android.ads.views.CloseableLayout;

public class AdLayoutHolder
{

    private CloseableLayout layout;

    AdLayoutListener listener;

    public AdLayoutHolder(CloseableLayout layout, AdLayoutListener listener)
    {
        this.layout = layout;
        this.listener = listener;
    }

    public CloseableLayout getLayout()
    {
        return layout;
    }

    public void onAttach(Activity activity)
    {
        if (listener != null)
        {
            listener.onAttached(activity);
        }
    }

    public void onClose()
    {
        if (listener != null)
        {
            listener.onCloseRequested();
        }
    }

    /**
     * False when no listener is set; otherwise the listener decides.
     */
    public boolean isClosable()
    {
        return listener != null && listener.isClosable();
    }

    public interface AdLayoutListener
    {
        void onCloseRequested();

        void onAttached(Activity activity);

        boolean isClosable();
    }
}
