package com.valnelin.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transitions of a ViewPager.
 */
public final class Animations {

    /** The transitions, stored in settings by ordinal. */
    public enum Transition {
        SLIDE, FADE, ZOOM, DEPTH
    }

    public static void applyTransition(ViewPager pager, final Transition transition) {
        pager.setPageTransformer(false, (transition == Transition.SLIDE) ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                page.setAlpha(1f - offset);
                if (transition == Transition.FADE) {
                    // stays in place while the pages cross-fade
                    page.setTranslationX(-position * page.getWidth());
                } else if (transition == Transition.ZOOM) {
                    page.setScaleX(1f - offset * 0.25f);
                    page.setScaleY(1f - offset * 0.25f);
                } else if (position > 0) {
                    // DEPTH: the next page rises from behind
                    page.setTranslationX(-position * page.getWidth());
                    page.setScaleX(1f - offset * 0.25f);
                    page.setScaleY(1f - offset * 0.25f);
                }
            }
        });
    }
}
