/*
 * Wraps a BaseAdapter for an ActionSlideExpandableListView. Count, item, id and view-type calls go
 * straight to the wrapped adapter, and getView only changes the visibility of the configured slide
 * views in each returned row. A data set observer forwards the wrapped adapter's changes and
 * invalidations, so the list sees them through this wrapper.
 */
package com.valnelin.views.slidelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the rows of an adapter with their slide views (the configured ids) visible only in the
 * open row.
 */
final class SlideAdapter extends BaseAdapter {

    private final ActionSlideExpandableListView listView;
    private final BaseAdapter adapter;

    SlideAdapter(ActionSlideExpandableListView listView, BaseAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    /**
     * Matching the view types means the list hands back convert views of the kind the wrapped
     * adapter made.
     */
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = adapter.getView(position, convertView, parent);
        if (listView.slideViewIds != null) {
            // A row counts as open only at the list's openPosition and when isSlidable agrees.
            // Every other row hides its slide views, which also resets a reused row that was open
            // before.
            boolean open = position == listView.openPosition && listView.isSlidable(position);
            for (int id : listView.slideViewIds) {
                View slideView = row.findViewById(id);
                if (slideView != null) {
                    slideView.setVisibility(open ? View.VISIBLE : View.GONE);
                }
            }
        }
        return row;
    }
}
