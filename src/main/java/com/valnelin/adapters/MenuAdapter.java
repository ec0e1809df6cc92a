/*
 * Adapter over a fixed array of menu titles: each row inflates getItemLayout and shows the title
 * at its position, plus the drawable from getIcon when the layout has an icon view. Subclasses
 * change the layout, icons or holder through the three protected hooks; onCreateViewHolder only
 * forwards to createHolder, and binding casts every holder to MenuHolder.
 */
package com.valnelin.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelin.list.Recycling;

/**
 * Menu rows, each a title with an optional icon, for a SmartListView.
 */
public abstract class MenuAdapter extends Recycling<Recycling.ViewHolder> {

    /** Views of a menu row: android:id/text1 and, if the layout has one, android:id/icon. */
    public static class MenuHolder extends Recycling.ViewHolder {
        public final TextView text;
        public final ImageView icon;

        public MenuHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(android.R.id.text1);
            // Null when the layout has no android:id/icon, as in the default simple_list_item_1;
            // binding checks for that before setting an image.
            icon = (ImageView) view.findViewById(android.R.id.icon);
        }
    }

    private final String[] items;

    public MenuAdapter(String[] items) {
        this.items = items;
    }

    protected int getItemLayout() {
        return android.R.layout.simple_list_item_1;
    }

    protected Drawable getIcon(int position) {
        return null;
    }

    /**
     * An override must still return a MenuHolder, since onBindViewHolder casts every holder to it.
     */
    protected MenuHolder createHolder(ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false));
    }

    @Override
    protected Recycling.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(Recycling.ViewHolder holder, int position) {
        MenuHolder menuHolder = (MenuHolder) holder;
        menuHolder.text.setText(items[position]);
        if (menuHolder.icon != null) {
            menuHolder.icon.setImageDrawable(getIcon(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }
}
