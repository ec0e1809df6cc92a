package com.valnelin.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Routes a click on a RecyclerView row to the wrapped Recycling adapter.
 */
final class ItemClickListener implements View.OnClickListener
{
    private final RecyclerAdapter<?> adapter;
    private final RecyclerAdapter.ClickableHolder<?> holder;
    
    static View.OnClickListener create(RecyclerAdapter<?> adapter, View view, RecyclerAdapter.ClickableHolder<?> holder)
    {
        return new ItemClickListener(adapter, holder);
    }
    
    private ItemClickListener(RecyclerAdapter<?> adapter, RecyclerAdapter.ClickableHolder<?> holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(View view)
    {
        final int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) adapter.adapter.onItemClick(view, position);
    }
}
