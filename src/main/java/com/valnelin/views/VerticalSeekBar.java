/*
 * Shows a SeekBar upright by swapping width and height when sizing and measuring, then rotating
 * the canvas when drawing. Touches are handled here instead of by SeekBar, which sets progress
 * from the touch's vertical position and calls the stored listener.
 */
package com.valnelin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(final Context context) {
        super(context);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Passing the sizes swapped lets SeekBar lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(final Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation the x axis points up; shifting by -height moves the origin
        // to the bottom-left, so progress grows from bottom to top.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        // Kept here rather than passed to super, so only onTouchEvent below calls it.
        listener = l;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar leaves touches unconsumed.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Top maps to max, bottom to 0. Example, max 100, height 200, y = 50: 100 - (int)
                // (100 * 50 / 200) = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Calling onSizeChanged again after setProgress makes SeekBar redo its layout with
                // the swapped sizes, so the thumb follows the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if(listener != null) {
                    // The progress that the bar holds, kept within 0 and max by setProgress.
                    listener.onProgressChanged(this, getProgress(), true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private OnSeekBarChangeListener listener;
}
