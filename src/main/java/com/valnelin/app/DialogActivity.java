/*
 * Activity whose only content is a dialog built from the extras of its launching intent. The
 * static factories store a message and an optional PendingIntent for OK. onCreate builds a default
 * DialogBuilder and sets the title and message when present, then lets configureDialog add the
 * buttons before showing it. Subclasses can change the builder through createDialog or the buttons
 * through configureDialog.
 */
package com.valnelin.app;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.valnelin.R;

/**
 * Activity that shows a dialog described by the extras of its launching {@link android.content.Intent}
 */
public class DialogActivity extends SmartActivity {

    private static final String EXTRA_MESSAGE = "com.valnelin.app.DialogActivity.EXTRA_MESSAGE";
    private static final String EXTRA_TITLE = "com.valnelin.app.DialogActivity.EXTRA_TITLE";
    private static final String EXTRA_BUTTON_OK = "com.valnelin.app.DialogActivity.EXTRA_BUTTON_OK";
    private static final String EXTRA_BUTTON_CANCEL = "com.valnelin.app.DialogActivity.EXTRA_BUTTON_CANCEL";
    private static final String EXTRA_PENDING_INTENT_ON_OK = "com.valnelin.app.DialogActivity.EXTRA_PENDING_INTENT_ON_OK";
    private static final String EXTRA_PENDING_INTENT_ON_CANCEL = "com.valnelin.app.DialogActivity.EXTRA_PENDING_INTENT_ON_CANCEL";

    public static Intent createAbortServiceIntent(Context context, PendingIntent onOK) {
        // The message comes from the abort-service string resource, and onOK is sent when the user
        // confirms.
        return createIntent(context, context.getString(R.string.action_abort_service_message), onOK);
    }

    public static Intent createIntent(Context context, CharSequence message) {
        return createIntent(context, message, null);
    }

    public static Intent createIntent(Context context, CharSequence message, PendingIntent onOK) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // onOK may be null; configureDialog then uses a plain OK listener and adds no cancel
        // button.
        intent.putExtra(EXTRA_PENDING_INTENT_ON_OK, onOK);
        return intent;
    }

    @SuppressLint("AppCompatMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because window features have to be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        DialogBuilder builder = createDialog();
        CharSequence title = intent.getCharSequenceExtra(EXTRA_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = intent.getCharSequenceExtra(EXTRA_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }

        configureDialog(builder);
        builder.show();
    }

    protected DialogBuilder createDialog() {
        // Info icon, a fixed tag and a back-stack entry, with the cancelable flag stored as false.
        DialogBuilder builder = DialogBuilder.createDefault(this).setTitleIcon(android.R.drawable.ic_dialog_info);
        builder.tag = "com.valnelin.DIALOG_ACTIVITY";
        builder.addToBackStack = true;
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Button labels come from the extras, with the platform OK and Cancel strings as defaults. The
     * positive button sends onOK through PendingIntentOkListener when it exists, and uses
     * OkListener otherwise. A cancel PendingIntent goes on the neutral button. Without one, a
     * negative Cancel button appears only when onOK is set. Example: createIntent(ctx, msg, pi)
     * gives OK sending pi plus Cancel with CancelListener, while createIntent(ctx, msg) gives OK
     * alone.
     */
    protected void configureDialog(DialogBuilder builder) {
        Intent intent = getIntent();
        String okText = intent.getStringExtra(EXTRA_BUTTON_OK);
        if (okText == null) {
            okText = getString(android.R.string.ok);
        }
        PendingIntent onOK = intent.getParcelableExtra(EXTRA_PENDING_INTENT_ON_OK);
        PendingIntent onCancel = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_ON_CANCEL);

        if (onOK != null) {
            builder.setPositiveButton(okText)
                    .setPositiveListener(new PendingIntentOkListener(this, onOK));
        } else {
            builder.setPositiveButton(okText)
                    .setPositiveListener(new OkListener(this));
        }

        String cancelText = intent.getStringExtra(EXTRA_BUTTON_CANCEL);
        if (cancelText == null) {
            cancelText = getString(android.R.string.cancel);
        }

        if (onCancel != null) {
            setCancelButton(builder, cancelText, onCancel);
        } else if (onOK != null) {
            builder.setNegativeButton(cancelText)
                    .setNegativeListener(new CancelListener(this));
        }
    }

    /**
     * The cancel PendingIntent uses the neutral slot, not the negative one.
     */
    public final void setCancelButton(DialogBuilder builder, CharSequence text, final PendingIntent onCancel) {
        builder.setNeutralButton(text)
                .setNeutralListener(new PendingIntentCancelListener(this, onCancel));
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations remove the exit transition, so the dialog disappears without the
        // activity animating.
        overridePendingTransition(0, 0);
    }

    @Override
    protected final boolean hasActionBar() {
        // No action bar, since the dialog is the only visible content.
        return false;
    }
}
