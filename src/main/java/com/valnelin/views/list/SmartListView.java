/*
 * A ListView that takes a Recycling adapter and shows it through an AnimatedListAdapter bound to
 * this list.
 */
package com.valnelin.views.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.list.Recycling;

/**
 * ListView that shows a Recycling adapter.
 */
public class SmartListView extends ListView {

    public SmartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new wrapper and replaces whatever adapter the list had before.
     */
    public final void setRecyclingAdapter(Recycling<?> adapter) {
        setAdapter(new AnimatedListAdapter<>(this, adapter));
    }
}
