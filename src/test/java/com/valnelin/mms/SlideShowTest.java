/*
 * Checks MultimediaMessageSlideShowActivity on an MMS created directly with
 * DatabaseManager.createMms. The action bar title follows the ViewPager. The save menu item writes
 * the picture under a free name and records it with the media scanner and MediaStore. The share
 * menu item opens a chooser whose file lasts until the result comes back. Native graphics mode
 * lets the JPEG data be encoded and decoded with real bitmaps.
 */
package com.valnelin.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.valnelin.sms.activity.core.MultimediaMessageSlideShowActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 4 of issue 10: an MMS opens as a slideshow that pages through its picture and text; the picture is saved to
 * the gallery and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowTest {

	@Test
	public void slideshowPagesSavesAndSharesThePicture() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		MMSPart picture = new MMSPart();
		picture.name = "photo.jpg";
		picture.data = MmsHarness.jpeg(Color.CYAN);
		// One picture part and one text part give the two slides counted in the titles below.
		MMS mms = DatabaseManager.createMms(context, "5550123", "Look", new MMSPart[] {picture, MMSPart.createText("At the beach")});

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms/" + mms.id))
				.setClassName(context, MultimediaMessageSlideShowActivity.class.getName());
		MultimediaMessageSlideShowActivity activity = Robolectric.buildActivity(MultimediaMessageSlideShowActivity.class, view).setup().get();
		ViewPager pages = activity.findViewById(R.id.viewPager);
		// The adapter is awaited before paging, since the titles are read from the pages it
		// supplies.
		MmsHarness.waitFor(() -> pages.getAdapter() != null);
		assertEquals("Slide 1/2", activity.getSupportActionBar().getTitle().toString());
		pages.setCurrentItem(1);
		// Titles count from 1 while ViewPager items count from 0, so item 1 is slide 2 of 2.
		assertEquals("Slide 2/2", activity.getSupportActionBar().getTitle().toString());
		// Back on the picture slide before the save and share menu items are used.
		pages.setCurrentItem(0);

		// a file of the same name is already there, and stays
		File mine = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		mine.getParentFile().mkdirs();
		Files.write(mine.toPath(), "mine".getBytes());
		ShadowActivity screen = shadowOf(activity);
		screen.clickMenuItem(R.id.menu_save);
		// The toast marks the end of the save, so the checks wait for it.
		MmsHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		// photo.jpg is taken by the file written above, so the save picks photo-1.jpg.
		assertEquals("photo-1.jpg", saved.getName());
		assertEquals("mine", new String(Files.readAllBytes(mine.toPath())));
		assertEquals(activity.getString(R.string.toast_image_saved, saved.toString()), ShadowToast.getTextOfLatestToast());
		// No file exists at the scanned path, and the first insert the content resolver recorded
		// went to MediaStore's external images.
		assertFalse(saved.exists());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(context.getContentResolver()).getInsertStatements().get(0).getUri());

		screen.clickMenuItem(R.id.menu_share);
		MmsHarness.waitFor(() -> screen.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
		// The chooser is started for a result with request code 17.
		assertEquals(17, chooser.requestCode);
		Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared file exists while the chooser is open and is gone once the result arrives.
		assertTrue(shared.exists());
		screen.receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertFalse(shared.exists());
	}
}
