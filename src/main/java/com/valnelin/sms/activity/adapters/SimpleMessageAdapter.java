/*
 * Shows messages in a single row layout with the contact's picture, a direction icon, a name, the
 * body and the date. The name and body are set through setNameText and setSnippetText, which
 * subclasses may override to change what those two views show.
 */
package com.valnelin.sms.activity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelin.ThemeUtils;
import com.valnelin.list.AsyncListAdapter;
import com.valnelin.list.Recycling.ViewHolder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.sms.widget.ContactPictureView;

public abstract class SimpleMessageAdapter extends AsyncListAdapter {

    private final Activity activity;
    /**
     * Resolves each message's address to a Contact on every bind; the result supplies both the
     * picture and the name.
     */
    private final ContactLookup contacts;

    @Override
    protected final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater()
                .inflate(R.layout.view_simple_message, parent, false);
        return new SimpleHolder(view);
    }

    @Override
    protected final void bindItem(ViewHolder viewHolder, Object item, int position) {
        SimpleHolder holder = (SimpleHolder) viewHolder;
        Message message = (Message) item;

        Contact contact = contacts.getContact(message.address);
        holder.pictureView.setContact(contact);

        // Incoming messages use the theme's expand icon and outgoing ones the collapse icon. The
        // attribute is resolved against the activity's theme to get a drawable id.
        int resName = message.isIncoming()
                ? R.attr.ic_navigation_expand
                : R.attr.ic_navigation_collapse;
        holder.stateIcon.setImageResource(ThemeUtils
                .resolveAttribute(activity, resName));

        setNameText(holder.addressText, contact);
        setSnippetText(holder.snippetText, message);

        // Uses MessageUtils.formatDate, so this adapter shows a date where the message list shows
        // a date and time.
        holder.dateText.setText(MessageUtils.formatDate(activity, message.date));
    }

    public void setNameText(TextView view, Contact contact) {
        view.setText(contact.name);
    }

    public void setSnippetText(TextView view, Message message) {
        view.setText(message.body);
    }

    public SimpleMessageAdapter(Activity activity) {
        this.activity = activity;
        contacts = ContactLookup.getInstance();
    }

    /**
     * Views of one row, looked up once when the row is inflated.
     */
    static final class SimpleHolder extends ViewHolder {
        final TextView dateText;
        final TextView addressText;
        final TextView snippetText;
        final ContactPictureView pictureView;
        final ImageView stateIcon;

        SimpleHolder(View view) {
            super(view);

            pictureView = (ContactPictureView) view.findViewById(R.id.picture);
            stateIcon = (ImageView) view.findViewById(R.id.state);
            addressText = (TextView) view.findViewById(R.id.address);
            snippetText = (TextView) view.findViewById(R.id.snippet);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }
}
