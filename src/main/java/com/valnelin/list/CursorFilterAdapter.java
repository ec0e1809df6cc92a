package com.valnelin.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Shows a filterable adapter (e.g. a CursorAdapter) in an auto-complete field, forwarding its rows,
 * its filter and its change events.
 * @param <T> wrapped adapter type
 */
public final class CursorFilterAdapter<T extends BaseAdapter & Filterable> extends BaseAdapter implements Filterable
{
    private final T adapter;
    
    public CursorFilterAdapter(T adapter)
    {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onInvalidated() { notifyDataSetInvalidated(); }
        });
    }
    
    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return adapter.getView(position, convertView, parent); }
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) { return adapter.getDropDownView(position, convertView, parent); }
    @Override public Filter getFilter() { return adapter.getFilter(); }
}
