/*
 * A slide list view whose rows can slide only where a caller-supplied condition allows, and whose
 * adapter is always wrapped in a SlideAdapter.
 */
package com.valnelin.views.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

public class ActionSlideExpandableListView extends BaseSlideListView {

    public ActionSlideExpandableListView(final Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideConfig(final SlideCondition slideCondition, final int... slideViewIds) {
        this.slideCondition = slideCondition;
        this.slideViewIds = slideViewIds;
    }

    @Override
    protected boolean isSlidable(final int position) {
        // Without a condition, the base class decides whether a row can slide.
        return slideCondition != null ? slideCondition.canSlide(position) : super.isSlidable(position);
    }

    @Override
    public void setAdapter(final BaseAdapter adapter) {
        super.setAdapter(new SlideAdapter(this, adapter));
    }

    /**
     * Package-private so other classes in this package can read them; stays null until
     * setSlideConfig is called, and a call with no ids stores an empty array.
     */
    int[] slideViewIds = null;
    SlideCondition slideCondition;


}
