package com.valnelin.views.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * ListView in which a click on a slidable row opens its hidden part and closes the one open
 * before; a second click closes it.
 */
public class BaseSlideListView extends ListView {

    /** Position of the open row, or -1. */
    int openPosition = -1;

    public BaseSlideListView(Context context) {
        super(context);
    }

    public BaseSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected boolean isSlidable(int position) {
        return true;
    }

    public void setAdapter(BaseAdapter adapter) {
        openPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (isSlidable(position)) {
            openPosition = (openPosition == position) ? -1 : position;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        return super.performItemClick(view, position, id);
    }
}
