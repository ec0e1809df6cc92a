package com.valnelin.list;

import android.support.annotation.Nullable;

import c.a.c.aw;

import java.util.Comparator;

public abstract class FilteredList<Item, VH extends Recycling.ViewHolder> extends AsyncListAdapter<Item, VH>
{
    public abstract aw<Item> createSource();
    
    private Comparator<? super Item> comparator = null;
    private c.a.a.i<? super Item> filter = null;
    
    @Override
    @Nullable
    public final c.a.c.j<Item> getItems()
    {
        // createSource runs on every getItems call, including each count and item lookup. filter
        // is applied before comparator, and each is skipped while null.
        aw<Item> source = createSource();
        if (filter != null) source = source.b(filter);
        return (comparator != null) ? source.a(comparator) : source;
    }
}
