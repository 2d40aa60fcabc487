/*
 * Finds the adapter positions of the first and last RecyclerView children that overlap the area
 * between the paddings, plus the item count, using the layout manager captured at construction.
 */
package com.nornera.android.ads.tracking;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class VisibleRangeHelper {
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    VisibleRangeHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            // A null view fails here immediately rather than on a later scroll.
            throw new NullPointerException("Recycler View is null");
        } else {
            this.recyclerView = recyclerView;
            this.layoutManager = recyclerView.getLayoutManager();
        }
    }

    int getItemCount() {
        // Without a layout manager the count is 0 and both positions are -1.
        return this.layoutManager == null ? 0 : this.layoutManager.getItemCount();
    }

    int getFirstVisiblePosition() {
        // Scans forward from index 0; with fullyVisible false, the first overlapping child wins.
        View child = this.layoutManager == null ? null : this.findChild(0, this.layoutManager.getChildCount(), false, true);
        return child == null ? -1 : this.recyclerView.getChildAdapterPosition(child);
    }

    int getLastVisiblePosition() {
        // Scans backward from the last child down to index 0, since toIndex -1 is exclusive; with
        // no children the loop does not run.
        View child = this.layoutManager == null ? null : this.findChild(this.layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? this.recyclerView.getChildAdapterPosition(child) : -1;
    }

    // Walks the children from fromIndex towards toIndex and returns the first one inside the
    // visible bounds; when fullyVisible is set, a partially visible child is only a fallback.
    private View findChild(int fromIndex, int toIndex, boolean fullyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        // Measures along the vertical axis when the layout scrolls vertically, and along the
        // horizontal axis otherwise.
        if (this.layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(this.layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(this.layoutManager);
        }

        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        int i = fromIndex;

        while (i != toIndex) {
            View child = this.layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // Strict bounds: with start 0 and end 1000, a child spanning -50 to 0 is skipped,
            // while one spanning -50 to 10 counts as visible.
            if (childStart < end && childEnd > start) {
                if (!fullyVisible) {
                    return child;
                }

                if (childStart >= start && childEnd <= end) {
                    return child;
                }

                if (acceptPartiallyVisible && partiallyVisible == null) {
                    partiallyVisible = child;
                }
            }

            i += next;
        }

        return partiallyVisible;
    }
}
