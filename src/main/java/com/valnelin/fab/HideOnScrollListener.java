package com.valnelin.fab;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hides a view while the list under the finger scrolls down its content and shows it again when
 * it scrolls back.
 */
public final class HideOnScrollListener {

    private final View target;

    public HideOnScrollListener(View target) {
        this.target = target;
    }

    public final View.OnTouchListener build() {
        final int slop = ViewConfiguration.get(target.getContext()).getScaledTouchSlop();
        return new View.OnTouchListener() {
            private float lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float dy = event.getY() - lastY;
                    if (Math.abs(dy) > slop) {
                        // a finger moving up scrolls toward later rows
                        target.setVisibility(dy < 0 ? View.GONE : View.VISIBLE);
                        lastY = event.getY();
                    }
                }
                // the list still scrolls
                return false;
            }
        };
    }
}
