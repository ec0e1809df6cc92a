/*
 * A SmartListView that installs one SwipeDismissListener as its touch listener when constructed
 * and hands the dismiss and swipe-permission callbacks straight to it.
 */
package com.valnelin.views.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SmartListView whose rows can be swiped away.
 */
public class SwipeListView extends SmartListView {

    /**
     * Created during field initialization, after the super constructor and before the constructor
     * body installs it.
     */
    private final SwipeDismissListener swipeListener = new SwipeDismissListener(this);

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(swipeListener);
    }

    public final void setOnDismissCallback(SwipeDismissListener.OnDismissCallback callback) {
        swipeListener.dismissCallback = callback;
    }

    public final void setShouldSwipeCallback(SwipeDismissListener.ShouldSwipeCallback callback) {
        swipeListener.shouldSwipeCallback = callback;
    }
}
