/*
 * Click listener that passes one message's body and the activity to SpeakMessageService, created
 * only through the create factory.
 */
package com.valnelin.sms.activity.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SpeakMessageService;

final class SpeakClickListener implements View.OnClickListener {
    private final FragmentActivity activity;
    private final Message message;

    @Override
    public final void onClick(View v) {
        SpeakMessageService.speak(this.activity, this.message.body);
    }

    private SpeakClickListener(FragmentActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
    }

    public static View.OnClickListener create(FragmentActivity activity, Message message) {
        return new SpeakClickListener(activity, message);
    }
}
