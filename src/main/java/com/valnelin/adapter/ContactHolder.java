/*
 * Row holder that caches child views by id, so a recycled row calls findViewById once per id.
 */
package com.valnelin.adapter;

import android.util.SparseArray;
import android.view.View;

import com.valnelin.list.Recycling;

/**
 * Row holder that looks each child view up once.
 */
public class ContactHolder extends Recycling.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ContactHolder(View view) {
        super(view);
    }

    public final View findView(int id) {
        View child = views.get(id);
        // An id the row lacks stores null, so it is looked up again on each call.
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return child;
    }
}
