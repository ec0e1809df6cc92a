/*
 * A menu adapter over its own items list. add turns an ActionItem into a MenuItem with a resolved
 * title and an optional icon, and bindItem draws each row with its icon and enabled look. A click,
 * whether in a list or in the popup built by show, runs that row's action. getItems is overridden
 * to return items, so rows come only from that list and not from the base class's setItems or
 * reload.
 */
package com.valnelin.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelin.menu.ActionItem;

import java.util.function.BooleanSupplier;

import lib.collection.ItemList;
import lib.common.collect.ArrayItemList;

/**
 * Simple action menu whose items run an action when clicked
 */

public final class ActionMenu extends AsyncListAdapter<ActionMenu.MenuItem, Recycling.ViewHolder>
{
    /**
     * Menu adapter whose rows are kept in items and which runs an item's action when the row is
     * clicked.
     */
    public ActionMenu(@NonNull Context context)
    {
        // The context must be a FragmentActivity; otherwise this cast throws ClassCastException.
        this.activity = (FragmentActivity) context;
    }
    
    @Override
    protected final Recycling.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view is inflated without attaching it to the parent, because the RecyclerView adds
        // the view itself.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(com.valnelin.R.layout.styled_list_item, parent, false);
        return new StyledList.ItemHolder(v);
    }
    
    @Override
    protected final void bindItem(@NonNull Recycling.ViewHolder holder, @Nullable MenuItem item, int position)
    {
        final StyledList.ItemHolder containerHolder = (StyledList.ItemHolder) holder;
        containerHolder.title.setText(item.title);
        // The drawable is set only when there is one; a null icon hides the view instead, so a
        // recycled row's old drawable is never seen.
        if (item.icon != null) containerHolder.icon.setImageDrawable(item.icon);
        containerHolder.icon.setVisibility((item.icon == null) ? View.GONE : View.VISIBLE);
        
        // The condition is evaluated on every bind, so a change shows only when the row is bound
        // again; the default condition always yields true.
        final boolean enabled = item.enabledCondition.getAsBoolean();
        containerHolder.icon.setEnabled(enabled);
        containerHolder.title.setEnabled(enabled);
    }
    
    final void runItemAction(final int position)
    {
        final MenuItem item = getItem(position);
        // A missing row, or a row without an action, does nothing.
        if ((item != null) && (item.action != null)) item.action.run();
    }
    
    @Override protected final void onItemClick(View view, int position) { runItemAction(position); }
    
    public static final class MenuItem
    {
        public CharSequence title;
        @Nullable public Drawable icon;
        @Nullable public Runnable action;
        @Nullable BooleanSupplier enabledCondition
            = () -> true;
        
        MenuItem() { }
    }
    
    public final class ItemBuilder
    {
        public MenuItem item = new MenuItem();
    }
    
    public final ArrayItemList<MenuItem> items = new ArrayItemList<>();
    @NonNull
    @Override
    public final ItemList<MenuItem> getItems() { return items; }
    
    /**
     * Adds a row whose title and icon are resources.
     */
    public final void add(@NonNull ActionItem actionItem)
    {
        final MenuItem item = new MenuItem();
        item.title = activity.getString(actionItem.title);
        // An icon id of 0 means the row has no icon.
        if (actionItem.icon != 0) item.icon = android.support.v4.content.ContextCompat.getDrawable(activity, actionItem.icon);
        item.action = actionItem.action;
        items.add(item);
    }
    
    /**
     * Shows the rows in a popup below the anchor; a picked row closes it and runs its action.
     */
    public final void show(@NonNull View anchor)
    {
        final android.support.v7.widget.ListPopupWindow popup = new android.support.v7.widget.ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(toAdapter());
        // The popup is dismissed first, and then the action for the picked position runs.
        popup.setOnItemClickListener((parent, view, position, id) -> { popup.dismiss(); runItemAction(position); });
        popup.show();
    }
    
    @NonNull public final FragmentActivity activity;
}
