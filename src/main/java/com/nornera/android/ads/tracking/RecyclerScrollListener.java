/*
 * Turns RecyclerView scroll callbacks into a single hook that also carries the first and last
 * visible adapter positions and the item count; subclasses override onScrollPositionsChanged to
 * receive them.
 */
package com.nornera.android.ads.tracking;

import android.support.v7.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * A ScrollListener for the RecyclerView class.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Weak keys let a RecyclerView that is no longer referenced elsewhere drop its cached helper.
     */
    private WeakHashMap<RecyclerView, VisibleRangeHelper> viewHelpers;

    protected RecyclerScrollListener() {
        this.viewHelpers = new WeakHashMap();
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cached helper keeps the layout manager captured at its creation, so a layout manager
        // set later is not picked up.
        VisibleRangeHelper visibleRangeHelper = this.getOrCreateHelper(recyclerView);
        this.onScrollPositionsChanged(recyclerView, dx, dy,
                visibleRangeHelper.getFirstVisiblePosition(),
                visibleRangeHelper.getLastVisiblePosition(),
                visibleRangeHelper.getItemCount());
    }

    private VisibleRangeHelper getOrCreateHelper(RecyclerView recyclerView) {
        VisibleRangeHelper visibleRangeHelper = (VisibleRangeHelper) this.viewHelpers.get(recyclerView);
        if (visibleRangeHelper == null) {
            visibleRangeHelper = new VisibleRangeHelper(recyclerView);
            this.viewHelpers.put(recyclerView, visibleRangeHelper);
        }

        return visibleRangeHelper;
    }

    /**
     * Empty by default; both positions are -1 when no child overlaps the visible area.
     */
    public void onScrollPositionsChanged(RecyclerView recyclerView, int dx, int dy,
                                         int firstVisiblePosition, int lastVisiblePosition, int itemCount) {
    }
}
