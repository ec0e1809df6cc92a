/*
 * Click handler for a FakeAdView that opens the market page for the view's packageName through
 * IntentUtils, using the view's own context; instances come only from create.
 */
package com.valnelin.ad;

import android.support.annotation.NonNull;
import android.view.View;

import com.valnelin.utils.IntentUtils;

final class FakeAdClickListener implements View.OnClickListener
{
    private final FakeAdView view;
    private FakeAdClickListener(@NonNull FakeAdView view) { this.view = view; }
    public static View.OnClickListener create(@NonNull FakeAdView view)
    { return new FakeAdClickListener(view); }
    
    @Override
    public final void onClick(final View v)
    {
        IntentUtils.startActivity(view.getContext(), IntentUtils.createMarketIntent(view.packageName));
    }
}
