/*
 * An adapter whose items are rebuilt from createSource on every getItems call, and the base class
 * makes that call for each count and each item. The filter is applied first and the comparator
 * second, each only when it is set.
 */
package com.valnelin.list;

import android.support.annotation.Nullable;

import java.util.Comparator;
import java.util.function.Predicate;

import lib.collection.ItemList;
import lib.util.collect.Fluent;

public abstract class FilteredList<Item, VH extends Recycling.ViewHolder> extends AsyncListAdapter<Item, VH>
{
    public abstract ItemList<Item> createSource();
    
    private Comparator<? super Item> comparator = null;
    private Predicate<? super Item> filter = null;
    
    @Override
    @Nullable
    public final ItemList<Item> getItems()
    {
        Fluent<Item> source = Fluent.from(createSource());
        if (filter != null) source = source.filter(filter);
        return (comparator != null) ? source.sorted(comparator) : source;
    }
}
