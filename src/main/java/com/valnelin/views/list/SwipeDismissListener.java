/*
 * Handles the touches of a ListView so a row can be swiped sideways. ACTION_DOWN picks the row
 * under the finger, but only when a dismiss callback is set and the optional ShouldSwipeCallback
 * allows that position. ACTION_MOVE becomes a swipe once the sideways travel beats both the touch
 * slop and the vertical travel; from then on the row follows the finger and fades. ACTION_UP or
 * ACTION_CANCEL goes to finishSwipe, which slides the row out and reports its position, or springs
 * it back. downView marks a tracked touch, and the VelocityTracker lives from down to finish.
 */
package com.valnelin.views.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets the rows of a ListView be swiped sideways; a row swiped past a third of its width (or
 * flung) slides out and is reported as dismissed.
 */
public final class SwipeDismissListener implements View.OnTouchListener {

    /** Told of a row that was swiped away. */
    public interface OnDismissCallback {
        /**
         * Called once the slide-out animation ends, with the position taken at touch down.
         */
        void onDismiss(int position);
    }

    /** Decides whether a row may be swiped. */
    public interface ShouldSwipeCallback {
        /**
         * Asked at touch down; false leaves the whole touch to the list.
         */
        boolean shouldSwipe(int position);
    }

    private final ListView listView;
    private final int slop;
    private final int minFlingVelocity;
    /**
     * Set by SwipeListView; while it is null no touch is tracked.
     */
    OnDismissCallback dismissCallback;
    ShouldSwipeCallback shouldSwipeCallback;

    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    SwipeDismissListener(ListView listView) {
        this.listView = listView;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum fling speed, in pixels per second to match
        // computeCurrentVelocity(1000) in finishSwipe.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Clearing downView on every down makes the other cases ignore a touch that starts
                // outside any row or on a row that may not swipe.
                downView = null;
                if (downPosition != ListView.INVALID_POSITION && dismissCallback != null
                        && (shouldSwipeCallback == null || shouldSwipeCallback.shouldSwipe(downPosition))) {
                    // getChildAt takes an index among visible children, hence the subtraction:
                    // position 12 with 10 first visible is child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The down is never consumed, so the list still handles it normally until a swipe
                // is decided.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                // only a mostly sideways move swipes; a vertical one scrolls the list
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // Stops the list's parents from taking over the gesture once it is a swipe.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // the list stops treating this touch as a click or scroll
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Opacity falls linearly with distance: about 0.67 at a third of the row
                    // width, 0 at the full width. max keeps it from going negative past that.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / downView.getWidth()));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                // Read before finishSwipe clears it, so an up that ends a swipe is consumed, while
                // a plain tap passes on to the list as a click.
                boolean wasSwiping = swiping;
                finishSwipe(event);
                return wasSwiping;
            default:
                return false;
        }
    }

    private void finishSwipe(MotionEvent event) {
        final View view = downView;
        final int position = downPosition;
        float dx = event.getRawX() - downX;
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getXVelocity();
        // Dismisses only an ACTION_UP ending a swipe, when the row passed a third of its width or
        // was flung faster than minFlingVelocity in the direction it moved. For a 1080 px row that
        // means dx beyond 360 px. A cancel always springs back.
        boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                && (Math.abs(dx) > view.getWidth() / 3f
                || (Math.abs(velocity) > minFlingVelocity && Math.signum(velocity) == Math.signum(dx)));
        // State is cleared before animating, so a new touch can begin while the row is still
        // moving.
        velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        swiping = false;
        if (dismiss) {
            // Slides a full row width toward the side the row was dragged.
            view.animate().translationX(Math.signum(dx) * view.getWidth()).alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is put back at rest before the callback, because list rows
                            // are reused for other positions.
                            view.animate().setListener(null);
                            view.setTranslationX(0f);
                            view.setAlpha(1f);
                            dismissCallback.onDismiss(position);
                        }
                    });
        } else {
            // Clearing the listener drops a slide-out listener that an earlier dismiss may have
            // left on this view's animator.
            view.animate().translationX(0f).alpha(1f).setListener(null);
        }
    }
}
