package com.valnelin.views.slidelistview;

/**
 * Decides whether the row at a position can slide open.
 */
public interface SlideCondition {
    boolean canSlide(int position);
}
