package com.valnelin.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.free.R;

/**
 * Builds the app's outgoing intents and starts them without crashing when nothing handles them.
 * Store links only open the store's page of a package.
 */
public final class IntentUtils
{
    /** Starts the intent; false (and a toast) when no activity handles it. */
    public static boolean startActivity(Context context, Intent intent)
    {
        try
        {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, R.string.no_intent_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode)
    {
        try
        {
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.no_intent_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** The store page of a package. */
    public static Intent createMarketIntent(String packageName)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /** The store page where the package's licence is bought; a null package is this app. */
    public static Intent createHandleLicenseIntent(String packageName)
    {
        return createMarketIntent(packageName == null ? SmartSMSApplication.getInstance().getPackageName() : packageName);
    }

    public static Intent createViewIntent(String url) { return new Intent(Intent.ACTION_VIEW, Uri.parse(url)); }

    public static Uri toTelUri(String address) { return Uri.fromParts("tel", address, null); }

    /** Opens the dialer with the number filled in. */
    public static Intent createCallIntent(String address) { return new Intent(Intent.ACTION_DIAL, toTelUri(address)); }

    public static void call(Context context, Uri telUri) { startActivity(context, new Intent(Intent.ACTION_DIAL, telUri)); }

    /** Asks for an image; the result arrives with request code 11. */
    public static void pickImage(Activity activity)
    {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(activity, intent, 11);
    }
}
