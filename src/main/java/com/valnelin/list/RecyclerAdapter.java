/*
 * Adapts a Recycling adapter to RecyclerView. Change events from the wrapped adapter go to the
 * matching RecyclerView notifications, and count, view type and id are delegated to it. Each
 * created holder is wrapped in a ClickableHolder that shares its view. That view gets click and
 * long-click listeners, and the inner holder can read its adapter position.
 */
package com.valnelin.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class RecyclerAdapter<VH extends Recycling.ViewHolder> extends RecyclerView.Adapter
{
    final Recycling<VH> adapter;
    public RecyclerAdapter(@Nullable RecyclerView recyclerView, @NonNull final Recycling<VH> adapter)
    {
        this.adapter = adapter;
        adapter.setObserver(new Recycling.Observer()
        {
            @Override public void onChanged() { RecyclerAdapter.this.notifyDataSetChanged(); }
            @Override public void onItemInserted(int position) { RecyclerAdapter.this.notifyItemInserted(position); }
            @Override public void onItemRemoved(int position) { RecyclerAdapter.this.notifyItemRemoved(position); }
            @Override public void onItemChanged(int position) { RecyclerAdapter.this.notifyItemChanged(position); }
        });
        // Any scroll state other than idle, such as dragging or settling, marks the wrapped
        // adapter as scrolling; with a null RecyclerView, scrolling is never reported.
        if (recyclerView != null) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState)
            {
                adapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final VH holder = adapter.onCreateViewHolder(parent, viewType);
        final View container = holder.view;
        final ClickableHolder<VH> containerHolder = new ClickableHolder<>(holder);
        
        // Both listeners receive this adapter, the row view and the wrapping holder.
        container.setOnClickListener(ItemClickListener.create(this, container, containerHolder));
        container.setOnLongClickListener(ItemLongClickListener.create(this, container, containerHolder));
        
        return containerHolder;
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Every holder this adapter creates is a ClickableHolder, so the cast holds, and binding
        // is passed to the inner holder.
        @SuppressWarnings("unchecked")
        final ClickableHolder<VH> containerHolder = (ClickableHolder<VH>) holder;
        adapter.bindViewHolder(containerHolder.item, position);
    }
    
    @Override public final int getItemCount() { return adapter.getItemCount(); }
    @Override public final int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public final long getItemId(int position) { return adapter.getItemId(position); }
    
    static final class ClickableHolder<VH extends Recycling.ViewHolder> extends RecyclerView.ViewHolder
    {
        ClickableHolder(VH item)
        {
            super(item.view);
            this.item = item;
            // Lets the inner holder ask for its current position in the RecyclerView through
            // getAdapterPosition.
            item.positionProvider = this::getAdapterPosition;
        }
        
        final VH item;
    }
}
