package com.valnelin.list;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.a.a.b_2;
import c.a.c.ar;

/**
 * Simple action menu whose items run an action when clicked
 */

public final class ActionMenu extends AsyncListAdapter<ActionMenu.MenuItem2, Recycling.ViewHolder>
{
    /**
     * Menu adapter whose rows are kept in items2 and which runs an item's action when the row is
     * clicked.
     */
    public ActionMenu(@NonNull FragmentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected final Recycling.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(com.valnelin.R.layout.styled_list_item, parent, false);
        return new StyledList.ItemHolder(v);
    }
    
    @Override
    protected final void bindItem(@NonNull Recycling.ViewHolder holder, @Nullable MenuItem2 item, int position)
    {
        // Holders always come from onCreateViewHolder above, so this cast holds.
        final StyledList.ItemHolder containerHolder = (StyledList.ItemHolder) holder;
        containerHolder.title.setText(item.title);
        // The drawable is only replaced when present. Otherwise the icon view is hidden, so a
        // recycled holder's old drawable never shows.
        if (item.icon != null) containerHolder.icon.setImageDrawable(item.icon);
        containerHolder.icon.setVisibility((item.icon == null) ? View.GONE : View.VISIBLE);
        
        // enabledCondition is evaluated on every bind, so a change only appears after the item is
        // rebound.
        final boolean enabled = item.enabledCondition.a();
        containerHolder.icon.setEnabled(enabled);
        containerHolder.title.setEnabled(enabled);
    }
    
    final void runItemAction(final int position)
    {
        final MenuItem2 item = getItem(position);
        // Clicks on items without an action are ignored.
        if ((item != null) && (item.action != null)) item.action.run();
    }
    
    @Override protected final void onItemClick(View view, int position) { runItemAction(position); }
    
    public static final class MenuItem2
    {
        public CharSequence title;
        @Nullable public Drawable icon;
        @Nullable public Runnable action;
        @Nullable b_2 enabledCondition
            = c.a.c.k.f();
        
        MenuItem2() { }
    }
    
    public final class ItemHolder
    {
        public MenuItem2 item = new MenuItem2();
    }
    
    /**
     * Menu rows live here, and getItems always returns this list.
     */
    public final ar<MenuItem2> items2 = new ar<>();
    @NonNull
    @Override
    public final c.a.c.j<MenuItem2> getItems() { return items2; }
    
    public static FragmentActivity getActivity(ActionMenu menu) { return menu.activity; }
    @NonNull public final FragmentActivity activity;
}
