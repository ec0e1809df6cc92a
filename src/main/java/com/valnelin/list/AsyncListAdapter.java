package com.valnelin.list;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;

import lib.collection.ItemList;

/**
 * Recycling adapter which uses {@link ItemList} as storage
 * @param <Item> List item type
 * @param <VH> ViewHolder type
 */

public abstract class AsyncListAdapter<Item, VH extends Recycling.ViewHolder> extends Recycling<VH> implements Closeable
{
    public AsyncListAdapter() { super(); }
    
    @Nullable
    public ItemList<Item> getItems() { return items; }
    public final void setItems(@Nullable ItemList<Item> items)
    {
        // The previous source is closed before the new one is swapped in, so a replaced cursor is
        // not left open; the same source set again stays open. Passing null clears the list.
        if (items != this.items) close();
        this.items = items;
        notifyDataSetChanged();
    }
    
    @Override
    public void close()
    {
        // Only CursorList sources hold a cursor, so any other storage needs no cleanup.
        if (items instanceof CursorList) ((CursorList<?>) items).closeCursor();
    }
    
    @Override public final int getItemCount()
    {
        final ItemList<Item> list = getItems();
        // A null source reports zero items.
        return (list == null) ? 0 : list.size();
    }
    @Override protected final void onBindViewHolder(VH view, int position)
    {
        bindItem(view, getItem(position), position);
    }
    @Override public Item getItem(int position)
    {
        // Callers must only ask for positions counted by getItemCount, which is zero while no
        // items are set.
        return getItems().get(position);
    }
    
    @Nullable private ItemList<Item> items = null;
    
    /**
     * Binding item into view
     * @param holder ViewHolder object
     * @param item Item to bind
     * @param position Item position
     */
    protected abstract void bindItem(@NonNull VH holder, @Nullable Item item, int position);
    
    /**
     * If your list needs preloading - perform it here. AsyncListAdapter already does
     * it in background, so it is not necessary to run everything in {@link AsyncTask}
     * @return Returned list
     */
    @Nullable
    public ItemList<Item> loadItems() { return getItems(); }
    
    /**
     * Each call starts a new task. loadItems runs on a background thread and the result is applied
     * on the main thread.
     */
    public final void reload() { new LoadTask().execute(); }
    private final class LoadTask extends AsyncTask<Object, Object, ItemList<Item>>
    {
        @Override protected final void onPreExecute() { }
        @Override protected final ItemList<Item> doInBackground(Object[] params)
        {
            return loadItems();
        }
        @Override
        protected final void onPostExecute(ItemList<Item> result)
        {
            // setItems closes the old source and notifies observers before onLoaded fires.
            setItems(result);
            onLoaded();
        }
    }
    
    /**
     * Executed when data is loaded with {@link #reload()}
     */
    public void onLoaded() { }
}
