/*
 * A background job, titled with the "initializing" string, that runs the database helper's
 * initialize step and then broadcasts a change. The helper is released in finally whether or not
 * initialization throws.
 */
package com.valnelin.sms.util;

import android.content.Context;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.thread.BackgroundJob;

public final class InitializeTask extends BackgroundJob {

    public InitializeTask() {
        super(5);
    }

    @Override protected final String getTitle(Context context) {
        return context.getString(R.string.initializing);
    }

	@Override
	public final Object doInBackground() {
		final DatabaseManager manager = DatabaseManager.getInstance();
		try {
			final DatabaseHelper helper = manager.acquire();
			// The job passes itself to initialize, so the helper can report back through this job
			// while it works.
			helper.initialize(this);
		} finally {
			manager.release();
		}
		return null;
	}

	@Override
	public final void onComplete() {
		super.onComplete();
		// The change is sent from onComplete, after initialization has finished, with thread id 0.
		MessageUtils.notifyChange(taskHost.getActivity(), 32, 0L);
	}

}
