/*
 * Runs the app's launcher activity headless and reports what it shows. main runs this class
 * through JUnit so that the Robolectric runner builds the Android environment. The start test puts
 * a contact and three SMS in the system provider and resolves the launcher activity from the
 * manifest. It then launches that activity and lets the main looper run until it has stayed idle.
 * Last, it prints the visible texts and draws the window to a 480x800 PNG.
 */
package com.valnelin.start;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches the manifest's MAIN/LAUNCHER activity as Android would, under Robolectric, prints the
 * texts that its screen shows and writes a PNG of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Calling the test method directly would skip the Robolectric runner, so main goes through
     * JUnitCore and exits 0 on success and 1 on failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The phone as the app finds it: the system's providers, one contact, and the messages already in its store.
        SystemProviders.register();
        SystemProviders.addContact(context, "Ann Smith", "+1 555-0100");
        // The messages are dated relative to now: an hour ago, 50 minutes ago and 10 minutes ago
        // (3,600,000, 3,000,000 and 600,000 ms), so their order is fixed.
        long now = System.currentTimeMillis();
        // The last argument is the read flag: the two inbox messages are stored unread and the
        // sent reply as read.
        storeSms(context, "inbox", "+15550100", "Are we still on for lunch tomorrow?", now - 3_600_000L, 0);
        storeSms(context, "sent", "+15550100", "Yes, see you at noon.", now - 3_000_000L, 1);
        storeSms(context, "inbox", "+15550177", "Your parcel has been delivered.", now - 600_000L, 0);
        // This is the intent Android's launcher would use, resolved from the manifest's
        // MAIN/LAUNCHER entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        // The class name comes from the manifest, so it is loaded by reflection and checked to be
        // an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The app loads on its own threads (database, AsyncTask): run the main looper until it stays quiet.
        for (int quiet = 0, i = 0; quiet < 10 && i < 250; i++, Thread.sleep(20)) {
            // Idleness is read before idling, so any pass that finds queued work resets the count
            // to zero.
            quiet = ShadowLooper.shadowMainLooper().isIdle() ? quiet + 1 : 0;
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        // The decor view has never been attached to a screen, so it is measured and laid out at
        // exactly 480x800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The path is relative to the working directory; the target folder is created if it is
        // missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void storeSms(Context context, String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        context.getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text. A view that is
     * invisible or gone is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
