package com.valnelin.sms.activity.core.fragment;

import com.valnelin.views.list.SwipeDismissListener;

/**
 * Rows can be swiped away (moved to or from the archive) only while no selection is being made
 * and the list holds conversations.
 */
final class ShouldSwipeCallback implements SwipeDismissListener.ShouldSwipeCallback {

    private final ConversationListFragment fragment;

    ShouldSwipeCallback(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldSwipe(int position) {
        return !fragment.isActionModeActive() && !fragment.adapterEmpty;
    }
}
