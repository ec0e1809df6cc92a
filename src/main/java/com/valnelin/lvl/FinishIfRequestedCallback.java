/*
 * Button listener that finishes the dialog's hosting activity when its flag is set.
 */
package com.valnelin.lvl;

import com.valnelin.app.ActivityFragment;

final class FinishIfRequestedCallback implements ActivityFragment.DialogListener {

	private final boolean finish;

	@Override
	public final void onClick(final ActivityFragment fragment) {
		if (finish) {
			fragment.getActivity().finish();
		}
	}

	FinishIfRequestedCallback() {
		// This is the only constructor and it always sets the flag to true, so onClick always
		// finishes the activity.
		finish = true;
	}

}
