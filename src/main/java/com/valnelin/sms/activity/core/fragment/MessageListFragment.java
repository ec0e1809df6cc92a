/*
 * Shows one conversation's messages in a list with an editor below, and handles the per-message
 * actions: tap menus, a multi-select action mode, delete with optional undo, star, lock, resend,
 * edit, scheduling and draft saving. Database work runs in DatabaseManager tasks or
 * DatabaseTransactionTask subclasses, whose UI-thread callbacks update the adapter, refresh the
 * conversation or finish the activity. The public fields conversationId and address are read in
 * onCreateView, so they need values before the view is built. Selection mode is active exactly
 * while actionModeCallback is non-null. A local receiver registered in onCreate and removed in
 * onDestroy reloads the list for events on this conversation.
 */
package com.valnelin.sms.activity.core.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.Predicate;

import com.valnelin.ThemeUtils;
import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.app.BaseThemedActivity;
import com.valnelin.app.DateTimePicker;
import com.valnelin.app.DialogBuilder;
import com.valnelin.fab.HideOnScrollListener;
import com.valnelin.menu.ActionItem;
import com.valnelin.list.ActionMenu;
import com.valnelin.sms.Features;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.adapters.MessageListAdapter;
import com.valnelin.sms.activity.adapters.TypefaceLoader;
import com.valnelin.sms.activity.core.MessageListActivity;
import com.valnelin.sms.activity.prefs.ConfigureIndividualSettingsActivity;
import com.valnelin.sms.text.TextFormatter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.MessageStore;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.receiver.ScheduleSendReceiver;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.service.MessagesDeletedUndoService;
import com.valnelin.sms.service.SendMessageMMSService;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.service.SpeakMessageService;
import com.valnelin.sms.util.ReplySender;
import com.valnelin.sms.util.DatabaseTransactionTask;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.BackgroundJob;
import com.valnelin.utils.IntentUtils;
import com.valnelin.utils.NamedIntentService;
import com.valnelin.utils.SelectionSet;
import com.valnelin.utils.UndoBar;
import com.valnelin.views.list.SmartListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Message list main fragment
 *
 */
public final class MessageListFragment extends DefaultSmsPromptFragment implements
		DateTimePicker.OnDateTimeSetListener, ReplySender.Listener {

	/**
	 * Serves as both the list data source and the painter of selected rows. It is created in
	 * onCreateView, so it is null before the view exists, which is why the font-change branch of
	 * MessageReceiver checks it.
	 */
	public MessageListAdapter messageAdapter;
	/**
	 * Key for every message query, draft read or write, and change notification here.
	 * MessageReceiver compares incoming event ids against it.
	 */
	public long conversationId;
	/**
	 * Recipient for sends, calls, MMS composing and scheduled messages. When it is null,
	 * onCreateView skips the ReplySender and the draft load, and saveDraft and refreshConversation
	 * do nothing.
	 */
	public String address;

	SmartListView listView;
	EditText editText;
	/**
	 * Non-null exactly while the multi-select action mode is open. The long-click handler and
	 * isSelecting test it, and onDestroyActionMode resets it to null.
	 */
	ActionModeCallback actionModeCallback;
	MessageReceiver receiver;
	/**
	 * Created only when address is non-null, which is why onResume checks it for null before
	 * resuming it.
	 */
	public ReplySender composeHelper;
	/**
	 * Built in onCreateView in the top or bottom slot, depending on undobarOnDeletePosition.
	 * onPause hides it.
	 */
	UndoBar undoBar;

	/**
	 * Selection entries are keyed by message id rather than by object.
	 */
	final SelectionSet<Message, Long> selection = new SelectionSet<>(
			message -> message.id);
	/**
	 * Toggled by the flagged menu item. loadItems passes filter 12 instead of 4 while it is set.
	 */
	boolean showFlaggedOnly = false;
	/**
	 * When non-null, onLoaded scrolls to its messageId and formatText highlights its pattern.
	 * onCreate and resendSingle reset it to null.
	 */
	public SearchHighlight searchHighlight = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchHighlight = null;
		// Without this call, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
		// invoked for the activity's menu.
		setHasOptionsMenu(true);

		// Listens for conversation events and font-list changes. The matching unregister is in
		// onDestroy, which keeps registration balanced with this method.
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valnelin.sms.ACTION_BROADCAST_EVENT");
		filter.addAction("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED");
		MessageUtils.registerLocalReceiver(getContext(), receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (composeHelper != null) {
			composeHelper.resume(getActivity());
		}
	}

	public Contact getConversation() {
		// Looks the contact up on every call. The notification, appearance and signature overrides
		// below are keyed by the returned contact.
		return ContactLookup.getInstance().getContact(address);
	}

	@Override
	public void onDestroy() {
		MessageUtils.unregisterLocalReceiver(getContext(), receiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_messages, container, false);

		listView = (SmartListView) view.findViewById(R.id.listView);
		editText = (EditText) view.findViewById(R.id.editText);

		// hook up adapter to list view
		messageAdapter = new MessageAdapter((ViewGroup) view.findViewById(R.id.root));
		// Wraps the adapter to animate rows. A removed row slides out to the left for an incoming
		// message and to the right for an outgoing one, decided by the message at the removed
		// position.
		AnimatedListAdapter<MessageListAdapter.MessageHolder> animatedAdapter = new AnimatedListAdapter<MessageListAdapter.MessageHolder>(
				listView, messageAdapter) {

			@Override
			protected int enterAnimation() {
				return R.anim.message_enter;
			}

			@Override
			protected int exitAnimation(int position) {
				return MessageListFragment.this.messageAdapter.getMessage(position).isIncoming() ? R.anim.message_exit_left
						: R.anim.message_exit_right;
			}
		};
		listView.setAdapter(animatedAdapter);
		// listAdapter is not declared in this class. It receives the inner adapter, not the
		// animated wrapper.
		listAdapter = messageAdapter;

		// setup select handler
		listView.setOnItemLongClickListener((parent, child, position, id) -> {
			// While the action mode is open, a long press is left unhandled, and the item click
			// handler does the selection toggling instead.
			if (actionModeCallback != null) {
				return false;
			}

			// select the pressed message
			Message message = messageAdapter.getMessage(position);
			// The pressed message is selected before the action mode starts, so the title set in
			// onCreateActionMode already shows a count of 1.
			selection.add(message);

			// create action mode
			actionModeCallback = new ActionModeCallback();
			((BaseThemedActivity) getActivity()).startSupportActionMode(actionModeCallback);
			return true;
		});

		// When enabled, a touch listener hides the editor container while the list scrolls.
		if (settings.getBoolean("hideTextEditorOnScroll")) {
			listView.setOnTouchListener(new HideOnScrollListener(
					view.findViewById(R.id.editor)).build());
		}

		// While selecting, a tap toggles the message. Otherwise, a message not in the outbox gets
		// a popup action menu built from its type, lock state, MMS status and links. Outbox
		// messages get no menu.
		listView.setOnItemClickListener((parent, child, position, id) -> {
            Message message = (Message) parent.getItemAtPosition(position);
            // Toggling redraws only the tapped row and refreshes the count in the action mode
            // title.
            if (isSelecting()) {
                selection.toggle(message);
                messageAdapter.notifyItemChanged(position);
                updateSelectionTitle();
            } else if (message.type != Message.TYPE_OUTBOX) {
                // The row holder is read from the child's tag to reach its text view. That view
                // supplies the links below and anchors the menu.
                TextView messageText = ((MessageListAdapter.MessageHolder) child
                        .getTag()).messageText;
                final MessageListFragment fragment = MessageListFragment.this;
                final Context context = fragment.getContext();
                final ActionMenu menu = new ActionMenu(context);

                // slideshow
                if (message.isMms()) {
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_play;
                    auxItem.icon = R.drawable.ic_images_slideshow_dark;
                    auxItem.action = OpenSlideShowTask.create(fragment, context, message);
                    menu.add(auxItem);
                }

                // Locked messages get no delete item. The batch delete enforces the same rule in
                // onPrepareActionMode.
                if (!message.locked) {
                    // delete message
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_delete;
                    auxItem.icon = R.drawable.ic_content_discard_dark;
                    auxItem.action = DeleteMessageTask.create(fragment,
                            message);
                    menu.add(auxItem);
                }

                // copy just text
                {
                    // Copy and speak are added for every message that reaches this menu, whatever
                    // its type.
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_copy_text;
                    auxItem.icon = R.drawable.ic_content_copy_dark;
                    auxItem.action = CopyTextTask.create(context, message);
                    menu.add(auxItem);
                }

                // view details
                boolean isNormalMessage = message.type == Message.TYPE_INBOX || message.type == Message.TYPE_SENT;
                // Details, star and lock are offered only for inbox and sent messages.
                if (isNormalMessage) {
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_view_details;
                    auxItem.icon = R.drawable.ic_action_about_dark;
                    auxItem.action = ShowDetailsTask.create(fragment, message,
                            context);
                    menu.add(auxItem);

                    // mark/unmark message
                    auxItem = new ActionItem();
                    // Bit 1 of flags marks a starred message. The title offers the opposite state,
                    // matching the XOR on bit 1 in toggleStarred.
                    auxItem.title = ((message.flags & 1) == 1) ? R.string.action_unstar
                            : R.string.action_star;
                    auxItem.icon = R.drawable.ic_rating_favorite_dark;
                    auxItem.action = StarMessageTask.create(fragment, message);
                    menu.add(auxItem);

                    // lock/unlock message
                    auxItem = new ActionItem();
                    // Title and icon show the action that flips the current lock state, matching
                    // the negation in toggleLocked.
                    auxItem.title = message.locked ? R.string.action_unlock
                            : R.string.action_lock;
                    auxItem.icon = message.locked ?
                            R.drawable.ic_device_access_not_secure_dark :
                            R.drawable.ic_device_access_secure_dark;
                    auxItem.action = LockMessageTask
                            .create(fragment, message);
                    menu.add(auxItem);
                }

                // resend sms contents
                if (!message.isIncoming() && message.type != Message.TYPE_OUTBOX
                        && (!message.isMms() || (message.type == Message.TYPE_FAILED
                        && Features.mmsSupported)) && MessageUtils.canSend(context)) {
                    // Reached for an outgoing, non-outbox message when the device can send. An MMS
                    // also needs to be failed and MMS support enabled: a sent SMS gets this item,
                    // a sent MMS does not.
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_resend;
                    auxItem.icon = R.drawable.ic_social_send_now_dark;
                    auxItem.action = ResendMessageTask.create(fragment, message);
                    menu.add(auxItem);
                }

                // A failed SMS gets an edit item that moves its text back into the editor. Other
                // SMS get forward instead, but only when sending is possible.
                if (!message.isMms()) { // not for mms
                    if (message.type == Message.TYPE_FAILED) {
                        ActionItem auxItem = new ActionItem();
                        auxItem.title = R.string.action_edit;
                        auxItem.icon = R.drawable.ic_content_edit_dark;
                        auxItem.action = EditMessageTask
                                .create(fragment, message);
                        menu.add(auxItem);
                    } else if (MessageUtils.canSend(context)) {
                        // share option
                        ActionItem auxItem = new ActionItem();
                        auxItem.title = R.string.action_forward;
                        auxItem.icon = R.drawable.ic_social_forward_dark;
                        auxItem.action = ShareMessageTask.create(fragment,
                                context, message);
                        menu.add(auxItem);
                    }
                }

                // speak message
                {
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_speak;
                    auxItem.icon = R.drawable.ic_device_access_volume_on_dark;
                    auxItem.action = SpeakMessageTask.create(context,
                            message);
                    menu.add(auxItem);
                }

                // insert found links
                URLSpan[] spans = messageText.getUrls();
                // Exactly one link opens directly. Two or more pass the whole span array to
                // LinkMenuTask.
                if (spans.length == 1) {
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_open_link;
                    auxItem.icon = R.drawable.ic_location_web_site_dark;
                    auxItem.action = OpenLinkTask
                            .create(spans, messageText);
                    menu.add(auxItem);
                } else if (spans.length > 1) {
                    ActionItem auxItem = new ActionItem();
                    auxItem.title = R.string.action_open_links;
                    auxItem.icon = R.drawable.ic_location_web_site_dark;
                    auxItem.action = LinkMenuTask.create(fragment,
                            spans, messageText);
                    menu.add(auxItem);
                }

                // The menu is anchored on the tapped message's text view.
                menu.show(messageText);
            }
        });

		// restore text entry
		if (savedInstanceState != null) {
			// Restores unsent text from the saved state. A non-null draft loaded later by
			// LoadDraftTask replaces it.
			String text = savedInstanceState
					.getString("com.valnelin.sms.EXTRA_MESSAGE_BODY");
			if (text != null) {
				setDraftText(text);
			}
		}

		// With no address there is no sender, no per-conversation adapter settings and no draft
		// load.
		if (address != null) {
			composeHelper = new ReplySender(getActivity(), this, true,
					settings.getConversationSettings(getConversation()));
			messageAdapter.setSettings(settings.getConversationSettings(getConversation()));
			// This method starts no list load of its own. LoadDraftTask resets and reloads the
			// list after reading the draft.
			new LoadDraftTask(this).execute();
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-runs onPrepareOptionsMenu so the schedule item follows whether the
				// editor has text. The isAdded check avoids a null activity after detach.
				if (MessageListFragment.this.isAdded()) {
					MessageListFragment.this.getActivity().supportInvalidateOptionsMenu();
				}
			}
		});

		// A position setting of 1 puts the undo bar at the top, sliding down in and up out. Any
		// other value uses the bottom slot with the reverse slides.
		boolean onTop = settings.getInt("undobarOnDeletePosition") == 1;
		undoBar = new UndoBar(view.findViewById(onTop ? R.id.undobar_top : R.id.undobar_bottom));
		undoBar.setAnimations(
				onTop ? R.anim.slide_in_appear_down : R.anim.slide_in_appear_up,
				onTop ? R.anim.slide_out_disappear_up : R.anim.slide_out_disappear_down);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only some branches set handled. Call, schedule, archive and compose MMS leave it false,
		// so those items are also passed to the superclass.
		boolean handled = false;
		int id = item.getItemId();

		FragmentActivity activity = getActivity();
		Contact contact = getConversation();

		if (id == R.id.menu_call) {
			if (address != null) {
				startActivity(IntentUtils.createCallIntent(address));
			}
		} else if (id == R.id.menu_flagged) {
			showFlaggedOnly = !showFlaggedOnly;
			refreshList(false);
			handled = true;
		} else if (id == R.id.menu_send_schedule) {
			// Scheduling proceeds only with text in the editor. The scheduled-message count is
			// then checked on a background thread before any dialog opens.
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				DatabaseManager.execute(new DatabaseManager.DatabaseTask(getContext()) {
					@Override
					public void run(Object db) {
						// The result is true only when no scheduled messages exist yet. With one
						// already stored, the license dialog opens instead of the picker.
						setResult(((DatabaseHelper) db).getScheduledCount() <= 0);
					}

					@Override
					protected void onResult(Object result) {
						if (!((Boolean) result)) {
							// license error
							DialogBuilder dialog = DialogBuilder.createLicenseError(
									MessageListFragment.this.getActivity(),
									MessageListFragment.this.getString(R.string.pro_schedules));
							dialog.show();
						} else {
							// The picker starts at the current time, and the chosen time comes
							// back through onDateTimeSet.
							long time = System.currentTimeMillis();
							DialogBuilder dialog = DialogBuilder.createDateTimePicker(
									MessageListFragment.this.getActivity(), true, true, time,
									MessageListFragment.this);
							dialog.show();
						}
					}
				});
			}
		} else if (id == R.id.menu_toArchive) {
			// Sets conversation mode 2 inside a transaction. Afterwards, on the UI thread, it
			// returns result code 3 to the caller and closes the activity with a zoom and slide
			// transition.
			new DatabaseTransactionTask() {
				@Override
				public void runInTransaction(DatabaseHelper database) {
					database.setConversationMode(MessageListFragment.this.conversationId, 2);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					Activity hostActivity = MessageListFragment.this.getActivity();
					hostActivity.setResult(3);
					hostActivity.finish();
					hostActivity.overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_down);
				}
			}.execute();
		} else if (id == R.id.menu_compose_mms) {
			// start activity to compose mms
			if (Features.mmsSupported) {
				// The editor text moves into the compose intent and the editor is cleared, so the
				// later saveDraft in onPause sees empty text.
				Intent intent = new Intent().setClassName(getActivity(), "com.valnelin.sms.activity.core.ComposeMMSActivity");
				intent.setData(Uri.parse("tel:" + address));
				intent.setAction("com.valnelin.sms.ACTION_COMPOSE_MMS");
				intent.putExtra("android.intent.extra.TEXT", editText.getText());
				editText.setText(null);
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			} else {
				Toast.makeText(getActivity(), R.string.mms_need_ics, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.menu_ind_notification) {
			// Once two contacts have notification overrides, only a contact already among them may
			// open the settings; a third contact gets the license dialog. The appearance and
			// signature branches below use the same rule.
			if (settings.getNotificationOverrides()
					.size() >= 2 // max two individuals
					&& !settings.getNotificationOverrides()
					.containsKey(contact)) {
				DialogBuilder dialog = DialogBuilder
						.createLicenseError(
								activity,
								activity.getString(R.string.pro_personalization, 2));
				dialog.show();
			} else {
				Intent intent = ConversationIntents.createNotificationSettingsIntent(
						activity, contact);
				startActivity(intent);
			}
			handled = true;
		} else if (id == R.id.menu_ind_appearance) {
			if (settings
					.getAppearanceOverrides().size() >= 2 // max two individuals
					&& !settings.getAppearanceOverrides()
					.containsKey(contact)) {
				DialogBuilder dialog = DialogBuilder
						.createLicenseError(
								activity,
								activity.getString(R.string.pro_personalization, 2));
				dialog.show();
			} else {
				Intent intent = ConversationIntents.createAppearanceSettingsIntent(
						activity, contact);
				// Request code 10 is matched in onActivityResult, which then pushes the new
				// appearance settings into the adapter.
				startActivityForResult(intent, 10);
			}
			handled = true;
		} else if (id == R.id.menu_ind_signature) {
			if (settings
					.getSignatureOverrides().size() >= 2 // max two individuals
					&& !settings.getSignatureOverrides()
					.containsKey(contact)) {
				DialogBuilder dialog = DialogBuilder
						.createLicenseError(
								activity,
								activity.getString(R.string.pro_personalization, 2));
				dialog.show();
			} else {
				settings.setSignature(contact, settings.getSignature(contact));
				ConfigureIndividualSettingsActivity.IndividualSettingsFragment.showSignatureDialog(
						activity, contact);
			}
			handled = true;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// editText is null before onCreateView, so the schedule item is disabled then. Otherwise
		// it is enabled only for non-empty text.
		menu.findItem(R.id.menu_send_schedule).setEnabled(
				editText != null ? !TextUtils
						.isEmpty(editText.getText()) : false);
	}

	@Override
	public void onDateTimeSet(DateTimePicker dialog, long time) {
		// save text as a scheduled message
		String address = this.address;
		String text = editText.getText().toString();
		DatabaseManager.execute(new DatabaseManager.DatabaseTask(getContext()) {
			@Override
			public void run(Object db) {
				DatabaseHelper database = (DatabaseHelper) db;
				Message.ScheduledMessage scheduled = new Message.ScheduledMessage();
				scheduled.address = address;
				scheduled.body = text;
				scheduled.date = time;
				database.addScheduled(scheduled);

				setResult(null);
			}

			@Override
			protected void onResult(Object result) {
				ScheduleSendReceiver.rescheduleAll(context);
				Toast.makeText(context, R.string.message_scheduled, Toast.LENGTH_SHORT).show();
			}
		});

		// Clearing the editor before finishing means onPause's saveDraft clears the draft instead
		// of saving the text that was just scheduled.
		editText.setText(null);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the appearance settings request, code 10, with RESULT_OK reloads the adapter's
		// conversation settings.
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			// the settings were updated, tell adapter
			messageAdapter.setSettings(settings
					.getConversationSettings(getConversation()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		saveDraft(); // will execute in a background task
		// Hides any pending undo bar when the fragment leaves the foreground.
		undoBar.hide();
		super.onPause();
	}

	public void saveDraft() {
		// With no address there is no conversation to save a draft for.
		if (address != null) {
			// The text is read on the UI thread and captured by the task, which runs later on a
			// background thread.
			String text = editText.getText().toString();
			DatabaseManager.execute(new DatabaseManager.DatabaseTask(getContext()) {
				@Override
				public void run(Object db) {
					DatabaseHelper database = (DatabaseHelper) db;
					boolean hasChanged;
					// Non-empty text overwrites the draft. Empty text clears a draft that exists, and
					// the event is logged only when a draft was written or cleared.
					if (!text.isEmpty()) {
						database.saveDraft(MessageListFragment.this.conversationId, text,
								MessageListFragment.this.address);
						// Only this branch calls setResult. The clearing branch below does not.
						setResult(null);

						hasChanged = true;
					} else {
						hasChanged = database.clearDraft(MessageListFragment.this.conversationId);
					}

					if (hasChanged) {
						// Event code 8 with this conversation's id is also one of the codes
						// MessageReceiver reloads the list for.
						MessageUtils.notifyChange(context, 8,
								MessageListFragment.this.conversationId);
					}
				}

				@Override
				protected void onResult(Object result) {
					Toast.makeText(context, R.string.saved_draft, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	final boolean isSelecting() {
		// Selection mode is defined solely by whether the action mode callback exists.
		return actionModeCallback != null;
	}

	final void onDeleteMessage(final Message message) {
		// Confirmation is asked only when trash is off and askConfirmOnDeletion is on. Otherwise
		// the message is deleted at once, finishing is allowed, and the undo bar or the empty-list
		// finish follows.
		if (!settings.getBoolean("trashEnabled") && settings.getBoolean("askConfirmOnDeletion")) {
			confirmDeleteMessages(message);
		} else {
			deleteMessagesAndMaybeFinish(true, message);
			deleteWithUndo(message);
		}
	}

	final void onStarMessage(final Message message) {
		toggleStarred(message);
	}

	final void onLockMessage(final Message message) {
		toggleLocked(message);
	}

	final void onResendMessage(final Message message) {
		// A failed message is re-sent as it is. Any other message is sent again as a new outgoing
		// message with the same body and no signature.
		if (message.type == Message.TYPE_FAILED) {
			resendSingle(message);
		} else {
			sendMessage(new ReplySender.Request() {

				@Override
				public String getText() {
					return message.body;
				}

				@Override
				public boolean appendSignature() {
					return false;
				}

				@Override
				public void done() {
				}
			});
		}
	}

	final void onEditMessage(final Message message) {
		Intent intent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES");
		intent.setPackage(getContext().getPackageName());
		MessageUtils.sendBroadcast(getContext(), intent);

		// The finish check in deleteMessagesAndMaybeFinish reads the editor before setDraftText
		// fills it. Passing true here could close the activity when this was the only message.
		deleteMessagesAndMaybeFinish(false, message);
		setDraftText(message.body);
	}

	/**
	 * If enabled, show the 'undo' toast with deleted messages or refresh
	 * contents
	 *
	 * @param messages
	 */
	protected final void deleteWithUndo(final Message... messages) {
		// With the undo bar off, the activity closes right away if the adapter is empty and the
		// fragment is attached.
		if (!settings.getBoolean("showUndobarOnDelete")) {
			if (messageAdapter.getItemCount() == 0 && isAdded()) {
				getActivity().finish();
			}
		} else {
			UndoBar undoBar = this.undoBar;
			// The text uses the plural form for the count; for example, 3 deleted messages selects
			// the form for 3 and formats it with 3.
			undoBar.message = getResources()
					.getQuantityString(R.plurals.undo_deleted, messages.length, messages.length);
			undoBar.listener = new UndoBar.UndoListener() {
				@Override
				public void onUndo() {
                    // Undo starts a service with the same message array and reloads the list.
                    NamedIntentService.start(MessageListFragment.this.getContext(), MessagesDeletedUndoService.createIntent(MessageListFragment.this.getContext(), messages));
					MessageListFragment.this.messageAdapter.reload();
				}

				@Override
				public void onDismiss() {
					// If the bar is dismissed without undo, an empty list closes the activity.
					if (MessageListFragment.this.messageAdapter.getItemCount() == 0
							&& MessageListFragment.this.isAdded()) {
						MessageListFragment.this.getActivity().finish();
					}
				}
			};
			undoBar.show();
		}
	}

	public void setDraftText(String text) {
		// Does nothing when detached. The text is passed through TextFormatter first, and the
		// cursor is placed at the raw text's length. A null text is still formatted and set, but
		// the cursor is not moved.
		if (isAdded()) {
			TextFormatter formatter = TextFormatter.getInstance(getContext());
			CharSequence draft = formatter.format(editText, text);
			editText.setText(draft);
			if (text != null) {
				editText.setSelection(text.length());
			}
		}
	}

	@Override
	public void sendMessage(ReplySender.Request request) {
		String text = request.getText();
		if (request.appendSignature()) {
			Contact contact = getConversation();
			// The signature is appended only when the request asks for it. Resends from
			// onResendMessage do not ask for it.
			text = MessageUtils.formatForContact(contact, text);
		}

		// done is called before the message is stored or sent.
		request.done();
		// The message is built in memory, stored on the background thread with OPTION_FIND_THREAD,
		// and handed to resendSingle once the store finishes.
		TextMessage msg = DatabaseManager.createOutgoing(conversationId, address, text);
		DatabaseManager
				.execute(new DatabaseManager.DatabaseTask(getContext()) {
					@Override
					public void run(Object db) {
						((DatabaseHelper) db).updateMessage(msg, DatabaseHelper.OPTION_FIND_THREAD);
						setResult(null);
					}

					@Override
					protected void onResult(Object result) {
						MessageListFragment.this.messageAdapter.removeItemAt(
								MessageListFragment.this.messageAdapter.getItemCount());
						MessageListFragment.this.resendSingle(msg);
					}
				});
	}

	protected final void resendSingle(final Message message) {
		// Clearing the highlight makes the next load scroll to the last message instead of a
		// search hit.
		searchHighlight = null;
		// Switching to the outbox type in memory redraws the row as outbox, and the tap handler
		// then shows no menu for it.
		if (message.type != Message.TYPE_OUTBOX) {
			message.type = Message.TYPE_OUTBOX;
			messageAdapter.notifyMessageChanged(message.id);
		}
		// Sending needs the activity as context, so nothing is sent while detached. The in-memory
		// type change above still stands.
		if (isAdded()) {
			Context context = getActivity();
			Intent intent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES");
			intent.setPackage(context.getPackageName());
			MessageUtils.sendBroadcast(context, intent);
			if (message.isMms()) {
				SendMessageMMSService.send(context, message.getMmsId());
			} else {
				SendMessageSMSService.send(context, message.toTextMessage());
			}
			refreshConversation();
		}
	}

	public View findViewById(int viewId) {
		// getView is null before onCreateView returns and after the view is destroyed, and a call
		// then throws NullPointerException.
		return getView().findViewById(viewId);
	}

	/**
	 * Updates the action mode title with the selection count
	 */
	final void updateSelectionTitle() {
		// Does nothing outside the action mode. For example, 3 selected messages selects the
		// plural form for 3 and formats it with 3.
		if (actionModeCallback != null) {
			int selected = selection.size();
			actionModeCallback.actionMode.setTitle(getResources()
					.getQuantityString(R.plurals.items_selected, selected, selected));
		}
	}

	public void refreshList(boolean resetAdapter) {
		// With resetAdapter true the items are cleared before reloading, as LoadDraftTask
		// requests. Menu and broadcast refreshes pass false and keep the current items while
		// reloading.
		if (resetAdapter) {
			messageAdapter.setItems(null);
		}
		messageAdapter.reload();
	}

	/**
	 * Asks the user to confirmation deletion of messages. NOTE: This action is
	 * done on the UI thread
	 *
	 * @param messages
	 *            Messages to delete
	 */
	protected final void confirmDeleteMessages(final Message... messages) {
		// An empty array shows no dialog. One message uses the singular form with no format
		// argument. More messages pass the count, so 4 messages gives the plural form formatted
		// with 4.
		if (messages.length > 0) {
			String message;
			if (messages.length == 1) {
				message = getResources().getQuantityString(
						R.plurals.ask_delete_messages, 1);
			} else {
				message = getResources().getQuantityString(
						R.plurals.ask_delete_messages, messages.length, messages.length);
			}

			DialogBuilder.createQuestion(getActivity())
					.setMessage(message)
					.setPositiveListener(new ConfirmDeleteCallback(this, messages))
					.show();
		}
	}

	final void onDeleteConfirmed(final Message[] messages) {
		// A confirmed delete allows finishing but shows no undo bar, unlike the unconfirmed path
		// in onDeleteMessage.
		deleteMessagesAndMaybeFinish(true, messages);
	}

	public void refreshConversation() {
		if (address != null) {
			DatabaseManager
					.execute(new DatabaseManager.DatabaseTask(getContext()) {
						@Override
						public void run(Object db) {
							DatabaseHelper database = (DatabaseHelper) db;
							Conversation conversation = database.getConversation(
									MessageListFragment.this.conversationId);
							final Context taskContext = context;
							// On the background thread, a conversation with zero messages is
							// deleted, locked messages included. The change is then announced with
							// event 8, the conversation is removed through AndroidUpdaterService,
							// and new-message notifications are rebuilt.
							if (conversation != null && conversation.messageCount == 0) {
								database.deleteConversation(conversation, DatabaseHelper.OPTION_WITH_LOCKED);
								MessageUtils.notifyChange(taskContext, 8,
										MessageListFragment.this.conversationId);
								AndroidUpdaterService.deleteConversations(taskContext,
										conversation);

								// refresh notifications
								new MessageNotifier(taskContext).notifyNewMessages();
							}

							// The result is set on every path, including when no conversation was
							// found or nothing was deleted.
							setResult(Boolean.TRUE);
						}

						@Override
						protected void onResult(Object result) {
							if (MessageListFragment.this.isAdded()) {
								final Context taskContext = this.context;
								// The host is refreshed only when the task's context, taken from
								// getContext when the task was created, is a MessageListActivity.
								if (taskContext instanceof MessageListActivity) {
									((MessageListActivity) taskContext).refresh();
								}
							}
						}
					});
		}
	}

	/**
	 * Delete given messages using a background task
	 *
	 * @param messages
	 */
	protected final void deleteMessagesAndMaybeFinish(boolean mayFinish,
			final Message... messages) {
		// Decided before the background delete runs. Finish only when mayFinish is set, the
		// delete removes every loaded item (for example 3 of 3), the editor is empty and trash is
		// off.
		final boolean finish = mayFinish
				&& (messageAdapter.getItemCount() - messages.length) == 0
				&& TextUtils.isEmpty(editText.getText())
				&& !settings.getBoolean("trashEnabled");
		// The context is captured before the task starts, because the transaction and post-execute
		// steps use it later rather than calling back into the fragment.
		final Context appContext = getContext();
        new DatabaseTransactionTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Before the background work, each row is marked pending. Each failed or outbox
                // message also sends the retry broadcast, once per such message.
                for (Message message : messages) {
                    MessageListFragment fragment = MessageListFragment.this;
                    fragment.messageAdapter.setPending(message.id);

                    if (message.type == Message.TYPE_FAILED || message.type == Message.TYPE_OUTBOX) {
                        Intent intent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES");
                        intent.setPackage(fragment.getContext().getPackageName());
                        MessageUtils.sendBroadcast(fragment.getContext(), intent);
                    }
                }
            }

            @Override
            public void runInTransaction(DatabaseHelper database) {
                database.deleteMessages(
                        MessageListFragment.this.conversationId, messages);

                // delete from android db
                List<TextMessage> smsMessages = new ArrayList<>();
                // Only SMS are collected here, so MMS are deleted from the app database alone and
                // not passed to AndroidUpdaterService.
                for (Message message : messages) {
                    if (!message.isMms()) {
                        smsMessages.add(message.toTextMessage());
                    }
                }
                AndroidUpdaterService.deleteMessages(appContext,
                        smsMessages.toArray(new TextMessage[smsMessages.size()]));
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // log event and refresh the conversation
                MessageUtils.notifyChange(appContext, 4, MessageListFragment.this.conversationId);
                // Finishing replaces the conversation refresh. For example, deleting the last
                // message while the editor holds text keeps the activity open, and
                // refreshConversation then deletes the conversation if its stored count is 0.
                if (finish) {
                    if (MessageListFragment.this.isAdded()) {
                        MessageListFragment.this.getActivity().finish();
                    }
                } else {
                    MessageListFragment.this.refreshConversation();
                }
            }
        }.execute();
	}

	/**
	 * Toggle (star/unstar) given messages using a background task
	 *
	 * @param messages
	 */
	protected final void toggleStarred(final Message... messages) {
		// messages must be non-empty, or indexing element 0 throws. newFlags is the first
		// message's flags with bit 1 flipped, assigned whole to every message: first flags 0 gives
		// 1 for all, first flags 1 gives 0 for all.
		final int newFlags = messages[0].flags ^ 1;

        new DatabaseTransactionTask() {
            @Override
            protected void onPreExecute() {
                // The in-memory change and row redraws happen on the UI thread before the
                // transaction writes them.
                for (Message message : messages) {
                    message.flags = newFlags;
                    MessageListFragment.this.messageAdapter.notifyMessageChanged(message.id);
                }
            }

            @Override
            public void runInTransaction(DatabaseHelper database) {
                MessageStore androidProvider = new MessageStore(
                        MessageListFragment.this.getContext());

                boolean continueOnAndroidDb = MessageListFragment.this.settings
                        .getBoolean("keepAndroidMessagesUpdated");
                // An MMS is rewritten with its parts reloaded from the database. An SMS is updated
                // in the app database and, when keepAndroidMessagesUpdated is set, in MessageStore
                // too.
                for (Message message : messages) {
                    if (message.isMms()) {
                        database.updateMms(message.getMms(),
                                0, database.getMMSParts(message.getMmsId()).toArray(new MMSPart[0]));
                    } else {
                        TextMessage smsMessage = message.toTextMessage();
                        database.updateMessage(smsMessage, 0);

                        if (continueOnAndroidDb) {
                            // keep the android database in sync
                            androidProvider.updateMessage(smsMessage);
                        }
                    }
                }
            }
        }.execute();
	}

	/**
	 * Lock/Unlock given messages using a background task
	 *
	 * @param messages
	 */
	protected final void toggleLocked(final Message... messages) {
		// messages must be non-empty. The new state is the negation of the first message's lock
		// and is applied to all of them, so a mixed selection whose first message is unlocked ends
		// up fully locked.
		final boolean newLocked = !messages[0].locked;

        new DatabaseTransactionTask() {
            @Override
            protected void onPreExecute() {
                for (Message message : messages) {
                    message.locked = newLocked;
                    MessageListFragment.this.messageAdapter.notifyMessageChanged(message.id);
                }
            }

            @Override
            public void runInTransaction(DatabaseHelper database) {
                MessageStore androidProvider = new MessageStore(
                        MessageListFragment.this.getContext());

                boolean continueOnAndroidDb = MessageListFragment.this.settings
                        .getBoolean("keepAndroidMessagesUpdated");
                // Same write path as toggleStarred: an MMS is rewritten with its reloaded parts,
                // and an SMS is updated in the app database and optionally in MessageStore.
                for (Message message : messages) {
                    if (message.isMms()) {
                        database.updateMms(message.getMms(),
                                0, database.getMMSParts(message.getMmsId()).toArray(new MMSPart[0]));
                    } else {
                        TextMessage smsMessage = message.toTextMessage();
                        database.updateMessage(smsMessage, 0);

                        if (continueOnAndroidDb) {
                            // keep the android database in sync
                            androidProvider.updateMessage(smsMessage);
                        }
                    }
                }
            }
        }.execute();
	}

	/**
	 * Handles the two actions registered in onCreate and ignores any other.
	 */
	final class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.valnelin.sms.ACTION_BROADCAST_EVENT"
					.equals(intent.getAction())) {
				int eventMask = intent.getIntExtra(
						"com.valnelin.sms.EXTRA_BROADCAST_TYPE", 0);

				// Bit 0x20 closes the activity whatever the other bits are. Otherwise only the
				// exact values 1, 2, 8 or 16 reload the list, so a combined mask such as 3 is
				// ignored.
				if ((eventMask & 0x20) == 0x20) {
					MessageListFragment.this.getActivity().finish();
				} else if (eventMask == 1 || eventMask == 2
                        || eventMask == 8 || eventMask == 16) {

					long conversationId = intent.getLongExtra(
							"com.valnelin.sms.EXTRA_CONVERSATION_ID", 0L);
					// A missing id extra reads as 0, and the reload uses refreshList(false), so
					// the current items stay while reloading.
					if (conversationId == MessageListFragment.this.conversationId) {
						MessageListFragment.this.refreshList(false);
					}
				}
			} else if ("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED".equals(intent
					.getAction()) && MessageListFragment.this.messageAdapter != null) {
				// default font changed, refresh the views
				MessageListFragment.this.messageAdapter.invalidateViews();
			}
		}
	}

	/**
	 * Holds the live ActionMode so updateSelectionTitle can set its title. Its existence as the
	 * fragment's actionModeCallback marks selection mode.
	 */
	final class ActionModeCallback implements ActionMode.Callback {
		ActionMode actionMode;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			// The callback is already assigned before the action mode starts, so isSelecting is
			// true here and the redraw paints selected rows.
			messageAdapter.invalidateViews();
			// inflate selection menu
			mode.getMenuInflater().inflate(R.menu.menu_message_batch, menu);
			updateSelectionTitle();

			((BaseThemedActivity) getActivity()).getStatusBarHelper().setStatusBarColor(Color.DKGRAY);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Delete is enabled only when no selected message is locked. For example, one locked
			// and two unlocked messages disable it.
			menu.findItem(R.id.menu_delete).setEnabled(selection.getSelection()
					.filter(new Predicate<Message>() {
						@Override
						public boolean test(Message object) {
							return object.locked;
						}
					}).isEmpty());

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int quantity = 0;
			boolean handled = false;
			int id = item.getItemId();

			// Select-all runs as background job 37 and shows progress only for more than 100
			// items, and only if the job's default also allows it.
			if (id == R.id.menu_mark_all) {
				final FragmentActivity activity = getActivity();
				((BaseThemedActivity) activity).taskHelper.execute(new BackgroundJob(37) {

					@Override
					protected boolean showsProgress() {
						return MessageListFragment.this.messageAdapter.getItemCount() > 100
								&& super.showsProgress();
					}

					@Override
					public Object doInBackground() {
						int count = MessageListFragment.this.messageAdapter.getItemCount();
						int index = 0;

						// select all
						for (Iterator iterator = lib.util.collect.Fluent.from(
								MessageListFragment.this.messageAdapter.getItems()).iterator(); iterator.hasNext();) {
							Message message = (Message) iterator.next();
							// Progress is reported before the cancel check, so a cancel stops
							// after counting the current message but before adding it.
							setProgress(++index, count);
							if (isCancelled())
								break;

							MessageListFragment.this.selection.add(message);
						}

						return null;
					}

					@Override
					public void onComplete() {
						super.onComplete();
						// Rows and the title are updated once, after the whole loop ends.
						MessageListFragment.this.messageAdapter.invalidateViews();
						MessageListFragment.this.updateSelectionTitle();
					}
				});
				handled = true;
			} else {
				// Star and lock leave the action mode open and return false. Only delete closes
				// the mode and sets handled.
				Message[] messages = selection.getSelection()
						.toArray(Message.class);
				quantity = messages.length;
				if (quantity != 0) {
					if (id == R.id.menu_star) {
						toggleStarred(messages);
					} else if (id == R.id.menu_lock) {
						toggleLocked(messages);
					} else if (id == R.id.menu_delete) {
						// Same confirm-or-delete rule as onDeleteMessage, applied to the whole
						// selection.
						if (!settings.getBoolean("trashEnabled")
								&& settings.getBoolean("askConfirmOnDeletion")) {
							confirmDeleteMessages(messages);
						} else {
							deleteMessagesAndMaybeFinish(true, messages);
							deleteWithUndo(messages);
						}

						mode.finish();
						handled = true;
					}
				}
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the callback ends selection mode, so the redraw that follows paints every
			// row without the highlight.
			actionModeCallback = null;
			selection.clear();
			messageAdapter.invalidateViews();

			((BaseThemedActivity) getActivity()).getStatusBarHelper().restoreStatusBar();
		}
	}

	/**
	 * Message adapter
	 *
	 *
	 */
	final class MessageAdapter extends MessageListAdapter {

		/**
		 * Theme colour for selected rows, read once when the adapter is built.
		 */
		final int selectionColor;

		/**
		 * Ensures the empty view is attached only once, on the first load that has items.
		 */
		private boolean emptyViewSet;

		MessageAdapter(ViewGroup root) {
			super(MessageListFragment.this.getActivity(), root, MessageListFragment.this.listView);
			selectionColor = ThemeUtils.getThemeColor(MessageListFragment.this.getActivity(),
					R.attr.ListViewSelection);
		}

		@Override
		public boolean isSelected(int position) {
			// Matches by message id through the selection set's key function, not by object
			// identity.
			return MessageListFragment.this.selection.contains(getMessage(position));
		}

		@Override
		public lib.collection.ItemList<Message> loadItems() {
			// Filter 12 is used while showing flagged messages only, otherwise 4. The order comes
			// from the messageSortType setting.
			int filter = MessageListFragment.this.showFlaggedOnly ? 12 : 4;
			int order = MessageListFragment.this.settings.getInt("messageSortType");

			// The connection is held only for the query and released in finally, even if the query
			// throws.
			DatabaseManager conn = DatabaseManager.getInstance();
			try {
                return conn.acquire().queryMessages(
                        MessageListFragment.this.conversationId, order, filter);
			} finally {
				conn.release();
			}
		}

		@Override
		protected void bindMessage(final MessageHolder holder,
				final Message message, int position) {
			super.bindMessage(holder, message, position);
			// A row is highlighted only while selecting and when its message id is in the
			// selection.
			boolean checked = MessageListFragment.this.isSelecting()
					&& MessageListFragment.this.selection.contains(message);
			holder.view.setBackgroundColor(checked ? selectionColor : Color.TRANSPARENT);
		}

		@Override
		public void onLoaded() {
			super.onLoaded();
			MessageListFragment fragment = MessageListFragment.this;
			boolean hasSelectedMessage = fragment.searchHighlight != null;

			if (hasSelectedMessage) {
				int position = -1;
				// messageId is compared against item ids. A messageId of 0 or less, or one with no
				// matching item, falls back to scrolling to the last message.
				if (fragment.searchHighlight.messageId > 0) {
					long messageId = fragment.searchHighlight.messageId;
					position = -1;
					for (int itemIndex = 0; itemIndex < fragment.messageAdapter
							.getItemCount(); itemIndex++) {
						if (fragment.messageAdapter.getItemId(itemIndex) == messageId) {
							position = itemIndex;
							break;
						}
					}
				}

				// With no matching row, hasSelectedMessage is cleared so the fallback below
				// scrolls to the end.
				if (position < 0) {
					hasSelectedMessage = false;
				} else {
					// scroll to the selected message
					fragment.listView.setSelection(position);
				}
			}

			// Scrolls to the last item when there is no highlight target; for example, 20 items
			// selects position 19.
			if (!hasSelectedMessage && getItemCount() > 0) {
				fragment.listView.setSelection(getItemCount() - 1);
			}

			// The last message's address is compared with each contact filter number, and the
			// first match selects that navigation index.
			if (fragment.isAdded() && getItemCount() > 0) {
				final MessageListActivity activity = (MessageListActivity) fragment.getActivity();
		        final String messageAddress = fragment.messageAdapter
		        		.getMessage(fragment.messageAdapter.getItemCount() - 1).address;
		        if (activity.contactFilter != null) {
					MessageListActivity.ContactFilter contactFilter = activity.contactFilter;
					String[] numbers = contactFilter.numbers;
					for (int index = 0; index < numbers.length; index++) {
						if (PhoneNumberUtils.compare(numbers[index],
								messageAddress)) {
							activity.getNavigation().select(index);
							break;
						}
					}
		        }

				// The empty view is attached only after a load with items, so an empty first load
				// leaves the list without it.
				if (!emptyViewSet) {
					// set the list's empty view
					fragment.listView.setEmptyView(fragment.getView()
							.findViewById(R.id.emptyView));
					emptyViewSet = true;
				}
			}
		}

		@Override
		protected Spannable formatText(TextView view, String body) {
			// Search matches are highlighted on top of the base formatting, only when a highlight
			// is set and formatting returned text.
			Spannable formatted = super.formatText(view, body);
			if (formatted != null && MessageListFragment.this.searchHighlight != null) {
				TypefaceLoader.highlightMatches(formatted,
						MessageListFragment.this.searchHighlight.pattern);
			}
			return formatted;
		}
	}

	/** Puts the message text on the clipboard. */
	static void copyText(Context context, Message message) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, message.body));
	}

	/** Reads the message text aloud. */
	static void speak(Context context, Message message) {
		SpeakMessageService.speak(context, message.body);
	}

	/** Opens the link as a tap on it in the view would. */
	static void openLink(URLSpan span, View view) {
		// URLSpan.onClick starts the link's view action using the given view's context.
		span.onClick(view);
	}

	/**
	 * messageId picks the row onLoaded scrolls to, where 0 or less means none. formatText applies
	 * pattern to highlight matches.
	 */
	public static final class SearchHighlight {
		public long messageId;
		public Pattern pattern;
	}
}
