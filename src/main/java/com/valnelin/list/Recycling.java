package com.valnelin.list;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.function.IntSupplier;

/**
 * Adapter with view holders that a ListView (AnimatedListAdapter) or a RecyclerView
 * (RecyclerAdapter) shows. Changes are reported to the one observer that the showing view sets.
 * @param <VH> ViewHolder type
 */
public abstract class Recycling<VH extends Recycling.ViewHolder>
{
    /** The views of one row. */
    public static class ViewHolder
    {
        public final View view;
        /** Answers the row's current position; set by the view that shows the row. */
        public IntSupplier positionProvider;
        
        public ViewHolder(View view) { this.view = view; }
        
        public final int getPosition() { return (positionProvider == null) ? -1 : positionProvider.getAsInt(); }
    }
    
    /** Receives the change events of the adapter. */
    public interface Observer
    {
        void onChanged();
        void onItemInserted(int position);
        void onItemRemoved(int position);
        void onItemChanged(int position);
    }
    
    /** Positions marked as selected. */
    public static final class Selection
    {
        public final SparseBooleanArray selected = new SparseBooleanArray();
        
        public final void toggle(int position) { selected.put(position, !selected.get(position)); }
    }
    
    private Observer observer;
    private final Selection selection = new Selection();
    /** True while the showing view scrolls, so costly binding can be put off. */
    protected boolean scrolling;
    
    protected abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
    protected abstract void onBindViewHolder(VH holder, int position);
    public abstract int getItemCount();
    
    /** Binds the row and marks it activated while it is selected. */
    public final void bindViewHolder(VH holder, int position)
    {
        onBindViewHolder(holder, position);
        getItemView(holder).setActivated(isSelected(position));
    }
    
    public int getItemViewType(int position) { return 0; }
    public int getViewTypeCount() { return 1; }
    public long getItemId(int position) { return position; }
    public Object getItem(int position) { return null; }
    /** The view that shows selection and animations. */
    public View getItemView(VH holder) { return holder.view; }
    public boolean isSelected(int position) { return selection.selected.get(position); }
    public final Selection getSelection() { return selection; }
    
    protected void onItemClick(View view, int position) { }
    protected boolean onItemLongClick(View view, int position) { return false; }
    
    public final void setObserver(Observer observer) { this.observer = observer; }
    public final void setScrolling(boolean scrolling) { this.scrolling = scrolling; }
    
    public final void notifyDataSetChanged() { if (observer != null) observer.onChanged(); }
    public final void notifyItemInserted(int position) { if (observer != null) observer.onItemInserted(position); }
    public final void notifyItemRemoved(int position) { if (observer != null) observer.onItemRemoved(position); }
    public final void notifyItemChanged(int position) { if (observer != null) observer.onItemChanged(position); }
    
    /** An adapter that shows these rows in a ListView or Spinner. */
    public ListAdapter toAdapter() { return new AnimatedListAdapter<>(null, this); }
}
