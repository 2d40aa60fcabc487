/*
 * Adapts a RecyclerView.Adapter to the AdapterWrapper interface, forwarding counts, view types and
 * ids, and deriving view-type figures by scanning every item.
 */
package com.nornera.android.ads.tracking;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of an AdapterWrapper class for the RecyclerView.
 */
public class RecyclerAdapterWrapper implements AdapterWrapper {

    private RecyclerView.Adapter adapter;

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int index) {
        return adapter.getItemViewType(index);
    }

    @Override
    public int getViewTypeCount() {
        // Counts distinct view types by visiting every item, so the cost grows with the item
        // count; an empty adapter gives 0.
        return collectViewTypes().size();
    }

    @Override
    public int getNextViewType() {
        // Starts at the native ad resource id and steps up past any type already in use; for
        // example, if items use that id and id+1, the result is id+2.
        int viewType = R.id.ilm_native_ad;

        Set<Integer> viewTypes = collectViewTypes();
        while (viewTypes.contains(viewType)) {
            viewType++;
        }

        return viewType;
    }

    @Override
    public long getItemId(int index) {
        return adapter.getItemId(index);
    }

    private Set<Integer> collectViewTypes() {
        Set<Integer> viewTypes = new HashSet<>();

        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            viewTypes.add(adapter.getItemViewType(i));
        }

        return viewTypes;
    }

    @Override
    public Object getItem(int index) {
        // Items are not exposed through this wrapper.
        return null;
    }
}
