/*
 * Adds a make-default-SMS-app prompt to subclasses whose layout holds a makeDefault ViewStub:
 * onViewCreated inflates it once, only if the app is not the default at that moment, and onResume
 * checks again on every return to hide or show it.
 */
package com.valnelin.sms.activity.core.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.valnelin.app.BaseFragment;
import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.free.R;
import com.valnelin.sms.util.MessageUtils;

public abstract class DefaultSmsPromptFragment extends BaseFragment
{

	private View defaultSmsView;

    public Preferences settings;

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
        // Shared preferences singleton, set on attach so subclasses can read it from then on.
        this.settings = Preferences.getInstance();
	}

    @Override
    public Context getContext()
    {
        Context context = super.getContext();
        // Falls back to the application context while detached, so callers still get a context.
        return (context != null)? context : SmartSMSApplication.getInstance();
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Offer to make this app the default SMS app when it is not
		if (!MessageUtils.isDefaultSmsApp(getContext())) {
			final ViewStub defaultSmsViewStub = (ViewStub) view.findViewById(R.id.makeDefault);
			// Layouts without the stub simply get no prompt.
			if (defaultSmsViewStub != null) {
				defaultSmsView = defaultSmsViewStub.inflate();
				defaultSmsView.findViewById(R.id.button).setOnClickListener(MakeDefaultClickListener.create(this));
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (defaultSmsView != null)
			defaultSmsView.setVisibility(MessageUtils.isDefaultSmsApp(getActivity())? View.GONE : View.VISIBLE);
	}

}
