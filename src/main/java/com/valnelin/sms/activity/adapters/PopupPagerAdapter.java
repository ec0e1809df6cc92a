/*
 * Fills a ViewPager with one notification page per message, taken from the subclass's getMessages.
 * The constructor applies the transition animation from the "_popup" store and then calls
 * applyPopupStyle. That call styles the popup's root and page indicator and attaches this adapter
 * to the pager. Each page is inflated in instantiateItem and filled by bindPage. bindPage uses the
 * per-address privacy mode to decide whether the sender and the body are shown.
 */
package com.valnelin.sms.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lib.collection.ItemList;

import com.valnelin.PreferenceStore;
import com.valnelin.ThemeUtils;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.ErrorLogger;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.settings.Preferences.NotificationSetting;
import com.valnelin.sms.text.TextFormatter;
import com.valnelin.sms.widget.ContactPictureView;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.BitmapLoader;
import com.valnelin.utils.IntentUtils;
import com.valnelin.views.Animations;

import java.util.Date;

public abstract class PopupPagerAdapter extends PagerAdapter {
    private final FragmentActivity activity;
    private final ViewPager viewPager;
    private final LayoutInflater inflater;

    private Preferences.PreferenceStore popupSettings;

    public PopupPagerAdapter(FragmentActivity activity) {
        this(activity, activity.getLayoutInflater());
    }

    public PopupPagerAdapter(FragmentActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        // The pager is looked up in the activity's layout, so that layout must already be set and
        // contain R.id.viewPager.
        this.viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        this.popupSettings = Preferences.getInstance().getStore("_popup");
        // The stored value is used as an ordinal of Animations.Transition, so it must be a valid
        // index into values().
        int which = this.popupSettings.getInt("popup_transitionAnim", 0);
        Animations.applyTransition(this.viewPager, Animations.Transition.values()[which]);

        this.inflater = inflater;
        applyPopupStyle();

    }

    public final void applyPopupStyle() {
        final FragmentActivity activity = this.activity;
        final View rootView = activity.findViewById(R.id.root);
        // Re-reads the "_popup" store on each call, so a later call picks up changed settings.
        this.popupSettings = Preferences.getInstance().getStore("_popup");
        final PreferenceStore s = this.popupSettings;
        final Context context = activity;
        // 0 uses the stock popup drawable and 1 tints that drawable with a stored color. 2 uses a
        // center-cropped image, which is skipped when loading returns null. Any other value, or a
        // missing key, leaves the background unchanged.
        switch (s.readInt("popup_backgroundMode")) {
            case 0:
                rootView.setBackgroundResource(R.drawable.popup_bg);
                break;
            case 1:
                if (s.contains("popup_backgroundColor")) {
                    int color = s.readInt("popup_backgroundColor");
                    Drawable d = AppUtils.getInstance().getDrawable(context, R.drawable.popup_bg);
                    d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    AppUtils.getInstance().setBackground(rootView, d);
                }
                break;
            case 2:
                if (s.contains("popup_backgroundImage")) {
                    BitmapLoader loader = new BitmapLoader().withResources(context.getResources());
                    loader = loader.fromUri(context.getContentResolver(), s.getUri("popup_backgroundImage"));
                    loader.scaleType = BitmapLoader.ScaleType.CENTER_CROP;
                    Bitmap bitmap = loader.load();
                    if (null != bitmap) {
                        Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                        AppUtils.getInstance().setBackground(rootView, d);
                    }
                }
                break;
        }
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.pageIndicator);
        LayoutInflater inflater = this.inflater;
        int attr = R.attr.CircleIndicatorColor;
        int color = ThemeUtils.getThemeColor(inflater.getContext(), attr);
        // Fill and stroke get the same theme color, so filled and outlined dots differ only in
        // fill.
        indicator.setFillColor(color);
        indicator.setStrokeColor(color);
        rootView.invalidate();
        // Setting this adapter again makes the pager drop its current pages and create new ones,
        // so restyled pages are rebuilt.
        viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        // Asks the subclass for the list on every call instead of caching its size.
        ItemList<Message> messages = getMessages();
        return messages.size();
    }

    protected abstract ItemList<Message> getMessages();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.inflater.inflate(R.layout.view_notification_content, container, false);

        // A runtime failure while binding is logged, and the page is still added, so the pager
        // keeps one view per position.
        try {
            bindPage(view, position);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        container.addView(view);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts it back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object any) {
        container.removeView((View) any);
    }

    @Override
    public boolean isViewFromObject(View view, Object any) {
        return any == view;
    }

    public void bindPage(View page, int position) {
        final FragmentActivity activity = this.activity;
        ItemList<Message> messages = this.getMessages();
        Preferences preferences = Preferences.getInstance();
        Message message = messages.get(position);
        // The notification setting and the contact are both looked up by the message's address.
        NotificationSetting setting = preferences.getNotificationSetting(message.address);
        final Contact contact = ContactLookup.getInstance().getContact(message.address);

        // Page views are cached in the page's tag so a second bind skips the lookups.
        PopupHolder holder = (PopupHolder) page.getTag();
        if (holder == null) {
            holder = new PopupHolder();
            holder.nameText = (TextView) page.findViewById(R.id.name);
            holder.addressText = (TextView) page.findViewById(R.id.address);
            holder.dateText = (TextView) page.findViewById(R.id.date);
            holder.bodyText = (TextView) page.findViewById(R.id.notificationText);
            holder.pictureView = (ContactPictureView) page.findViewById(R.id.picture);
            holder.speakButton = (ImageButton) page.findViewById(R.id.speak);
            holder.imageView = (ImageView) page.findViewById(R.id.imageView);
            page.setTag(holder);
        }
        String title;
        String summary = null;
        // Bit 1 of privacyMode reveals the sender: the contact name as title and picture, a tap on
        // the name to offer a call, and the raw address as a second line. That second line appears
        // only when the name differs from the address. Without the bit, a generic title and the
        // default avatar are shown, summary stays null and the address line is hidden.
        if ((setting.getInt("privacyMode") & 1) == 1) {
            title = contact.name;
            if (!title.equals(contact.address)) {
                summary = message.address;
            }

            holder.pictureView.setContact(contact);

            holder.nameText.setOnClickListener(v -> DialogBuilder.createYesNo(activity)
                    .setMessage(activity.getString(R.string.ask_call_contact, contact.name))
                    .setPositiveListener(fragment -> IntentUtils.call(
                            fragment.getActivity(), IntentUtils.toTelUri(contact.address)))
                    .show());
        } else {
            title = this.activity.getString(R.string.notify_new_message);
            Bitmap defaultBitmap = ContactLookup.getDefaultAvatar(this.activity);
            holder.pictureView.setImageBitmap(defaultBitmap);
        }
        PreferenceStore s = this.popupSettings;
        // The text color applies to the date and body, the title color to the name and address.
        if (s.contains("popup_textColor")) {
            int color = s.readInt("popup_textColor");
            holder.dateText.setTextColor(color);
            holder.bodyText.setTextColor(color);
        }
        if (s.contains("popup_titleColor")) {
            int color = s.readInt("popup_titleColor");
            holder.nameText.setTextColor(color);
            holder.addressText.setTextColor(color);
        }
        if (s.contains("popup_titleSize")) {
            int text = s.readInt("popup_titleSize");
            holder.nameText.setTextSize(text);
        }
        Typeface typeface = TypefaceLoader.load(this.activity, s,
                "popup_titleFamily",
                "popup_titleStyle");
        if (typeface != null) {
            holder.nameText.setTypeface(typeface);
        }
        holder.nameText.setText(title);

        holder.addressText.setVisibility(summary == null
                ? View.GONE
                : View.VISIBLE);
        holder.addressText.setText(summary);
        // Shows only the time of day, in the device's 12- or 24-hour format.
        holder.dateText.setText(DateFormat.getTimeFormat(this.activity)
                .format(new Date(message.date)));
        TextView textView = holder.bodyText;
        int hyperlinks = 0;
        if (preferences.getBoolean("hyperlinkInPopup")) {
            hyperlinks |= Linkify.ALL;
        }
        // The mask is set before setText below, because a TextView applies its auto-link mask when
        // text is set.
        textView.setAutoLinkMask(hyperlinks);

        s = this.popupSettings;
        textView.setLinkTextColor(s.readInt("popup_linkTextColor"));

        // Bit 2 of privacyMode reveals the body; otherwise a fixed privacy text replaces it. For
        // example, privacyMode 3 shows sender and body, 2 shows only the body, and 0 shows
        // neither.
        if ((setting.getInt("privacyMode") & 2) == 2) {
            summary = message.body;
        } else {
            summary = this.activity.getString(R.string.privacy_popup_text);
        }

        if (message.isMms()) {
            MMS mms = message.getMms();
            // The method reference captures mms.image when it is created, so an MMS message is
            // expected to have an image here.
            new BitmapLoader().setSource(mms.image::getBitmap).into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        s = this.popupSettings;
        typeface = TypefaceLoader.load(this.activity, s,
                "popup_textFamily",
                "popup_textStyle");
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        textView.setTextSize(s.readInt("popup_textSize"));
        Spannable formattedText = TextFormatter
                .getInstance(this.activity).format(textView, summary);
        textView.setText(formattedText);

        ImageButton speakButton = holder.speakButton;
        int visibility = View.GONE;
        // The speak button shows only when speaking is enabled and the body is visible, so it is
        // hidden whenever the body is.
        if (preferences.getBoolean("popupSpeakMessage")
                && (setting.getInt("privacyMode") & 2) == 2) {
            visibility = View.VISIBLE;
        }
        speakButton.setVisibility(visibility);
        speakButton.setOnClickListener(SpeakClickListener.create(activity, message));
    }

    /**
     * Views of one popup page, kept in the page's tag by bindPage.
     */
    static final class PopupHolder {
        TextView nameText;
        TextView addressText;
        TextView dateText;
        TextView bodyText;
        ContactPictureView pictureView;
        ImageButton speakButton;
        ImageView imageView;
    }
}
