/*
 * Shows the conversations of the current list mode through a ConversationAdapter that reads them
 * from the database and sums their unread counts on each load. A long press adds a row to
 * selectedConversations, and that selection drives a support action mode whose menu blocks, moves,
 * deletes, calls or opens the contact of the selected rows. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reloads or redraws the list on app events. Swipe
 * dismissal, moves and blocking are handed to DismissCallback, MoveConversationsTask and
 * BlockConversationsTask. Those classes read and call back into adapter, undoBar, listMode and
 * refreshList here.
 */
package com.valnelin.sms.activity.core.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnelin.ThemeUtils;
import com.valnelin.app.BaseThemedActivity;
import com.valnelin.app.DialogBuilder;
import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.sms.activity.adapters.ConversationListAdapter;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.util.DeleteConversationsTask;
import com.valnelin.sms.util.InitializeTask;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.thread.ActivityTaskHelper;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.IntentUtils;
import com.valnelin.utils.SelectionSet;
import com.valnelin.utils.UndoBar;
import com.valnelin.views.list.SwipeListView;

import lib.collection.ItemList;
import lib.util.collect.Fluent;

public final class ConversationListFragment extends DefaultSmsPromptFragment implements ChangeListener {

  /**
   * Created in onCreateView and null before that, which is why refreshList and the receiver check
   * it first.
   */
  public ConversationListAdapter adapter;
  /**
   * Selects the conversations listed, as 0, 1 (private, per the move code) or 2 (archive); it is
   * passed to getConversations and kept across recreation.
   */
  public int listMode = 0;
  /**
   * Unread messages of the shown list, summed at each load.
   */
  public int unreadCount;
  /**
   * The key function maps each conversation to its id; long presses toggle entries, and the action
   * mode reads, fills and clears the set.
   */
  final SelectionSet<Conversation, Long> selectedConversations = new SelectionSet<>(ConversationIdFunction.getInstance());
  /**
   * Non-null exactly while the action mode is shown: it is set in onItemLongClick and cleared in
   * onDestroyActionMode.
   */
  ActionModeCallback actionModeCallback;
  /**
   * True when the last load returned no items; while set, row clicks are ignored and the action
   * mode is not started.
   */
  boolean adapterEmpty = false;
  SwipeListView listView;
  UndoBar undoBar;
  ConversationReceiver receiver;

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Registered for the fragment's whole lifetime; the matching unregister is in onDestroy.
    this.receiver = new ConversationReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valnelin.sms.ACTION_BROADCAST_EVENT");
    filter.addAction("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED");
    filter.addAction("com.valnelin.sms.NOTIFY_CONTACTS_AVAILABLE");
    MessageUtils.registerReceiver(getContext(), receiver, filter);

    // Restores the list mode before onCreateView loads the list, so the same list reappears after
    // recreation.
    if (savedInstanceState != null) {
      this.listMode = savedInstanceState.getInt("ConversationListFragment:SavedListMode", 0);
    }
  }

  @Override
  public final void onSaveInstanceState(final Bundle state) {
    state.putInt("ConversationListFragment:SavedListMode", this.listMode);
    super.onSaveInstanceState(state);
  }

  final class ConversationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      if ("com.valnelin.sms.ACTION_BROADCAST_EVENT".equals(intent.getAction())) {
        final int broadcastType = intent.getIntExtra("com.valnelin.sms.EXTRA_BROADCAST_TYPE", 0);
        // Bit 0x20 always reloads. Otherwise any of the low five bits reload only with a non-zero
        // conversation id, so type 0x04 with id 0 is ignored.
        if ((broadcastType & 0x20) != 0) {
          refreshList();
        } else if ((broadcastType & 0x1f) != 0) {
          final long conversationId = intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", 0);
          if (conversationId != 0) {
            refreshList();
          }
        }
      } else if ("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED".equals(intent.getAction())) {
        // Font and contact changes only need the rows redrawn, not reloaded from the database.
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.valnelin.sms.NOTIFY_CONTACTS_AVAILABLE".equals(intent.getAction()) && adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public final void onPause() {
    // Hides any pending undo offer when the fragment leaves the screen; the move stays as it is.
    this.undoBar.hide();
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    MessageUtils.unregisterReceiver(getContext(), receiver);
    super.onDestroy();
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_conversations, container, false);

    listView = (SwipeListView) v.findViewById(R.id.listView);
    adapter = new ConversationAdapter();
    // The AnimatedListAdapter wraps the real adapter to add row animations, while listAdapter
    // keeps the inner adapter.
    AnimatedListAdapter wrapperAdapter = new AnimatedListAdapter<>(listView, adapter);
    wrapperAdapter.appearAnimation = R.anim.appear;
    wrapperAdapter.disappearAnimation = R.anim.disappear;
    listView.setAdapter(wrapperAdapter);
    listView.setOnDismissCallback(new DismissCallback(this));
    listView.setShouldSwipeCallback(new ShouldSwipeCallback(this));
    listAdapter = adapter;

    final View newMsgButton = v.findViewById(R.id.menu_compose);
    newMsgButton.setVisibility(settings.getBoolean("composeFloatingButton") ? View.VISIBLE: View.GONE);
    // Composes only when this app is the default SMS app; otherwise it asks to become the default
    // with request code 20.
    newMsgButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View v) {
        ConversationListActivity activity = (ConversationListActivity) getActivity();
        if (MessageUtils.isDefaultSmsApp(activity)) {
          startActivity(ConversationIntents.createComposeIntent(activity));
        } else {
          BaseActivity.requestDefaultSmsApp(activity, 20);
        }
      }
    });

    // While ActivityTaskHelper reports a running task, neither the check nor the first load starts
    // here.
    if (!ActivityTaskHelper.isBusy()) {
      verifyConversations();
    }

    // On the database thread: runs cleanUp for the current mode, then reissues new-message
    // notifications.
    DatabaseManager.execute(new DatabaseManager.DatabaseTask(getActivity()) {
      @Override
      public final void run(Object database) {
        ((DatabaseHelper) database).cleanUp(listMode);
        new MessageNotifier(context).notifyNewMessages();
      }
    });

    // Initialize undo bar
    this.undoBar = new UndoBar(v.findViewById(R.id.undobar_bottom));
    this.undoBar.setAnimations(R.anim.slide_in_appear_up, R.anim.slide_out_disappear_down);

    return v;
  }

  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    switch (requestCode) {
      case 1: {
        // Request code 1 comes from opening a thread in onItemClick; result 3 redraws all rows.
        if (resultCode == 3) {
          adapter.notifyDataSetChanged();
        }
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  final boolean isActionModeActive() {
    return this.actionModeCallback != null;
  }

  public final void finishActionMode() {
    if (actionModeCallback != null) {
      // Finishing leads to onDestroyActionMode, which clears the selection and the callback.
      actionModeCallback.actionMode.finish();
    }
  }

  final void updateActionModeTitle() {
    if (this.isActionModeActive()) {
      final int selectedItemsCount = this.selectedConversations.size();
      // The title uses the plural string for the count, e.g. 3 selected gives the quantity form
      // for 3 with 3 filled in.
      actionModeCallback.actionMode.setTitle(getResources().getQuantityString(
          R.plurals.items_selected, selectedItemsCount, selectedItemsCount));
      // The menu follows the count too: call and view act on one conversation only.
      actionModeCallback.actionMode.invalidate();
    }
  }

  /**
   * Runs on the database thread. A TRUE result means there are no conversations, and then
   * InitializeTask runs if the fragment is still attached. In every other case, including a
   * detached fragment, the adapter reloads.
   */
  public final void verifyConversations() {
    DatabaseManager.execute(new DatabaseManager.DatabaseTask(getActivity()) {

      @Override
      public final void run(Object database) {
        boolean hasConversations = ((DatabaseHelper) database).hasConversations();
        // The result is inverted to mean "should initialize": TRUE when the database has no
        // conversations.
        setResult(hasConversations ? Boolean.FALSE : Boolean.TRUE);
      }

      @Override
      protected final void onResult(Object result) {
        Boolean shouldInitialize = (Boolean) result;
        if (shouldInitialize == Boolean.TRUE && isAdded()) {
          ((BaseThemedActivity) getActivity()).taskHelper.execute(new InitializeTask());
        } else {
          adapter.reload();
        }
      }
    });
  }

  public final void refreshList() {
    if (this.adapter != null) {
      this.adapter.reload();
    }
  }


	final class ActionModeCallback implements ActionMode.Callback {

		ActionMode actionMode;

		@Override
		public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      // The mode is kept so that finishActionMode and updateActionModeTitle can reach it later.
      this.actionMode = mode;
			mode.getMenuInflater().inflate(R.menu.menu_conversation_batch, menu);

      updateActionModeTitle();

      // Tint while the action mode is shown
      ((BaseThemedActivity) getActivity()).getStatusBarHelper()
          .setStatusBarColor(Color.DKGRAY);

			return true;
		}

		@Override
		public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Runs again on each invalidate from updateActionModeTitle, so enabled states follow
			// the current selection.
			final Conversation[] conversations = selectedConversations.getSelection().toArray(Conversation.class);
			final Conversation  firstConversation = conversations.length == 0 ? null : conversations[0];

			// Prepare the call item
			final MenuItem callItem = menu.findItem(R.id.menu_call);
			callItem.setEnabled(conversations.length == 1);

			// Prepare the view/add contact item
      final MenuItem viewItem = menu.findItem(R.id.menu_view);
      viewItem.setEnabled(conversations.length == 1);
			// firstConversation is non-null whenever length is not zero. The item offers "add
			// contact" when the first selected contact has no contact id, and "view" otherwise.
			viewItem.setTitle(conversations.length != 0 && !firstConversation.contact.hasContactId() ? R.string.action_contact_add : R.string.action_contact_view);

			// Prepare the block/unblock item
      final MenuItem blockItem = menu.findItem(R.id.menu_block);
      blockItem.setEnabled(conversations.length != 0);
			if (firstConversation != null) {
        // The title follows only the first selected contact: if it is blocked, the item reads
        // unblock for the whole selection.
        blockItem.setTitle(firstConversation.contact.blocked ? R.string.action_contact_unblock : R.string.action_contact_block);
      }

			// Prepare the move-to-private item
      final MenuItem toPrivateItem = menu.findItem(R.id.menu_toPrivate);
      toPrivateItem.setEnabled(conversations.length != 0);
			// In the private list the item moves conversations back to the inbox; in any other
			// list it moves them to private.
			toPrivateItem.setTitle(listMode == 1 ?
				R.string.action_move_to_inbox : R.string.action_move_to_private);
			toPrivateItem.setIcon((ThemeUtils.resolveDrawable(getActivity(),
				listMode == 1 ?
					R.attr.ic_menu_device_access_not_secure : R.attr.ic_menu_device_access_secure)));

			// Prepare the move-to-archive item
      final MenuItem archiveItem = menu.findItem(R.id.menu_toArchive);
      archiveItem.setEnabled(conversations.length != 0);
			archiveItem.setTitle(listMode == 2 ?
				R.string.action_move_to_inbox : R.string.action_move_to_archive);

			// Prepare the delete item
      final MenuItem deleteItem = menu.findItem(R.id.menu_delete);
      deleteItem.setEnabled(conversations.length != 0);

			return true;
		}

		@Override
		public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			boolean processed = false;
			final int itemId = item.getItemId();
			// A snapshot of the selection, taken before any action changes or clears the set.
			final Conversation[] selectedConversations = (Conversation[]) ConversationListFragment.this.selectedConversations.getSelection().toArray(Conversation.class);
			if (itemId == R.id.menu_mark_all) {
        // Mark all conversations as selected
        ConversationListFragment.this.selectedConversations.addAll(ConversationListFragment.this.adapter.getItems());
        adapter.notifyDataSetChanged();
        processed = true;
        updateActionModeTitle();
			} else if (selectedConversations.length != 0) {
        final Conversation firstConversation = selectedConversations[0];
        if (itemId == R.id.menu_block) {
          // The first conversation decides the direction, and every selected contact gets that
          // same value.
          final boolean block = !firstConversation.contact.blocked;
          // Counts the blocked contacts among the loaded items plus the number selected. For
          // example, 1 blocked plus 2 selected is 3, which is over 2, so only the message shows; 0
          // plus 2 is 2, so they are blocked.
          if (block && Fluent.from(adapter.getItems()).filter(conversation -> conversation.contact.blocked).size()
              + selectedConversations.length > 2) {
            DialogBuilder.createMessage(getActivity()).setMessage(getString(R.string.pro_black_list, 2)).show();
          } else {
            new BlockConversationsTask(ConversationListFragment.this, selectedConversations, block).execute();
          }
          mode.finish();
        	adapter.notifyDataSetChanged();
        } else if (itemId == R.id.menu_view) {
          final Contact contact = firstConversation.contact;
          // A known contact opens by its contacts URI. Otherwise an insert-or-edit screen opens,
          // filled with the phone address, under request code 2.
          if (contact.hasContactId()) {
            final FragmentActivity activity = getActivity();
            final long contactId = contact.contactId;
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId));
            IntentUtils.startActivity(activity, intent);
          } else {
            final String phoneNumber = contact.address;
            final Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
            intent.putExtra("phone", phoneNumber);
            IntentUtils.startActivityForResult(getActivity(), intent, 2);
          }
        	mode.finish();
          processed = true;
        } else if (itemId == R.id.menu_call) {
          IntentUtils.startActivity(getActivity(), IntentUtils.createCallIntent(firstConversation.address));
          mode.finish();
          processed = true;
        } else if (itemId == R.id.menu_toPrivate) {
          // Toggles between the private list and the inbox: from list 1 the conversations move to
          // 0, from any other list to 1.
          final int newMode = listMode == 1 ? 0 : 1;
          moveConversations(listMode, newMode, selectedConversations);
          mode.finish();
        } else if (itemId == R.id.menu_toArchive) {
          final int newMode = listMode == 2 ? 0 : 2;
          moveConversations(listMode, newMode, selectedConversations);
          mode.finish();
        }
        // This is an if rather than an else-if, so it is tested after the other branches.
        if (itemId == R.id.menu_delete) {
          if (selectedConversations.length > 0) {
            // One conversation is named by its contact; more are given as a count, e.g. 4.
            final String message = selectedConversations.length == 1
                ? getString(R.string.ask_delete_conversation, selectedConversations[0].contact.name)
                : getString(R.string.ask_delete_conversations, selectedConversations.length);
            // With keepAndroidMessagesUpdated only one button is offered, passing withLocked
            // true. Otherwise the positive button passes true and the negative passes false.
            final boolean keepAndroidMessagesUpdated = settings.getBoolean("keepAndroidMessagesUpdated");
            final DialogBuilder dialog = DialogBuilder.createDefault(getActivity()).setMessage(message);
            if (keepAndroidMessagesUpdated) {
              dialog.setPositiveListener(shown -> deleteConversations((ConversationListActivity) shown.getActivity(), true, selectedConversations));
            } else {
              dialog.setPositiveButton(R.string.delete_locked)
                  .setPositiveListener(shown -> deleteConversations((ConversationListActivity) shown.getActivity(), true, selectedConversations))
                  .setNegativeButton(R.string.delete_unlocked)
                  .setNegativeListener(shown -> deleteConversations((ConversationListActivity) shown.getActivity(), false, selectedConversations));
            }
            dialog.show();
          }
          mode.finish();
        	processed = true;
        }
			}
			return processed;
		}

		@Override
		public final void onDestroyActionMode(final ActionMode mode) {
			// Cleared first so that isActionModeActive is false from here on.
			actionModeCallback = null;
			// The selection is copied before it is cleared, so those rows can be redrawn as
			// unselected.
			final Conversation[] selectedConversations = ConversationListFragment.this.selectedConversations.getSelection().toArray(Conversation.class);
			ConversationListFragment.this.selectedConversations.clear();

			// The adapter is checked because the mode can end while the view is gone.
			if (adapter != null) {
				for (Conversation conversation : selectedConversations) {
					adapter.notifyItemChanged(conversation.position);
				}
			}

			// Restore the default color
      ((BaseThemedActivity) getActivity()).getStatusBarHelper()
          .restoreStatusBar();
		}
	}

  /**
   * The conversation adapter
   */
  final class ConversationAdapter extends ConversationListAdapter {

    ConversationAdapter() {
      super(ConversationListFragment.this.getActivity());
    }

    @Override
    public final boolean isSelected(final int position) {
      return selectedConversations.contains(getItem(position));
    }

    private boolean emptyViewSet;

    @Override
    protected final void bindItem(final ConversationViewHolder holder, final Conversation item, final int position) {
      super.bindItem(holder, item, position);
      // In list 0 a swipe archives; in other lists it restores, matching the mapping in
      // DismissCallback.
      holder.dismissText.setText(listMode == 0 ? R.string.dismiss_archive : R.string.dismiss_inbox);
    }

    @Override
    public final ItemList<Conversation> loadItems() {
      final DatabaseManager dbMgr = DatabaseManager.getInstance();
      // Takes the shared database directly; the release in finally runs even when getConversations
      // throws.
      final DatabaseHelper database = dbMgr.acquire();
      try {
        return database.getConversations(listMode);
      } finally {
        dbMgr.release();
      }
    }

    @Override
    public final void onLoaded() {
      super.onLoaded();

      // Set the adapterEmpty flag so that onItemClick is ignored
      adapterEmpty = getItems().size() == 0;
      // The unread count is rebuilt from zero on each load, e.g. rows with 2 and 3 unread give 5.
      unreadCount = 0;
      for (Conversation conversation : getItems()) {
        unreadCount += conversation.unreadCount;
      }

      // Only while attached: a waiting activity is told the load finished, and the empty view is
      // attached once.
      if (isAdded()) {
        ConversationListActivity activity = (ConversationListActivity) getActivity();
        if (activity.waitingForLoad) {
          activity.onConversationsLoaded();
        }

        if (!emptyViewSet) {
          listView.setEmptyView(getView().findViewById(R.id.emptyView));
          emptyViewSet = true;
        }
      }
    }

    @Override
    protected final void onItemLongClick(final ConversationListAdapter.ConversationViewHolder holder) {
      final int position = holder.getPosition();
      final Conversation current = getItem(position);
      // Toggling can empty the set; with the mode active, that ends it, and otherwise the title is
      // updated.
      selectedConversations.toggle(current);

      if (isActionModeActive()) {
        if (selectedConversations.entries.isEmpty()) {
          finishActionMode();
        } else {
          updateActionModeTitle();
        }
      } else {
        // The mode starts only when none is active and the list has items; it then reads the
        // toggled selection.
        if (actionModeCallback == null && !adapterEmpty) {
          actionModeCallback = new ActionModeCallback();
          ((BaseThemedActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
      }

      notifyItemChanged(position);
    }

    @Override
    protected final void onItemClick(final View v, final int position) {
      Activity activity = getActivity();
      if (!adapterEmpty) {
        // Opens the thread under request code 1, which onActivityResult handles; it scales up from
        // the tapped row unless scale animation is disabled.
        Intent intent = ConversationIntents.forThread(activity, getItem(position).id);
        if (AppUtils.disableScaleAnimation) {
          activity.startActivityForResult(intent, 1);
        } else {
          ActivityCompat.startActivityForResult(
              activity,
              intent,
              1,
              ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle());
        }
      }
    }
  }

  /**
   * Static, so it uses the activity passed in from the dialog. It broadcasts the retry-send action
   * to this package only, then runs DeleteConversationsTask on the activity's task helper.
   */
  private static void deleteConversations(final ConversationListActivity activity, final boolean withLocked, final Conversation... items) {
    Intent intent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES");
    intent.setPackage(activity.getPackageName());
    MessageUtils.sendBroadcast(activity, intent);
    activity.taskHelper.execute(new DeleteConversationsTask(withLocked, items));
  }

  /**
   * The constructor takes toMode before the items and fromMode last; the order differs from this
   * method's parameters.
   */
  protected final void moveConversations(final int fromMode, final int toMode, final Conversation... items) {
    DatabaseManager.execute(new MoveConversationsTask(this, getActivity(), toMode, items, fromMode));
  }
}
