/*
 * Shared stateless listener that starts a market intent for a fixed package from the dialog's host
 * activity, which also works for dialogs built without a fragment manager.
 */
package com.valnelin.app;

import com.valnelin.utils.IntentUtils;

/**
 * Opens the market page of the Pro version.
 */
final class LicensePositiveListener implements ActivityFragment.DialogListener {

    private static final LicensePositiveListener INSTANCE = new LicensePositiveListener();

    static ActivityFragment.DialogListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        IntentUtils.startActivity(dialog.getHostActivity(), IntentUtils.createMarketIntent("com.valnelin.sms.debug"));
    }
}
