package com.valnelin.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.util.ContactImageLoader;

/**
 * Shows a contact's picture; the avatar is loaded in the background, with the default avatar
 * until it arrives.
 */
public class ContactPictureView extends ImageView {

    public ContactPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContact(Contact contact) {
        ContactImageLoader.getInstance().loadAvatar(this, contact);
    }
}
