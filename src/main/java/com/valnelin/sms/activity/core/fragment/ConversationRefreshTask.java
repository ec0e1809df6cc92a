/*
 * Runnable that, when run, asks the activity for its conversation fragment and refreshes that
 * list; the fragment is looked up at run time, not at creation.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.activity.core.ConversationListActivity;

final class ConversationRefreshTask implements Runnable {

    private final ConversationListActivity activity;

    private ConversationRefreshTask(ConversationListActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ConversationListActivity activity) {
        return new ConversationRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.getConversationFragment().refreshList();
    }
}
