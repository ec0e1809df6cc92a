/*
 * A ViewPager subclass that adds nothing beyond the two-argument constructor used when inflating
 * from layout XML.
 */
package com.valnelin.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used in the app's layouts.
 */
public class SmartViewPager extends ViewPager {

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
