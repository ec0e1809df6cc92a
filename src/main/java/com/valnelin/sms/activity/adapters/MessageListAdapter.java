/*
 * Binds messages into a ListView with one of four row layouts, picked from the "message_style"
 * setting and the message's direction, and styles each row from the current PreferenceStore when
 * it is bound. refreshStyle sets the background of the root view and the list dividers. getMessage
 * sits between the base adapter's item list and all binding code, caching one Message object per
 * position. The cache is reset whenever the base adapter hands back a different list object. The
 * removal methods rebuild the item list from those cached objects, so a change made to a shown
 * message carries over into the shortened list.
 */
package com.valnelin.sms.activity.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnelin.PreferenceStore;
import com.valnelin.list.AsyncListAdapter;
import com.valnelin.list.Recycling.ViewHolder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.text.TextFormatter;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.BitmapLoader;

import lib.common.collect.ArrayItemList;

/**
 * Adapter for the message list. Each message gets one of four row layouts, chosen from the
 * "message_style" setting and the message's direction. All styling is read from the current
 * PreferenceStore at bind time.
 */
public class MessageListAdapter extends AsyncListAdapter {

    /**
     * Receives the background chosen by refreshStyle; the rows style only their own views.
     */
    private final View rootView;
    private final Context context;
    private final ListView listView;
    private final Preferences settingsManager;
    /**
     * The index into this array is the view type, so the order matters: even indices are incoming
     * layouts and odd ones outgoing, which onCreateViewHolder relies on through viewType % 2.
     */
    private final int[] layoutIds = {

            R.layout.message_inbox_simple,
            R.layout.message_outbox_simple,
            R.layout.message_inbox_bubbles,
            R.layout.message_outbox_bubbles,

    };

    /**
     * Starts as the "_default" store and is swapped by setSettings; every styling read goes
     * through it, so a swap affects all later binds.
     */
    private PreferenceStore settings;
    /**
     * The item list object the cache belongs to, compared by reference in getMessage.
     */
    private Object shownFrom;
    /**
     * Position-to-Message cache; it is only valid while shownFrom is the current item list.
     */
    private final android.util.SparseArray<Message> shown = new android.util.SparseArray<>();

    public MessageListAdapter(Context context, View rootView, ListView listView) {
        this.context = context;
        this.rootView = rootView;
        this.listView = listView;

        settingsManager = Preferences.getInstance();
        settings = settingsManager.getStore("_default");

        // Passing false styles the views without calling notifyDataSetChanged during construction.
        refreshStyle(false);
    }

    /**
     * Swapping the store restyles the background and dividers and also rebinds all rows through
     * notifyDataSetChanged.
     */
    public final void setSettings(PreferenceStore store) {
        this.settings = store;
        refreshStyle(true);
    }

    public final void refreshStyle(boolean refresh) {
        // Mode 1 uses a stored color and mode 2 a stored image; 0 and any other value fall to the
        // theme background. In modes 1 and 2 a missing key leaves the current background in place.
        switch (settings.getInt("message_backgroundMode", 0)) {
            case 1:
                if (settings.contains("message_backgroundColor")) {
                    int color = settings.readInt("message_backgroundColor");
                    rootView.setBackgroundColor(color);
                }
                break;
            case 2:
                if (settings.contains("message_backgroundImage")) {
                    // The image is loaded from its content URI synchronously, inside this call.
                    BitmapLoader loader = new BitmapLoader().withResources(context.getResources());
                    Uri uri = settings.getUri("message_backgroundImage");
                    BitmapLoader source = loader.fromUri(context.getContentResolver(), uri);
                    AppUtils.getInstance().setBackground(rootView, new BitmapDrawable(
                            context.getResources(), source.load()));
                }
                break;
            default: {
                // Resolves the theme's ActivityBackground attribute against the app theme id, not
                // the activity's own theme.
                int[] attrs = {R.attr.ActivityBackground};
                Resources.Theme theme = context.getTheme();
                TypedArray array = theme.obtainStyledAttributes(
                        Preferences.getInstance().getThemeId(), attrs);
                try {
                    // An attribute holding a plain color has no resource id and yields 0; if the
                    // drawable lookup then throws NotFoundException, the catch reads the same
                    // attribute as a color instead.
                    int resId = array.getResourceId(0, 0);
                    Drawable background = AppUtils.getInstance().getDrawable(context, resId);
                    AppUtils.getInstance().setBackground(rootView, background);
                } catch (Resources.NotFoundException e) {
                    rootView.setBackgroundColor(array.getColor(0, 0));
                } finally {
                    // The TypedArray is recycled on every path, including after the color fallback
                    // has read from it.
                    array.recycle();
                }
                break;
            }
        }
        // Only style 1 (simple) gets a black line between rows; the default value 2 (bubbles)
        // makes the divider invisible.
        int dividerColor = settings.getInt("message_style", 2) == 1
                ? Color.BLACK
                : Color.TRANSPARENT;
        listView.setDivider(new ColorDrawable(dividerColor));
        // A ColorDrawable has no intrinsic height, so the height is set explicitly.
        listView.setDividerHeight(1);
        listView.invalidate();
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Four types, one per entry in layoutIds; getItemViewType never returns a value outside
        // 0..3.
        return layoutIds.length;
    }

    @Override
    public final int getItemViewType(int position) {
        final Message msg = getMessage(position);
        // Style 1 picks the simple layouts (0 incoming, 1 outgoing); every other value picks
        // bubbles (2 or 3). For example, an outgoing message under style 2 gets type 3, which is
        // message_outbox_bubbles.
        switch (settings.readInt("message_style")) {
            case 1:
                return msg.isIncoming() ? 0 : 1;
            default:
                return msg.isIncoming() ? 2 : 3;
        }
    }

    @Override
    protected final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = layoutIds[viewType];
        boolean incoming = viewType % 2 == 0;

        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        settings.readInt("message_style");
        MessageHolder holder = new MessageHolder(view, incoming);
        // Lifts the message container by 2 dp, converted to pixels for the device density.
        ViewCompat.setElevation(holder.backgroundView, AppUtils.dpToPx(context.getResources(), 2));
        return holder;
    }

    @Override
    public final Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the message, so notifyMessageChanged and setPending can find rows by
        // stored id.
        return getMessage(position).id;
    }

    @Override
    public final View getItemView(ViewHolder holder) {
        // The container that holds the text and MMS views is reported as the item view, not the
        // inflated root.
        return ((MessageHolder) holder).backgroundView;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, Object item, int position) {
        bindMessage((MessageHolder) viewHolder, (Message) item, position);
    }

    public final Message getMessage(int position) {
        // A cursor reads a new object on each get: the adapter keeps the ones it handed out, so a
        // change made to a shown message (star, lock, sending) stays until the next load.
        if (shownFrom != getItems()) {
            shownFrom = getItems();
            shown.clear();
        }
        Message msg = shown.get(position);
        if (msg == null) shown.put(position, msg = (Message) super.getItem(position));
        // Set on every call, so a message that moved after a removal reports its current row.
        msg.position = position;
        return msg;
    }

    protected void bindMessage(MessageHolder holder, Message msg, int position) {
        // Incoming rows bind content first and then apply inbox styling. Outgoing rows set their
        // status views and outbox styling before binding content. The color and background steps
        // only run when their keys exist; otherwise the view keeps whatever it already had.
        if (msg.isIncoming()) {
            bindContent(holder, msg, position);

            holder.messageText.setTextSize(
                    settings.readInt("message_inboxTextSize"));

            Typeface typeface = loadTypeface(
                    "message_inboxTextFamily",
                    "message_inboxTextStyle");
            if (typeface != null) {
                holder.messageText.setTypeface(typeface);
            }
            if (settings.contains("message_inboxTextColor")) {
                int color = settings.readInt("message_inboxTextColor");
                holder.messageText.setTextColor(color);
            }
            if (settings.contains("message_inboxBackground")) {
                applyBackground(
                        settings.readInt("message_style"),
                        holder.backgroundView,
                        settings.readInt("message_inboxBackground"));
            }
        } else {
            // Only outgoing holders have a warning icon and progress bar; incoming holders store
            // null for both.
            ImageView warningIcon = holder.warningIcon;
            warningIcon.setFocusable(false);
            // Status 5 shows the warning icon and status 4 the progress bar; bindContent also
            // treats status 4 as "sending".
            warningIcon.setVisibility(msg.status == 5
                    ? View.VISIBLE
                    : View.GONE);

            ProgressBar progressBar = holder.progressBar;
            progressBar.setVisibility(msg.status == 4
                    ? View.VISIBLE
                    : View.GONE);

            holder.messageText.setTextSize(settings.readInt("message_outboxTextSize"));

            holder.deliveredIcon.setVisibility(msg.delivered
                    ? View.VISIBLE
                    : View.GONE);

            Typeface typeface = loadTypeface(
                    "message_outboxTextFamily",
                    "message_outboxTextStyle");
            if (typeface != null) {
                holder.messageText.setTypeface(typeface);
            }
            if (settings.contains("message_outboxTextColor")) {
                int color = settings.readInt("message_outboxTextColor");
                holder.messageText.setTextColor(color);
            }
            if (settings.contains("message_outboxBackground")) {
                applyBackground(
                        settings.readInt("message_style"),
                        holder.backgroundView,
                        settings.readInt("message_outboxBackground"));
            }
            bindContent(holder, msg, position);
        }
    }

    /** Redraws the shown rows, for example after a selection or font change. */
    public final void invalidateViews() {
        listView.invalidateViews();
    }

    /** Redraws the row of the message with this id, if it is shown. */
    public final void notifyMessageChanged(long id) {
        // Scans every row and notifies each match, so duplicate ids all get redrawn; each
        // getItemId call also fills the cache.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) notifyItemChanged(i);
        }
    }

    /** Takes the row of a message that is being deleted out of the list. */
    public final void setPending(long id) {
        // Only the first row with the id is removed.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                removeItemAt(i);
                return;
            }
        }
    }

    /** Takes the row at the position out of the list (the stored messages are not touched). */
    public final void removeItemAt(int position) {
        // Out-of-range positions are ignored. For example, with three rows, removing position 1
        // gives the list [m0, m2]; the next getMessage(1) returns m2 and sets its position to 1.
        if (position < 0 || position >= getItemCount()) return;
        ArrayItemList<Message> list = new ArrayItemList<>();
        for (int i = 0; i < getItemCount(); i++) {
            // Copies the cached objects, so edits to shown messages survive into the new list.
            if (i != position) list.add(getMessage(i));
        }
        setItems(list);
        // a list kept at its bottom does not move its selection off a removed last row by itself
        if (listView.getSelectedItemPosition() >= getItemCount()) listView.setSelection(getItemCount() - 1);
    }

    /**
     * Style 2 tints the existing bubble drawable. SRC_ATOP paints the color only where the
     * drawable already has pixels, which keeps the bubble's shape and transparent corners. Any
     * other style replaces the whole background with a flat color.
     */
    private static void applyBackground(int style, View view, int toApply) {
        // style 2 (bubbles) keeps the bubble drawable and only tints it
        if (style == 2) {
            view.getBackground().setColorFilter(
                    new PorterDuffColorFilter(toApply, PorterDuff.Mode.SRC_ATOP));
        } else {
            view.setBackgroundColor(toApply);
        }

    }

    private Typeface loadTypeface(String familyKey, String styleKey) {
        // A null result means no font is configured, and callers then keep the view's current
        // typeface.
        return TypefaceLoader.load(context, settings, familyKey, styleKey);
    }

    /**
     * Returns null when TextFormatter returns null; Linkify is then skipped, and setText(null)
     * leaves the row empty.
     */
    protected Spannable formatText(TextView view, String text) {
        Spannable formattedText = TextFormatter.getInstance(context).format(view, text);
        if (formattedText != null) {
            int mask = 0;
            mask |= Linkify.PHONE_NUMBERS;
            mask |= Linkify.EMAIL_ADDRESSES;
            mask |= Linkify.WEB_URLS;
            mask |= Linkify.MAP_ADDRESSES;
            // Links for phone numbers, email addresses, web URLs and map addresses are added
            // straight into the Spannable.
            Linkify.addLinks(formattedText, mask);
        }

        return formattedText;
    }

    private void bindContent(MessageHolder holder, Message msg, int position) {
        TextView view = holder.messageText;
        Spannable formattedText = formatText(view, msg.body);
        // Auto-linking is switched off because formatText has already added the links; leaving the
        // mask on would make setText redo the linking.
        view.setAutoLinkMask(0);
        view.setFocusable(false);
        view.setText(formattedText);
        view.setLinkTextColor(settings.readInt("message_linkTextColor"));
        MMS mms = msg.getMms();
        if (mms != null) {
            if (mms.image != null) {
                holder.mmsImage.setImageBitmap(mms.image.getBitmap());
            } else {
                // Clears the image when the MMS has none, so a recycled row does not keep the
                // previous message's picture.
                holder.mmsImage.setImageDrawable(null);
            }
            holder.mmsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mmsLayout.setVisibility(View.GONE);
        }

        holder.dateText.setTextSize(
                settings.readInt("message_dateTextSize"));
        Typeface dateTypeface = loadTypeface(
                "message_dateTextFamily",
                "message_dateTextStyle");
        if (dateTypeface != null) {
            holder.dateText.setTypeface(dateTypeface);
        }
        if (settings.contains("message_dateTextColor")) {
            holder.dateText.setTextColor(settings.readInt("message_dateTextColor"));
        }
        // A message being sent (status 4) shows a "sending" label instead of its date.
        CharSequence text = msg.status == 4
                ? context.getString(R.string.sms_sending)
                : MessageUtils.formatDateTime(context, msg.date);
        holder.dateText.setText(text);

        holder.lockedIcon.setVisibility(msg.locked
                ? View.VISIBLE
                : View.GONE);

        int flags = msg.flags;
        // Bit 0 of flags marks a starred message.
        holder.starredIcon.setVisibility((flags & 1) == 1
                ? View.VISIBLE
                : View.GONE);

        // The close-together check needs a previous row, so it starts at position 1; row 0 always
        // shows its date.
        if (position > 0) {
            boolean showTime = true;
            Message prev = getMessage(position - 1);

            // Sending messages always keep their label. Otherwise the time is hidden when the
            // message is less than a minute from the row above, in either order: 30 s apart hides
            // it, 90 s apart shows it.
            if (msg.status != 4
                    && settingsManager.getBoolean("hideTimeWhenCloseToEachOther")) {
                long diff = msg.date - prev.date;
                if (Math.abs(diff) < DateUtils.MINUTE_IN_MILLIS) {
                    showTime = false;
                }
            }
            holder.dateText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the views of one row. The text and MMS views are looked up inside the message
     * container, and the rest inside the whole row.
     */
    public static final class MessageHolder extends ViewHolder {

        final ViewGroup backgroundView;
        final ViewGroup mmsLayout;
        public final TextView messageText;
        final TextView dateText;
        final ImageView lockedIcon;
        final ImageView starredIcon;
        final ImageView deliveredIcon;
        final ImageView warningIcon;
        final ImageView mmsImage;
        final ProgressBar progressBar;

        MessageHolder(View view, boolean incoming) {
            super(view);

            ViewGroup background = (ViewGroup) view.findViewById(R.id.messageBackground);
            this.backgroundView = background;

            this.messageText = (TextView) background.findViewById(R.id.message);

            ViewGroup mmsLayout = (ViewGroup) background.findViewById(R.id.mmsLayout);
            this.mmsLayout = mmsLayout;
            this.mmsImage = (ImageView) mmsLayout.findViewById(R.id.imageView);

            this.dateText = (TextView) view.findViewById(R.id.date);

            this.lockedIcon = (ImageView) view.findViewById(R.id.locked);

            this.starredIcon = (ImageView) view.findViewById(R.id.starred);

            this.deliveredIcon = (ImageView) view.findViewById(R.id.delivered);

            // Only outgoing layouts are searched for the warning icon and progress bar; incoming
            // holders keep null for both.
            this.warningIcon = incoming
            ? null
            : (ImageView) view.findViewById(R.id.warning);

            this.progressBar = incoming
            ? null
            : (ProgressBar) view.findViewById(R.id.progress);
        }
    }
}
