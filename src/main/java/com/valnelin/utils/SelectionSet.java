package com.valnelin.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Function;

import lib.collection.ItemList;
import lib.util.collect.Fluent;

/**
 * The selected items of a list, kept by key, so a reloaded item is still selected.
 */
public final class SelectionSet<T, K>
{
    /** Selected items by key, in selection order. */
    public final LinkedHashMap<K, T> entries = new LinkedHashMap<>();
    private final Function<? super T, K> key;

    public SelectionSet(Function<? super T, K> key) { this.key = key; }

    public int size() { return entries.size(); }

    public boolean contains(T item) { return entries.containsKey(key.apply(item)); }

    public void add(T item) { entries.put(key.apply(item), item); }

    public void addAll(ItemList<T> items) { for (T item : items) add(item); }

    /** Selects an unselected item, unselects a selected one. */
    public void toggle(T item)
    {
        final K itemKey = key.apply(item);
        if (entries.remove(itemKey) == null) entries.put(itemKey, item);
    }

    public void clear() { entries.clear(); }

    public Fluent<T> getSelection() { return Fluent.from(new ArrayList<>(entries.values())); }
}
