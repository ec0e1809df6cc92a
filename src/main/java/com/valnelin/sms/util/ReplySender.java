package com.valnelin.sms.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valnelin.PreferenceStore;
import com.valnelin.sms.activity.core.ComposeMMSActivity;
import com.valnelin.sms.free.R;

/**
 * The reply panel of a screen (R.id.editor holding the editor R.id.editText and the send button
 * R.id.send): a tap on send hands the typed text to the listener; an empty text is not sent, except
 * as an MMS, whose pictures go alone.
 */
public final class ReplySender {

    /** Sends what the panel holds. */
    public interface Listener {
        void sendMessage(Request request);
    }

    /** A text to send; done() once it has been taken. */
    public abstract static class Request {
        public abstract String getText();

        /** Whether the contact's signature goes under the text. */
        public abstract boolean appendSignature();

        public abstract void done();
    }

    public final Panel panel = new Panel();
    private final Listener listener;
    private final boolean appendSignature;
    private final PreferenceStore settings;
    private Activity activity;
    private EditText editText;

    /**
     * The views are looked up in the activity now, or on resume when they are not attached yet
     * (a fragment's panel).
     */
    public ReplySender(Activity activity, Listener listener, boolean appendSignature, PreferenceStore settings) {
        this.activity = activity;
        this.listener = listener;
        this.appendSignature = appendSignature;
        this.settings = settings;
        bind();
    }

    public void resume(Activity activity) {
        this.activity = activity;
        bind();
    }

    public EditText getEditText() {
        bind();
        return editText;
    }

    private void bind() {
        if (editText != null || activity == null) return;
        editText = (EditText) activity.findViewById(R.id.editText);
        View send = activity.findViewById(R.id.send);
        if (editText == null || send == null) {
            editText = null;
            return;
        }
        editText.setTextSize(settings.readInt("editBox_textSize"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText field = editText;
                final String text = field.getText().toString();
                if (TextUtils.isEmpty(text.trim()) && !(listener instanceof ComposeMMSActivity)) return;
                listener.sendMessage(new Request() {
                    @Override
                    public String getText() {
                        return text;
                    }

                    @Override
                    public boolean appendSignature() {
                        return appendSignature;
                    }

                    @Override
                    public void done() {
                        field.setText(null);
                    }
                });
            }
        });
    }

    /** The panel view (R.id.editor), which a list may hide while it scrolls. */
    public final class Panel {
        /** Back shows a hidden panel again instead of leaving the screen. */
        public boolean handleBack() {
            View view = activity == null ? null : activity.findViewById(R.id.editor);
            if (view == null || view.getVisibility() == View.VISIBLE) return false;
            view.setVisibility(View.VISIBLE);
            return true;
        }
    }
}
