package com.valnelin.app;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.list.Recycling;

/**
 * Dialog whose content is a list of the adapter's rows. A row click goes to the callback, or to
 * the adapter's own click handling when there is no callback.
 */
public final class ListDialogFragment extends SimpleDialogFragment {

    /** Receives the clicked row. */
    public interface Callback {
        void onItemClick(ListDialogFragment dialog, int position);
    }

    /** The rows shown by the dialog. */
    public static final class ItemAdapter {
        final Recycling<?> items;

        public ItemAdapter(Recycling<?> items) {
            this.items = items;
        }
    }

    ItemAdapter adapter;
    Callback callback;

    @Override
    final void buildContent(AlertDialog.Builder builder) {
        ListView listView = new ListView(builder.getContext());
        listView.setAdapter(new AnimatedListAdapter<>(listView, adapter.items));
        if (callback != null) {
            listView.setOnItemClickListener((parent, view, position, id) -> callback.onItemClick(this, position));
        }
        builder.setView(listView);
    }
}
