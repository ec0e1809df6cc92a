/*
 * A loader that waits until the cached contacts are ready and then reads them from the
 * ContactCache table. onStartLoading registers for the preloader's broadcast and starts the
 * preload. loadInBackground blocks on the availability signal, unregisters the receiver and
 * returns every cached contact. queryContacts can also filter by text. Results given to onChange
 * go to finishIfNeeded.
 */
package com.valnelin.sms.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ActivityCompat;

import core.lang.concurrent.Signals;

import com.valnelin.app.BaseThemedActivity;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.ContactsPreloaderService;
import com.valnelin.utils.AsyncLoader;

import java.util.Locale;

public abstract class ContactSearchLoader extends AsyncLoader implements ChangeListener{

    /** Columns of the ContactCache rows: id, name, address (the suggestion shows "name <address>"). */
    static final String[] PROJECTION = {"_id", "display_name", "address"};

    final BroadcastReceiver contactsReceiver;
    /**
     * Set to true by the receiver or by the permission check; loadInBackground waits on it.
     */
    final Signals.BooleanSignal availability;
    final BaseThemedActivity owner;

    public ContactSearchLoader(final BaseThemedActivity activity) {
        availability = new Signals.BooleanSignal();
        owner = activity;

        contactsReceiver = new BroadcastReceiver() {
            @Override public final void onReceive(Context context, Intent intent) {
                if ("com.valnelin.sms.NOTIFY_CONTACTS_AVAILABLE".equals(intent.getAction())) {
                    availability.set(true);
                }
            }
        };


    }

    @Override public void onChange(final Object result) {
        finishIfNeeded((Cursor) result);
    }

    @Override protected final Object loadInBackground() {
        availability.await();
        // The receiver is removed once the signal is set, so each onStartLoading call registers it
        // again.
        MessageUtils.unregisterReceiver(owner, contactsReceiver);
        // A null query selects every row, sorted by display name.
        return queryContacts(null);
    }

    @Override protected final void onStartLoading() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnelin.sms.NOTIFY_CONTACTS_AVAILABLE");

        MessageUtils.registerReceiver(owner, contactsReceiver, filter);
        // Without READ_CONTACTS the preloader sends no broadcast: the cache is read as it is.
        if (ActivityCompat.checkSelfPermission(owner, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            availability.set(true);
        }

        // The preload starts only after the receiver is registered, so its broadcast cannot arrive
        // before anyone listens for it.
        ContactsPreloaderService.startPreload(owner);
    }

	/**
	 * Acquires the shared helper for the query and releases it in finally, even if the query
	 * throws.
	 */
	public final Cursor queryContacts(final String query) {
		final DatabaseManager manager = DatabaseManager.getInstance();
		final DatabaseHelper helper = manager.acquire();
		final SQLiteDatabase database = helper.getDatabase();
		try {
			return queryContacts(database, query, null);
		} finally {
			manager.release();
		}
	}

    /**
     * For the query "an", the selection becomes lookup LIKE '%AN%' OR address LIKE '%an%'; only
     * the lookup argument is upper-cased, using the default locale. groupBy is passed straight to
     * SQLite.
     */
    public Cursor queryContacts(final SQLiteDatabase db, final String query, final String groupBy) {
		String selection = null;
		String[] args = null;
		if (query != null) {
			selection = "lookup LIKE ? OR address LIKE ?";
			args = new String[] { '%' + query.toUpperCase(Locale.getDefault()) + '%', '%' + query + '%' };
		}
		return db.query("ContactCache", PROJECTION, selection, args, groupBy, null,
				"display_name");
	}

    protected void finishIfNeeded(Cursor result) {
        // While the owning activity is finishing, nothing is done with the result.
        if (owner.isFinishing()) {
            return;
        }
    }

}
