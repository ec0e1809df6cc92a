/*
 * Loads contact avatars asynchronously through one shared AsyncImageLoader. While a picture loads,
 * the placeholder shows the default avatar, which is read once and then kept. Clearing the cache
 * drops that kept avatar as well. Identities passed to this loader must be Contact objects.
 */
package com.valnelin.sms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.function.Consumer;

import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.utils.AsyncImageLoader;

public final class ContactImageLoader extends AsyncImageLoader {

    private static final ContactImageLoader INSTANCE = new ContactImageLoader();

    public static ContactImageLoader getInstance() {
        return INSTANCE;
    }

    public static void clearCache() {
        INSTANCE.clear();
    }

    /**
     * Loaded on first use by the placeholder and reset by clear.
     */
    Bitmap defaultAvatar;

    @Override protected final Consumer<ImageView> createPlaceholder(final Context context) {
        return imageView -> {
            if (defaultAvatar == null) {
                defaultAvatar = ContactLookup.getDefaultAvatar(context);
            }
            imageView.setImageBitmap(defaultAvatar);
        };
    }

    @Override protected final Bitmap loadBitmap(final Context context, final Object identity) {
        // Any identity that is not a Contact throws ClassCastException.
        return ContactLookup.loadAvatar(context, (Contact) identity);
    }

    @Override public final void load(final ImageView imageView, final Object identity) {
        loadAvatar(imageView, (Contact) identity);
    }

	@Override public final void clear() {
		// Reset first so the next placeholder reads the default avatar again after the cache is
		// cleared.
		defaultAvatar = null;
		super.clear();
	}

	/** Only a contact with an entry in the contacts can have a picture of its own. */
	public final boolean hasAvatar(final Contact contact) {
		return contact.hasContactId();
	}

	public final void loadAvatar(final ImageView imageView, final Contact contact) {
		// The supplier builds an avatar from the contact itself; loadAsync receives it along with
		// a null last argument.
		loadAsync(imageView, contact, () -> ContactLookup.createAvatar(contact), null);
    }

}
