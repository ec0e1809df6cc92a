/*
 * A layout that hosts an ad. Each instance gets an AdMobController, and the first instance in a
 * process checks Google Play services. When inflation finishes, the controller inflates the ad
 * stub and loads an ad, and a successful load animates the view in. After a network error,
 * checkAdBlocker may test for ad blocking in the background, reveal the view with id adFake and
 * open a dialog that offers a market page.
 */
package com.valnelin.ad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valnelin.app.DialogActivity;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.IntentUtils;

public class SmartAdView extends RelativeLayout
{
    static final int growAnimation = R.anim.ad_grow_from_bottom;

    AdViewController controller;
    boolean stubInflated = false;
    /**
     * Shared by all instances, so the availability check and any notification happen once per
     * process, whatever the outcome.
     */
    private static boolean initialized = false;

    /**
     * Global switch read in onFinishInflate: views inflated while it is false never inflate their
     * stub or load an ad, and changing it later has no effect on views already inflated.
     */
    public static boolean enabled = true;

    public SmartAdView(Context context)
    {
        super(context);
        initialize(context);
    }

    public SmartAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public SmartAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(final Context context)
    {
        controller = new AdViewController.AdMobController(this);
        if (!initialized)
        {
            int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (availability != ConnectionResult.SUCCESS)
            {
                // A recoverable problem posts a system notification; any other problem only writes
                // a log line.
                if (GooglePlayServicesUtil.isUserRecoverableError(availability))
                {
                    GooglePlayServicesUtil.showErrorNotification(availability, context);
                }
                else
                {
                    Log.e("SmartAd", "This device is not supported.");
                }
            }
            initialized = true;
        }
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (!isInEditMode() && enabled)
        {
            // The stub can only be inflated once, and stubInflated also tells AdViewHelper that the
            // controller is usable.
            if (!stubInflated)
            {
                controller.inflateStub();
                stubInflated = true;
            }
            controller.load();
        }
    }

    final void show()
    {
        startAnimation(AnimationUtils.loadAnimation(getContext(), growAnimation));
        setVisibility(VISIBLE);
    }
    
    static AdRequest buildRequest()
    {
        // A plain request with no extra options; both the banner and InterstitialAdHelper use it.
        return new AdRequest.Builder().build();
    }
    
    private static String[] getTestDevices()
    {
        return new String[] {
        AdRequest.DEVICE_ID_EMULATOR,
        "3508F058D0CAE9414EE9604266B60174",
        "20A3BA6D8151ACF33492FF6A2D9821DE",
        "B3EEABB8EE11C2BE770B684D95219ECB",
        "BCFD48438A3B90988D621084F2097C71",
        };
    }
    
    // Adblock
    static void showAdBlockerDialog(final Context context)
    {
        long now = System.currentTimeMillis();
        // The dialog is limited to once per 20000 ms across all views. With the last dialog at
        // 100000, a call at 115000 is skipped because 120000 is not below 115000, and a call at
        // 125000 opens it. lastDialogTime starts at 0, so the first call opens the dialog.
        if (lastDialogTime + 20000 < now)
        {
            lastDialogTime = now;
            
            Intent dialogIntent = new Intent(context, DialogActivity.class);
            
            dialogIntent.putExtra("com.valnelin.app.DialogActivity.EXTRA_TITLE", context.getString(R.string.adblocker_title));
            dialogIntent.putExtra("com.valnelin.app.DialogActivity.EXTRA_MESSAGE", context.getString(R.string.adblocker_message));
            dialogIntent.putExtra("com.valnelin.app.DialogActivity.EXTRA_BUTTON_CANCEL", context.getString(R.string.adblocker_buy));
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code 0,
            // so the cancel button uses this new one.
            dialogIntent.putExtra("com.valnelin.app.DialogActivity.EXTRA_PENDING_INTENT_ON_CANCEL", PendingIntent.getActivity(context, 0, IntentUtils.createMarketIntent("com.valnelin.sms.debug"), PendingIntent.FLAG_CANCEL_CURRENT));
            
            context.startActivity(dialogIntent);
        }
    }
    private static long lastDialogTime = 0;
    static void checkAdBlocker(@Nullable final SmartAdView adView)
    {
        // Does nothing for a null view or when the adCheckAdBlocker resource is false.
        if ((adView != null) && (adView.getContext().getResources().getBoolean(R.bool.adCheckAdBlocker)))
        {
            final AsyncTask<Void, Void, Integer> blockCheckerTask = new AsyncTask<Void, Void, Integer>()
            {
                // Runs off the main thread and encodes the result as 1 when blocked and 0
                // otherwise.
                @Override
                protected Integer doInBackground(Void[] params) { return AppUtils.getInstance().isAdBlocked(adView.getContext()) ? 1 : 0; }
                // Runs on the main thread. The fake ad and the host are shown whatever the result,
                // and only a blocked result also opens the dialog.
                @Override
                protected void onPostExecute(Integer integer)
                {
                    View fakeAd = adView.findViewById(R.id.adFake);
                    fakeAd.setVisibility(View.VISIBLE);
                    adView.show();
                    if (integer == 1) showAdBlockerDialog(adView.getContext());
                }
            };
            blockCheckerTask.execute();
        }
    }
}
