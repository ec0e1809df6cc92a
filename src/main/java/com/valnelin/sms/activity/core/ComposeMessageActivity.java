/*
 * Composes a text message and then sends it at once, schedules it, saves it as a draft, or hands
 * it to the picture-message composer. When opened with an address URI outside scheduling, onCreate
 * looks up that address's thread on the database worker and, when an id above zero is found, opens
 * that conversation and finishes. The sending flag ties send and schedule to onPause: while it is
 * set, pausing does not save the text as a draft, and onResume clears it. Switching to MMS first
 * requests WRITE_SETTINGS under request id 3; once granted, the text and single recipient move to
 * ComposeMMSActivity.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valnelin.app.DateTimePicker;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.Features;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.Message.ScheduledMessage;
import com.valnelin.sms.receiver.ScheduleSendReceiver;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.sms.util.ReplySender;

public final class ComposeMessageActivity extends BaseComposeActivity {

	/**
	 * Starting date for the date picker; it is read from the intent extra only when editing a
	 * scheduled message, otherwise it stays 0.
	 */
	long messageDate;
	boolean sending;
	
	@Override
	protected final void onCreate(Bundle inst) {
		super.onCreate(inst);

		final Intent intent = getIntent();
		final Uri uri = intent.getData();
		// The part after the URI scheme is normalized before being used for the thread lookup.
		final String addr = uri == null ? null : contacts.normalizeAddress(uri.getSchemeSpecificPart());
		if (uri != null) {
			if (isScheduled) {
				messageDate = intent.getLongExtra("com.valnelin.sms.EXTRA_MESSAGE_DATE", 0);
			}
			else {
				DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
					@Override
					public final void run(Object d) {
						long tId = ((DatabaseHelper)d).getThreadId(addr, 0);
						if (tId > 0) setResult(tId);
					}

					@Override
					protected final void onResult(Object result) {
						final Long tId = (Long) result;
						ComposeMessageActivity.this.startActivity(ConversationIntents.forThread(context, tId));
						ComposeMessageActivity.this.finish();
					}
				});
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_compose, menu);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem scheduleItem = menu.findItem(R.id.menu_send_schedule);
		final String[] addresses = getRecipientAddresses();
		final String text = getMessageText();
		// Scheduling needs at least one recipient, non-empty text and MessageUtils.canSchedule.
		scheduleItem.setEnabled(addresses.length != 0 && !TextUtils.isEmpty(text) &&
				MessageUtils.canSchedule(this));
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int menuItemId = item.getItemId();
		boolean handled = false;

		if (menuItemId == R.id.menu_send_schedule) {
			handled = true;
			final String[] ss = getRecipientAddresses();
			DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
				@Override
				public final void run(Object databaseHelper) {
					final DatabaseHelper h = (DatabaseHelper) databaseHelper;
					boolean pro = true;
					// Editing a scheduled message always passes; otherwise stored schedules plus
					// new recipients must total at most 1, e.g. none stored and one recipient
					// passes, while one stored and one recipient (2) shows the license error.
					if (!isScheduled) pro = h.getScheduledCount() + ss.length > 1 ? false : true;
					setResult(Boolean.valueOf(pro));
				}

				@Override
				protected final void onResult(Object o) {
					if (!(boolean) o) {
						DialogBuilder.createLicenseError(ComposeMessageActivity.this, getString(R.string.pro_schedules)).show();
					}
					else {
						final ComposeMessageActivity activity = (ComposeMessageActivity)context;
						DialogBuilder.createDateTimePicker(activity, true, true, messageDate,
								new DateTimePicker.OnDateTimeSetListener() {
									@Override
									public void onDateTimeSet(DateTimePicker picker, final long resultDate) {
										// Recipients and text are read again when the date is
										// picked; each recipient gets its own entry with the same
										// body and date, and alarms are rescheduled once all are
										// stored.
										final String[] ss = getRecipientAddresses();
										final String text = getMessageText();
										DatabaseManager.execute(new DatabaseManager.DatabaseTask(picker.getContext()) {
											@Override
											public final void run(Object object) {
												final DatabaseHelper h = (DatabaseHelper) object;
												for (String address : ss) {
													final ScheduledMessage entry = new ScheduledMessage();
													entry.address = address;
													entry.body = text;
													entry.date = resultDate;
													h.addScheduled(entry);
												}
												setResult(null);
											}

											@Override
											protected final void onResult(Object o) {
												ScheduleSendReceiver.rescheduleAll(context);
												Toast.makeText(context, R.string.message_scheduled, Toast.LENGTH_SHORT).show();
											}
										});
										// The activity finishes at once, without waiting for the
										// entries to be stored. Set once a date is chosen, so that
										// finishing does not also save the text as a draft, while a
										// cancelled picker leaves it to be saved.
										sending = true;
										ComposeMessageActivity.this.setResult(RESULT_OK);
										finish();
									}
								}).show();
					}
				}
			});
		}
		else if(menuItemId == R.id.menu_compose_mms) {
			if(Features.mmsSupported) {
				// The answer comes back in onRequestPermissionsResult under the same id 3.
				requestPermission("android.permission.WRITE_SETTINGS", 3);
			}
			else {
				Toast.makeText(this, R.string.mms_need_ics, Toast.LENGTH_SHORT).show();
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final void showPermissionRationale(int requestId, String[] permissions, Runnable onPermissionsGranted) {
		if(requestId == 3) {
			DialogBuilder.createWarning(this)
					.setTitle(R.string.permission_denied_title)
					.setMessage(R.string.write_settings_permission)
					.show();
		}
		else
			super.showPermissionRationale(requestId, permissions, onPermissionsGranted);
	}

	@Override
	public final void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantResults) {
		if(requestId == 3) {
			// Only one permission was requested, so its result is the first entry.
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				final Intent intent = new Intent(this, ComposeMMSActivity.class);
				final String number = recipientField.getSingleAddress();
				if(!TextUtils.isEmpty(number))
					intent.setData(Uri.parse("tel:" + number));
				intent.setAction("com.valnelin.sms.ACTION_COMPOSE_MMS");
				intent.putExtra(Intent.EXTRA_TEXT, getMessageText());
				// Clearing the text before finishing makes onPause find it empty, so it is not
				// also saved as a draft.
				messageField.setText(null);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}
		else
			super.onRequestPermissionsResult(requestId, permissions, grantResults);
	}

	@Override
	protected final void initViews(boolean showDropDown) {
		setContentView(R.layout.activity_compose_message);
		super.initViews(showDropDown);
	}
	
	@Override
	public final void onBackPressed() {
		String[] ss = getRecipientAddresses();
		String text = getMessageText();
		// Text without recipients would not be saved by onPause, so the user is asked before it is
		// lost; in every other case the base back handling runs.
		if (!isScheduled && !text.isEmpty() && ss.length == 0) {
			DialogBuilder.createQuestion(this).setMessage(R.string.ask_discard_compose)
					.setPositiveListener(dialog -> finish()).show();
		}
		else super.onBackPressed();
	}

	@Override
	protected final void onPause() {
		if (!sending && !isScheduled) {
			final String[] ss = getRecipientAddresses();
			final String text = getMessageText();
			// A draft is saved for each recipient, into the thread id that getThreadId gives with
			// flag 1, and listeners are notified per thread.
			if (!text.isEmpty() && ss.length > 0) {
				DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
					@Override
					public final void run(Object o) {
						DatabaseHelper h = (DatabaseHelper) o;
						for (String s : ss) {
							long draftThreadId = h.getThreadId(s, 1);
							h.saveDraft(draftThreadId, text, s);
							MessageUtils.notifyChange(context, 31, draftThreadId);
						}
						setResult(null);
					}

					@Override
					protected final void onResult(Object o) {
						Toast.makeText(context, R.string.saved_draft, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		super.onPause();
	}

	@Override
	protected final void onResume() {
		// Cleared so that a later pause, after a cancelled picker or returning to this screen, can
		// save drafts again.
		sending = false;
		super.onResume();
	}

	@Override
	public final void sendMessage(final ReplySender.Request sender) {
		final String[] addresses = getRecipientAddresses();
		if(addresses.length == 0) {
			Toast.makeText(this, R.string.info_insert_number, Toast.LENGTH_LONG).show();
		}
		else {
			// Set before finishing so the pause that follows does not save the sent text as a
			// draft.
			sending = true;

			Message message = null;
			// One SMS per recipient; message keeps the last one created, which is used only when
			// there is exactly one recipient.
			for (String address : addresses) {
				message = DatabaseManager.createSms(address, sender.getText());
				SendMessageSMSService.send(this, message);
			}

			if (addresses.length == 1 && message != null) {
				startActivity(ConversationIntents.forThread(ComposeMessageActivity.this, message.threadId));
			}
			ComposeMessageActivity.this.setResult(RESULT_OK);
			ComposeMessageActivity.this.finish();
			if (Features.transitionAnimations) overridePendingTransition(R.anim.appear, R.anim.disappear);
			sender.done();
		}
	}
}
