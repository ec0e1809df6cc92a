package com.valnelin.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the styled_list_item layout.
 */
public final class StyledList
{
    /** Holds the title and icon views of a row. */
    public static class ItemHolder extends Recycling.ViewHolder
    {
        public final TextView title;
        public final ImageView icon;
        
        public ItemHolder(View view)
        {
            super(view);
            title = (TextView) view.findViewById(android.R.id.title);
            icon = (ImageView) view.findViewById(android.R.id.icon);
        }
    }
}
