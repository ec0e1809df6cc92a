package com.valnelin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.list.FilteredList;
import com.valnelin.list.Recycling;

/**
 * List adapter over createSource() that also gives the drop-down rows of a Spinner.
 * @param <Item> List item type
 * @param <VH> ViewHolder type
 */
public abstract class SourceAdapter<Item, VH extends Recycling.ViewHolder> extends FilteredList<Item, VH> {

    /** Holder of a drop-down row; by default the same as a plain row. */
    protected VH createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent, 0);
    }

    @Override
    public ListAdapter toAdapter() {
        return new AnimatedListAdapter<VH>(null, this) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                @SuppressWarnings("unchecked")
                VH holder = (convertView == null) ? null : (VH) convertView.getTag();
                if (holder == null) {
                    holder = createViewHolder(parent);
                    holder.view.setTag(holder);
                }
                bindViewHolder(holder, position);
                return holder.view;
            }
        };
    }
}
