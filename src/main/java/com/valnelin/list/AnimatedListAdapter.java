package com.valnelin.list;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Shows a Recycling adapter in a ListView. Inserted rows play the enter animation, removed rows
 * the item animation before the list redraws. Row clicks go to the Recycling adapter.
 * @param <VH> ViewHolder type
 */
public class AnimatedListAdapter<VH extends Recycling.ViewHolder> extends BaseAdapter implements Recycling.Observer
{
    public int appearAnimation;
    public int disappearAnimation;
    
    final Recycling<VH> adapter;
    private final ListView listView;
    private int enteringPosition = -1;
    
    public AnimatedListAdapter(ListView listView, final Recycling<VH> adapter)
    {
        this.listView = listView;
        this.adapter = adapter;
        adapter.setObserver(this);
        if (listView != null)
        {
            listView.setOnItemClickListener((parent, view, position, id) -> adapter.onItemClick(view, position));
            listView.setOnItemLongClickListener((parent, view, position, id) -> adapter.onItemLongClick(view, position));
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override public void onScrollStateChanged(AbsListView view, int state) { adapter.setScrolling(state != SCROLL_STATE_IDLE); }
                @Override public void onScroll(AbsListView view, int first, int visible, int total) { }
            });
        }
    }
    
    /** Animation of a newly inserted row. */
    protected int enterAnimation() { return appearAnimation; }
    
    /** Animation of the row at position when it is removed. */
    protected int exitAnimation(int position) { return disappearAnimation; }
    
    @Override public int getCount() { return adapter.getItemCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        VH holder = createHolder(convertView, parent, position);
        adapter.bindViewHolder(holder, position);
        if (position == enteringPosition)
        {
            enteringPosition = -1;
            animate(adapter.getItemView(holder), enterAnimation(), null);
        }
        return holder.view;
    }
    
    @SuppressWarnings("unchecked")
    final VH createHolder(View convertView, ViewGroup parent, final int position)
    {
        VH holder = (convertView == null) ? null : (VH) convertView.getTag();
        if (holder == null)
        {
            holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            holder.view.setTag(holder);
        }
        holder.positionProvider = () -> position;
        return holder;
    }
    
    private void animate(View view, int animation, Animation.AnimationListener listener)
    {
        Animation loaded = AnimationUtils.loadAnimation(view.getContext(), animation);
        loaded.setAnimationListener(listener);
        view.startAnimation(loaded);
    }
    
    @Override public void onChanged() { notifyDataSetChanged(); }
    @Override public void onItemChanged(int position) { notifyDataSetChanged(); }
    
    @Override
    public void onItemInserted(int position)
    {
        if (enterAnimation() != 0) enteringPosition = position;
        notifyDataSetChanged();
    }
    
    @Override
    public void onItemRemoved(int position)
    {
        View row = (listView == null) ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
        int animation = exitAnimation(position);
        if (row == null || animation == 0)
        {
            notifyDataSetChanged();
            return;
        }
        animate(row, animation, new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation played) { }
            @Override public void onAnimationRepeat(Animation played) { }
            @Override public void onAnimationEnd(Animation played) { notifyDataSetChanged(); }
        });
    }
}
