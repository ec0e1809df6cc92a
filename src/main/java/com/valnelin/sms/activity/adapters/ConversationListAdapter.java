/*
 * Binds Conversation items to row views and styles each row from the "_default" preference store.
 * readStyle keeps that store and three typefaces, and runs at construction and again when refresh
 * or reload is passed true. bindItem then reads colors, sizes and visibility flags from the kept
 * store on every bind, so all rows share one look. A row's background is the selection color if it
 * is selected, otherwise the configured background, otherwise the theme background recorded in its
 * holder. removeConversation filters the current items and installs the result only when something
 * was taken out.
 */
package com.valnelin.sms.activity.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelin.list.AsyncListAdapter;
import com.valnelin.list.Recycling;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.sms.widget.ContactPictureView;

import lib.collection.ItemList;
import lib.common.collect.ArrayItemList;

/**
 * The conversation rows: contact picture, name or number, snippet, date and unread count, drawn
 * with the conversation look of the settings (store "_default", keys "conversation_*").
 */
public class ConversationListAdapter extends AsyncListAdapter<Conversation, ConversationListAdapter.ConversationViewHolder> {

    private final Activity activity;
    private Preferences.PreferenceStore style;
    private Typeface senderTypeface, snippetTypeface, dateTypeface;

    public ConversationListAdapter(Activity activity) {
        this.activity = activity;
        readStyle();
    }

    /**
     * Only the date has a style key. Sender and snippet pass null, so with no family set
     * TypefaceLoader.load returns null and the view's own typeface stays in use.
     */
    private void readStyle() {
        style = Preferences.getInstance().getStore("_default");
        senderTypeface = TypefaceLoader.load(activity, style, "conversation_senderTextFamily", null);
        snippetTypeface = TypefaceLoader.load(activity, style, "conversation_snippetTextFamily", null);
        dateTypeface = TypefaceLoader.load(activity, style, "conversation_dateTextFamily", "conversation_dateTextStyle");
    }

    @Override
    protected ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(activity.getLayoutInflater().inflate(R.layout.view_conversation_single, parent, false));
    }

    @Override
    protected void bindItem(ConversationViewHolder holder, Conversation item, int position) {
        // Records the bound row index on the item itself, so the item carries its current
        // position.
        item.position = position;
        holder.picture.setContact(item.contact);
        // A missing contact, or a contact with no name, falls back to the raw address.
        holder.name.setText(item.contact != null && item.contact.name != null ? item.contact.name : item.address);
        holder.snippet.setText(item.snippet);
        holder.date.setText(MessageUtils.formatDate(activity, item.date));
        // The unread badge shows only when the count is above zero and "conversation_showUnread"
        // (default true) allows it. The total is hidden unless "conversation_showTotal" (default
        // false) is set. For example, with 3 unread of 12, "3" is visible and "(12)" is hidden by
        // default.
        boolean unread = item.unreadCount > 0;
        holder.unread.setText(String.valueOf(item.unreadCount));
        holder.unread.setVisibility(unread && style.getBoolean("conversation_showUnread", true) ? View.VISIBLE : View.GONE);
        holder.count.setText("(" + item.messageCount + ")");
        holder.count.setVisibility(style.getBoolean("conversation_showTotal", false) ? View.VISIBLE : View.GONE);
        // Sender names of unread rows are bold. Passing a null typeface with BOLD makes TextView
        // fall back to the default typeface in bold.
        applyText(holder.name, senderTypeface, unread ? Typeface.BOLD : Typeface.NORMAL, "conversation_senderText");
        applyText(holder.snippet, snippetTypeface, Typeface.NORMAL, "conversation_snippetText");
        applyText(holder.date, dateTypeface, Typeface.NORMAL, "conversation_dateText");
        // Each of the three branches sets a background, so a recycled row never keeps the
        // selection color from an earlier bind.
        if (isSelected(position))
            holder.front.setBackgroundResource(R.color.main_selected);
        else if (style.contains("conversation_backgroundColor"))
            holder.front.setBackgroundColor(style.getInt("conversation_backgroundColor"));
        else
            holder.front.setBackgroundColor(holder.background);
    }

    /**
     * A color is applied only when its key exists. Since every row reads the same store, recycled
     * views stay consistent. A size of zero or less keeps the layout's size; a stored 16 gives
     * 16sp.
     */
    private void applyText(TextView view, Typeface typeface, int textStyle, String keyPrefix) {
        view.setTypeface(typeface, textStyle);
        if (style.contains(keyPrefix + "Color"))
            view.setTextColor(style.getInt(keyPrefix + "Color"));
        float size = style.getTextSize(keyPrefix + "Size");
        if (size > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The holder is taken from the row's tag and passed to the overridable hook. Returning true
     * consumes the press.
     */
    @Override
    protected boolean onItemLongClick(View view, int position) {
        onItemLongClick((ConversationViewHolder) view.getTag());
        return true;
    }

    /**
     * Long press on a row.
     */
    protected void onItemLongClick(ConversationViewHolder holder) {
    }

    /**
     * Redraws the rows; true first reads the conversation look from the settings again.
     */
    public final void refresh(boolean styleChanged) {
        // When the style is re-read first, the redraw triggered by notifyDataSetChanged binds with
        // the new look.
        if (styleChanged)
            readStyle();
        notifyDataSetChanged();
    }

    /**
     * Loads the conversations again; true first reads the conversation look from the settings again.
     */
    public final void reload(boolean styleChanged) {
        if (styleChanged)
            readStyle();
        reload();
    }

    /**
     * Takes the conversation with this id out of the list.
     */
    public final void removeConversation(long id) {
        // Nothing is loaded yet, so there is nothing to remove.
        ItemList<Conversation> items = getItems();
        if (items == null)
            return;
        ArrayItemList<Conversation> rest = new ArrayItemList<>();
        for (Conversation conversation : items) {
            if (conversation.id != id)
                rest.add(conversation);
        }
        // Every item with the id is dropped, duplicates included. Five items holding two with id 7
        // leave three, and setItems runs. With no match the list is left as it is.
        if (rest.size() != items.size())
            setItems(rest);
    }

    public static class ConversationViewHolder extends Recycling.ViewHolder {
        final View front;
        final ContactPictureView picture;
        final TextView name, snippet, date, count, unread;
        final int background;
        public final TextView dismissText;

        ConversationViewHolder(View view) {
            super(view);
            front = view.findViewById(R.id.front);
            picture = (ContactPictureView) view.findViewById(R.id.picture);
            name = (TextView) view.findViewById(R.id.address);
            snippet = (TextView) view.findViewById(R.id.snippet);
            date = (TextView) view.findViewById(R.id.date);
            count = (TextView) view.findViewById(R.id.count);
            unread = (TextView) view.findViewById(R.id.unread);
            dismissText = (TextView) view.findViewById(R.id.dismissText);
            // The theme's colorBackground is resolved once per holder. bindItem uses it to reset
            // rows that are neither selected nor given a configured background.
            TypedValue value = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            background = value.data;
        }
    }
}
