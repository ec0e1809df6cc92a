/*
 * Reads the draft for the fragment's conversationId off the UI thread. Back on the UI thread it
 * puts a non-null draft into the fragment's editor. If the fragment is still attached, it then
 * clears and reloads the fragment's message list.
 */
package com.valnelin.sms.activity.core.fragment;

import android.os.AsyncTask;

import com.valnelin.sms.provider.DatabaseManager;

/**
 * Loads the conversation's draft in the background, then refreshes the list
 */
public final class LoadDraftTask extends AsyncTask<Void, Void, String> {
    final MessageListFragment fragment;

    public LoadDraftTask(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadDraft();
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            fragment.setDraftText(result);
        }

        // The list reset and reload run even when there is no draft, so this task also triggers a
        // full list load whenever it finishes.
        if (fragment.isAdded()) {
            fragment.refreshList(true);
        }
    }

    private String loadDraft() {
        DatabaseManager conn = DatabaseManager.getInstance();
        try {
            return conn.acquire()
                    .getDraft(fragment.conversationId);
        } finally {
            // Runs in finally, so the acquired connection is released even when getDraft throws.
            conn.release();
        }
    }
}
