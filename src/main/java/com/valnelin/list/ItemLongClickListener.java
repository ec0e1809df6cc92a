package com.valnelin.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Routes a long click on a RecyclerView row to the wrapped Recycling adapter.
 */
final class ItemLongClickListener implements View.OnLongClickListener
{
    private final RecyclerAdapter<?> adapter;
    private final RecyclerAdapter.ClickableHolder<?> holder;
    
    static View.OnLongClickListener create(RecyclerAdapter<?> adapter, View view, RecyclerAdapter.ClickableHolder<?> holder)
    {
        return new ItemLongClickListener(adapter, holder);
    }
    
    private ItemLongClickListener(RecyclerAdapter<?> adapter, RecyclerAdapter.ClickableHolder<?> holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public final boolean onLongClick(View view)
    {
        final int position = holder.getAdapterPosition();
        return (position != RecyclerView.NO_POSITION) && adapter.adapter.onItemLongClick(view, position);
    }
}
