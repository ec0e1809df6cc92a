/*
 * A RecyclerView that shows a Recycling adapter through a RecyclerAdapter wrapper and adds a
 * vertical LinearLayoutManager only when none is set. An observer registered on that wrapper
 * reruns updateEmptyView after full changes, inserts and removes. As a result, exactly one of this
 * list and the optional empty view is visible, and which one follows the row count.
 */
package com.valnelin.views.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.valnelin.list.RecyclerAdapter;
import com.valnelin.list.Recycling;

/**
 * RecyclerView that shows a Recycling adapter in a vertical list, and an empty view while it has
 * no rows.
 */
public class SmartRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only change, insert and remove events are overridden, since moves and range updates leave
     * the row count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public final void setSmartAdapter(Recycling<?> adapter) {
        // A layout manager set earlier is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        RecyclerAdapter<?> recyclerAdapter = new RecyclerAdapter<>(this, adapter);
        recyclerAdapter.registerAdapterDataObserver(emptyObserver);
        setAdapter(recyclerAdapter);
        updateEmptyView();
    }

    final void updateEmptyView() {
        if (emptyView != null) {
            // Having no adapter counts as empty, so an empty view set before setSmartAdapter shows
            // at once and the list is hidden. Without an empty view, neither view's visibility is
            // touched.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
