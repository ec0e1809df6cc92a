/*
 * A preference entry that, when clicked, opens a dialog for a custom MMS access point. The
 * dialog's MMSC, proxy and port fields are filled from the current APN. On the positive button the
 * entered texts become a new APN named "Custom", which is passed to apnSelectionListener. Unless
 * that listener is replaced, this saves the APN through ApnHelper.
 */
package com.valnelin.sms.util;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.mms.APN;
import com.mms.apn.util.ApnHelper;
import com.valnelin.app.DialogBuilder;
import com.valnelin.app.DialogFactory;
import com.valnelin.app.ViewFactoryFragment;
import com.valnelin.sms.free.R;

public class ApnPreference extends Preference implements Preference.OnPreferenceClickListener {

    // By default the chosen access point is kept as the custom one that MMS use.
    public ApnSelectionListener apnSelectionListener = apn -> ApnHelper.saveApn(getContext(), apn);

    /**
     * Each constructor registers the preference as its own click listener, so every click reaches
     * onPreferenceClick.
     */
    public ApnPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreferenceClickListener(this);
    }

    public ApnPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);
    }

    public ApnPreference(Context context) {
        super(context);
        setOnPreferenceClickListener(this);
    }

    /**
     * Callers may replace the default listener; setting it to null makes the positive button
     * discard the entered values.
     */
    public interface ApnSelectionListener {
        void onApnSelected(APN apn);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference must be shown from an Activity's context, or this cast throws
        // ClassCastException.
        final Activity activity = (Activity) getContext();

        // A holder shared by the view factory and the positive listener: the lambdas capture the
        // final holder, and createView fills in its fields later.
        final CustomApnViews views = new CustomApnViews();

        final DialogFactory.ViewFactoryListener viewListener = new DialogFactory.ViewFactoryListener() {
            @Override public final View createView(Context context, LayoutInflater inflater, ViewGroup container) {
                views.view = inflater.inflate(R.layout.dialog_apn_custom, container, false);
                views.centerEdit = (EditText) views.view.findViewById(R.id.apnCenter);
                views.proxyEdit = (EditText) views.view.findViewById(R.id.apnProxy);
                views.portEdit = (EditText) views.view.findViewById(R.id.apnPort);
                // The fields start with the values of the APN currently in use, so pressing OK
                // without edits keeps them.
                final APN apn = ApnHelper.getCurrentApn(activity);
                views.centerEdit.setText(apn.mmsc);
                views.proxyEdit.setText(apn.proxy);
                views.portEdit.setText(apn.port);
                return views.view;
            }
        };

        final DialogBuilder builder = new DialogBuilder(activity);
        builder.tag = "com.valnelin.DIALOG_DEFAULT";
        builder.setFragment(new ViewFactoryFragment(viewListener));
        // Cancel only dismisses the dialog; nothing is saved.
        builder.setNegativeListener(dialog -> dialog.dismiss()).setPositiveListener(dialog -> {
            final APN apn = new APN();
            apn.name = "Custom";
            // The APN is built from the field texts as typed; empty fields give empty strings, not
            // null.
            apn.mmsc = views.centerEdit.getText().toString();
            apn.proxy = views.proxyEdit.getText().toString();
            apn.port = views.portEdit.getText().toString();

            if (apnSelectionListener != null) {
                apnSelectionListener.onApnSelected(apn);
            }
        }).show();

        // Returning false reports the click as not handled, so the Preference's default click
        // handling still runs.
        return false;
    }

    final class CustomApnViews{
        View view;
        EditText centerEdit;
        EditText proxyEdit;
        EditText portEdit;
    }
}
