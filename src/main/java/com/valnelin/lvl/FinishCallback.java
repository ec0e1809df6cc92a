/*
 * Button listener that finishes the activity hosting the dialog fragment; it holds no state, so
 * one shared instance serves every dialog.
 */
package com.valnelin.lvl;

import com.valnelin.app.ActivityFragment;

final class FinishCallback implements ActivityFragment.DialogListener {

	private static final FinishCallback INSTANCE = new FinishCallback();

	@Override
	public final void onClick(final ActivityFragment fragment) {
		fragment.getActivity().finish();
	}

	/**
	 * The constructor is private, so callers obtain the listener only through getInstance.
	 */
	private FinishCallback() {}

	public static ActivityFragment.DialogListener getInstance() {
		return INSTANCE;
	}

}
