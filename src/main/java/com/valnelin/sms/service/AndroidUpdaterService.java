/*
 * Mirrors changes made in the app's own message database into the Android SMS provider on the
 * IntentService worker thread. Static helpers pack an action and extras into an intent and start
 * the service. The delete, create, mark and update helpers first require both the default-SMS-app
 * check and the keep-updated preference, while addMessages and syncAll require only the
 * default-SMS-app check. onHandleIntent dispatches on the action string. It reads local rows
 * between DatabaseManager.acquire and release, then writes through MessageStore after the database
 * is released. A volatile aborted flag, set by the abort broadcast and reset at the start of every
 * intent, lets the long loops stop early.
 */
package com.valnelin.sms.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;

import lib.util.base.StringArrays;
import lib.util.collect.Fluent;

import com.valnelin.notification.ProgressNotification;
import com.valnelin.sms.ErrorLogger;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.provider.MessageCursorReader;
import com.valnelin.sms.provider.MessageStore;
import com.valnelin.sms.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class AndroidUpdaterService extends IntentService {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the service instance.
     */
    private BroadcastReceiver abortReceiver;

	/**
	 * Written by the receiver's onReceive and read by the worker thread running onHandleIntent, so
	 * it is volatile to make the write visible across threads.
	 */
	volatile boolean aborted;
	
	/**
	 * Created by showNotification only for the create-conversation and sync-all actions.
	 * updateProviderMessages dereferences it without a null check, so showNotification must run
	 * before that method.
	 */
	private ProgressNotification notification;
	
	public static boolean isKeepUpdatedEnabled(Context context) {
        return MessageUtils.isDefaultSmsApp(context) && Preferences.getInstance().getBoolean("keepAndroidMessagesUpdated");
    }
	
	/**
	 * Sends each conversation's address string rather than its id. handleDeleteConversations then
	 * deletes provider rows by address.
	 */
	public static void deleteConversations(Context context, Conversation... conversations) {
        if ( isKeepUpdatedEnabled(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_DELETE_CONVERSATION");
            intent.putStringArrayListExtra("com.valnelin.sms.EXTRA_ADDRESSES",
                    Fluent.from(conversations).transform(ConversationAddressFunction.getInstance()).toList());
            context.startService(intent);
        }
	}

    /**
     * Messages cross the intent as Bundles from toBundle. handleDeleteMessages rebuilds them with
     * Message.fromBundle before deleting.
     */
    public static void deleteMessages(Context context, TextMessage... messages) {
        if ( isKeepUpdatedEnabled(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_DELETE_MESSAGES");
            ArrayList<Bundle> bundles = new ArrayList<>();
            for (TextMessage message : messages) {
                bundles.add(message.toBundle());
            }
            intent.putParcelableArrayListExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE", bundles);
            context.startService(intent);
        }
    }

    /**
     * Both the conversation id and the date are forwarded. The handler looks up the conversation's
     * addresses locally and passes them with the date to MessageStore.deleteOldMessages.
     */
    public static void deleteOldMessages(Context context, long conversationId, long date) {
        if ( isKeepUpdatedEnabled(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_DELETE_OLD_MESSAGES");
            intent.putExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", conversationId);
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_DATE", date);
            context.startService(intent);
        }
    }
	
	/**
	 * Only the conversation ids travel in the intent. The handler reloads their messages from the
	 * local database before inserting them into the provider.
	 */
	public static void createConversations(Context context, Conversation... conversations) {
		if ( isKeepUpdatedEnabled(context) ) {
			Intent intent = new Intent(context, AndroidUpdaterService.class);
			intent.setAction("com.valnelin.sms.ACTION_UPDATER_CREATE_CONVERSATION");
			long[] ids = new long[conversations.length];
			for ( int i=0;i<conversations.length;i++ ) {
				ids[i] = conversations[i].id;
			}
			intent.putExtra("com.valnelin.sms.EXTRA_CONVERSATIONS_ID", ids);
			context.startService(intent);
		}
	}

    public static void markConversation(Context context, long cid) {
        if ( isKeepUpdatedEnabled(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_MARK_CONVERSATION");
            intent.putExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", cid);
            context.startService(intent);
        }
    }

    public static void updateMessage(Context context, TextMessage message) {
        if ( isKeepUpdatedEnabled(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_UPDATE_MESSAGE");
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE", message.toBundle());
            context.startService(intent);
        }
    }

    /**
     * Unlike the delete and update helpers, this skips the keep-updated preference. Passing read
     * as true forces READ and SEEN to 1 for every message in handleAddMessages.
     */
    public static void addMessages(Context context, boolean read, TextMessage... messages) {
        if ( MessageUtils.isDefaultSmsApp(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_ADD_MESSAGES");
            ArrayList<Bundle> bundles = new ArrayList<>(messages.length);
            for ( TextMessage message : messages ) {
                bundles.add(message.toBundle());
            }
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLES", bundles);
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_READ", read);
            context.startService(intent);
        }
    }

    /**
     * Always sets the delete-all extra to true, so a sync first empties the provider's SMS table
     * and then reinserts every local message.
     */
    public static void syncAll(Context context) {
        if ( MessageUtils.isDefaultSmsApp(context) ) {
            Intent intent = new Intent(context, AndroidUpdaterService.class);
            intent.setAction("com.valnelin.sms.ACTION_UPDATER_SYNC_ALL");
            intent.putExtra("com.valnelin.sms.EXTRA_DELETE_ALL", true);
            context.startService(intent);
        }
    }

	public AndroidUpdaterService() {
		super("AndroidUpdaterService");
	}

    @Override
    public void onCreate() {
        super.onCreate();

        abortReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                aborted = true;
            }

        };

        // Only intents with the abort action reach the receiver. The same action is handed to the
        // progress notification in showNotification.
        registerReceiver(abortReceiver, new IntentFilter("com.valnelin.sms.ACTION_ABORT_UPDATER"));
    }

    @Override
	protected void onHandleIntent(Intent intent) {

		// Cleared here so an abort received during an earlier intent does not cancel this one.
		aborted = false;
		
		String action = intent.getAction();
		if ( action.equals("com.valnelin.sms.ACTION_UPDATER_CREATE_CONVERSATION") ) {
			// Must come before updateProviderMessages, which sets the maximum and progress on this
			// notification.
			showNotification();
			notification.show(18, this);
			long[] ids = intent.getLongArrayExtra("com.valnelin.sms.EXTRA_CONVERSATIONS_ID");
			MessageStore store = new MessageStore(this);
			final DatabaseManager dbManager = DatabaseManager.getInstance();
			List<TextMessage> messages;
	  		try {
		 		final DatabaseHelper dbHelper = dbManager.acquire();
		 		// One cursor per conversation. MergeCursor reads them as a single stream, and
		 		// closing it closes every underlying cursor.
		 		Cursor[] cursors = new Cursor[ids.length];
		 		for ( int i=0;i<ids.length;i++ ) {
		 			cursors[i] = dbHelper.queryMessages(ids[i], 1, 0);
		 		}
		 		Cursor cursor = new MergeCursor(cursors);
		 		try {
		 			messages = readMessages(cursor);
		 		} finally {
		 			cursor.close();
		 		}
	  		} finally {
	  			// All rows are already copied into the list here, so the database is released
	  			// before the provider inserts start.
	  			dbManager.release();
	  		}
	  		updateProviderMessages(store, messages);
		} else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_DELETE_CONVERSATION") ) {
            handleDeleteConversations(intent);
		} else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_DELETE_MESSAGES") ) {
            handleDeleteMessages(intent);
        } else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_MARK_CONVERSATION") ) {
            MessageStore store = new MessageStore(this);
            long conversationId = intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", 0);
            final DatabaseManager dbManager = DatabaseManager.getInstance();
            Conversation conversation;
            try {
                final DatabaseHelper dbHelper = dbManager.acquire();
                conversation = dbHelper.getConversation(conversationId);
            } finally {
                dbManager.release();
            }
            store.markConversation(conversation);
        } else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_UPDATE_MESSAGE") ) {
            // The message arrives as a Bundle and is rebuilt into a TextMessage before the
            // provider row is updated.
            Message message = Message.fromBundle(intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE"));
            MessageStore store = new MessageStore(this);
            store.updateMessage(message.toTextMessage());
        } else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_ADD_MESSAGES") ) {
            handleAddMessages(intent);
        } else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_DELETE_OLD_MESSAGES") ) {
            long conversationId = intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", 0);
            final DatabaseManager dbManager = DatabaseManager.getInstance();
            Conversation conversation;
            try {
                final DatabaseHelper dbHelper = dbManager.acquire();
                conversation = dbHelper.getConversation(conversationId);
            } finally {
                dbManager.release();
            }
            long date = intent.getLongExtra("com.valnelin.sms.EXTRA_MESSAGE_DATE", 0);
            MessageStore store = new MessageStore(this);
            // The conversation's addresses are converted to a String array for
            // MessageStore.deleteOldMessages.
            store.deleteOldMessages(date, conversation.addresses.toFluent().toArray(String.class));
		} else if ( action.equals("com.valnelin.sms.ACTION_UPDATER_SYNC_ALL") ) {
			showNotification();
			notification.show(18, this);
			final MessageStore store = new MessageStore(this);
			final DatabaseManager dbManager = DatabaseManager.getInstance();
			List<TextMessage> messages;
			try {
				final DatabaseHelper dbHelper = dbManager.acquire();
				Cursor cursor = dbHelper.queryAllMessages();
				try {
					messages = readMessages(cursor);
				} finally {
					cursor.close();
				}
			} finally {
				dbManager.release();
			}
			// Defaults to true when the extra is missing. syncAll always sets it anyway.
			boolean deleteAll = intent.getBooleanExtra("com.valnelin.sms.EXTRA_DELETE_ALL", true);
			if ( deleteAll ) {
				try {
					// A null selection deletes every row at SMS_URI. A failure is swallowed so the
					// reinsert still runs.
					store.resolver.delete(MessageStore.SMS_URI, null, null);
				} catch ( RuntimeException ignored ) {}
			}
			updateProviderMessages(store, messages);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers a notification left shown when handling threw before updateProviderMessages could
		// clear the field.
		if ( notification != null ) {
			notification.dismiss(this);
			notification = null;
		}
        unregisterReceiver(abortReceiver);
	}

	/**
	 * Stops as soon as aborted is set and returns the rows read so far. The list is presized to
	 * the cursor's row count.
	 */
	private List<TextMessage> readMessages(Cursor cursor) {
		List<TextMessage> messages = new ArrayList<TextMessage>(cursor.getCount());
		TextMessage message;
		while ( cursor.moveToNext() && !aborted ) {
			message = new TextMessage();
			MessageCursorReader.populate(message, cursor);
			messages.add(message);
		}
		return messages;
	}

	/**
	 * Inserts messages in batches of 100 while updating the progress text. For example, 250
	 * messages are flushed as 100 at the 100th message, 100 at the 200th, and the last 50 after
	 * the loop. It then dismisses the notification and runs a per-address placeholder step,
	 * collecting the addresses in a set so each address appears only once.
	 */
	private void updateProviderMessages(MessageStore store, List<TextMessage> messages) {
		
		Collection<String> addresses = new HashSet<String>();
		
		notification.max = messages.size();
		List<TextMessage> buffer = new ArrayList<TextMessage>(100);
		int n = 1;
		for ( TextMessage message : messages ) {
			// On abort, the messages still waiting in the buffer are dropped, while batches
			// already inserted stay in the provider.
			if ( aborted ) break;
			addresses.add(message.address);
			buffer.add(message);
			if ( buffer.size() >= 100 ) {
				store.insertMessages(buffer.toArray(new TextMessage[buffer.size()]));
				buffer.clear();
			}
			// n is 1-based, so the text reads "1/250" after the first message and "250/250" after
			// the last.
			notification.setText(n + "/" + messages.size());
			notification.setProgress(n++);
		}
		
		if ( !buffer.isEmpty() && !aborted ) {
			store.insertMessages(buffer.toArray(new TextMessage[buffer.size()]));
		}
		
		notification.dismiss(this);
		
		// insert and immediately delete a placeholder message for each address
		if (!aborted) {
            for (String address : addresses) {
                ContentValues values = new ContentValues();
                values.put(MessageStore.ADDRESS, address);
                // ContentProviderChangeService skips provider rows with exactly this body, so
                // these placeholders are never copied back into the local database.
                values.put(MessageStore.BODY, "... updating ...");
                values.put(MessageStore.DATE, System.currentTimeMillis());
                values.put(MessageStore.READ, 1);
                values.put(MessageStore.SEEN, 1);
                values.put(MessageStore.THREAD_ID, 0);
                values.put(MessageStore.TYPE, MessageStore.TYPE_INBOX);
                try {
                    // The delete runs only when the insert returned a row uri. An exception from
                    // either call is ignored and the loop moves to the next address.
                    Uri uri = store.resolver.insert(MessageStore.SMS_URI, values);
                    if (uri != null) {
                        store.resolver.delete(uri, null, null);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }

		// Cleared after dismissal so onDestroy does not dismiss this notification a second time.
		notification = null;
	}

    /**
     * For each address, deletes provider rows whose address matches exactly. If the address does
     * not start with "+", it also deletes rows under the address's normalized form when that
     * differs. A failure logs the SMS uri and continues with the next address. The loop stops
     * between addresses on abort.
     */
    private void handleDeleteConversations(Intent intent) {
        MessageStore store = new MessageStore(this);
        final List<String> addresses = intent.getStringArrayListExtra("com.valnelin.sms.EXTRA_ADDRESSES");
        for ( String address : addresses ) {
            if ( aborted ) break;
            try {
                store.resolver.delete(MessageStore.SMS_URI, MessageStore.ADDRESS + "=?", StringArrays.of(address));
                if (!address.startsWith("+")) {
                    String normalized = ContactLookup.getInstance().normalizeAddress(address);
                    if (!address.equals(normalized))
                        store.resolver.delete(MessageStore.SMS_URI, MessageStore.ADDRESS + "=?", StringArrays.of(normalized));
                }
            } catch ( RuntimeException e ) {
                ErrorLogger.log(store.uriToString(MessageStore.SMS_URI));
            }
        }
    }

    private void handleDeleteMessages(Intent intent) {
        final List<Bundle> bundles = intent.getParcelableArrayListExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
        final MessageStore store = new MessageStore(this);
        // Deletes one message at a time, checking the abort flag between messages.
        for ( Bundle bundle : bundles ) {
            if ( aborted ) break;
            store.deleteMessages(Message.fromBundle(bundle).toTextMessage());
        }
    }

    private void handleAddMessages(Intent intent) {
        // Reads the list through getExtras(), matching the key under which addMessages stored the
        // ArrayList extra.
        final List<Bundle> bundles = intent.getExtras().getParcelableArrayList("com.valnelin.sms.EXTRA_MESSAGE_BUNDLES");
        final boolean read = intent.getBooleanExtra("com.valnelin.sms.EXTRA_MESSAGE_READ", false);
        final MessageStore store = new MessageStore(this);
        for ( Bundle bundle : bundles ) {
            TextMessage message = Message.fromBundle(bundle).toTextMessage();
            ContentValues values = new ContentValues();
            values.put(MessageStore.ADDRESS, message.address);
            values.put(MessageStore.BODY, message.body);
            values.put(MessageStore.DATE, message.date);
            values.put(MessageStore.TYPE, message.type);
            // The flag only raises the value. A message with read false and the flag true is
            // stored with READ 1, and a message with read true always stays 1.
            values.put(MessageStore.READ, (message.read || read) ? 1 : 0);
            values.put(MessageStore.SEEN, (message.seen || read) ? 1 : 0);
            values.put(MessageStore.LOCKED, message.locked ? 1 : 0);
            try {
                // Each insert failure is ignored, so the remaining messages are still added.
                store.resolver.insert(MessageStore.SMS_URI, values);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void showNotification() {
        notification = new ProgressNotification(this);
        notification.setTitle(notification.context.getString(R.string.notify_updater_title));
        notification.setIcon(android.R.drawable.stat_notify_sync);
        // The notification is given the abort action that abortReceiver listens for.
        notification.setAction("com.valnelin.sms.ACTION_ABORT_UPDATER");
    }
}
