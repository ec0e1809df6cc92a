/*
 * A background task that runs a subclass's runInTransaction inside one SQLite transaction on the
 * shared database helper. The transaction is committed only if runInTransaction returns normally.
 * It is always ended and the helper always released.
 */
package com.valnelin.sms.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;

public abstract class DatabaseTransactionTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(final Object... params) {
		final DatabaseManager manager = DatabaseManager.getInstance();
		final DatabaseHelper helper = manager.acquire();
		final SQLiteDatabase database = helper.getDatabase();
		try {
			database.beginTransaction();
			runInTransaction(helper);
            // Not reached when runInTransaction throws, so endTransaction then rolls everything
            // back.
            database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			manager.release();
		}
		return null;
	}

    abstract public void runInTransaction(DatabaseHelper helper);

}
