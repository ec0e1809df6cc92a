/*
 * Lists trashed messages and lets the user restore or delete each one, or empty the trash from the
 * options menu. onCreateView builds a TrashMessageAdapter, wraps it in an AnimatedListAdapter and
 * loads it. Each finished load invalidates the options menu, so onPrepareOptionsMenu enables the
 * empty item only when items exist. Confirmation dialogs hand the work to the delete, restore and
 * empty-trash callbacks, which reach the list again through the fragment's adapter field.
 */
package com.valnelin.sms.activity.core.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnelin.app.DialogBuilder;
import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.sms.activity.adapters.SimpleMessageAdapter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

import lib.collection.ItemList;

public final class TrashFragment extends DefaultSmsPromptFragment
{

    ListView listView;

    /**
     * Replaced on each onCreateView and null until the first view is built; the dialog callbacks
     * read it at click time.
     */
    TrashMessageAdapter adapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the empty-trash item is never
        // offered.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_trash, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new AnimatedListAdapter(listView, adapter = new TrashMessageAdapter()));
        // Shown in place of the list while the adapter holds no items.
        listView.setEmptyView(view.findViewById(R.id.emptyView));

        adapter.reload();
        return view;
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_trash, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(final Menu menu)
    {
        // Disabled while the adapter is null or empty, for example before the first view is built
        // or after the trash is emptied; onLoaded triggers this recheck.
        menu.findItem(R.id.menu_empty).setEnabled((adapter != null)  && (adapter.getItemCount() > 0));
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_empty:
                final DialogBuilder dialog = DialogBuilder.createQuestion(getActivity())
                        .setMessage(R.string.ask_empty_trash);
                dialog.setPositiveListener(new EmptyTrashCallback(this));
                dialog.show();
                break;
        }
        // Falls through to super even for a handled item, so the result is whatever the base
        // returns.
        return super.onOptionsItemSelected(item);
    }

    final class TrashMessageAdapter
            extends SimpleMessageAdapter
    {

        /**
         * Exposes the enclosing fragment to the callbacks in this package.
         */
        final TrashFragment fragment = TrashFragment.this;

        TrashMessageAdapter()
        {
            super(TrashFragment.this.getActivity());
        }

        @Override
        public final ItemList<Message> loadItems()
        {
            final DatabaseManager manager = DatabaseManager.getInstance();
            final DatabaseHelper helper = manager.acquire();
            try {
                // The list is returned from inside try, and the finally block still releases the
                // helper.
                return helper.getTrashedMessages();
            } finally {
                manager.release();
            }
        }

        @Override
        public final void onLoaded()
        {
            final FragmentActivity parent = TrashFragment.this.getActivity();
            if (parent != null) {
                parent.supportInvalidateOptionsMenu();
            }
        }

        @Override
        protected final void onItemClick(final View v, int position)
        {
            // The positive button deletes and the neutral button restores. Both callbacks capture
            // this position and resolve it against the fragment's adapter only when pressed.
            DialogBuilder.createQuestion(TrashFragment.this.getActivity())
                    .setMessage(R.string.ask_restore_delete_message)
                    .setPositiveButton(R.string.delete)
                    .setPositiveListener(new DeleteMessageCallback(this, position))
                    .setNeutralButton(R.string.action_restore)
                    .setNeutralListener(new RestoreMessageCallback(this, position))
                    .show();
        }

    }

}
