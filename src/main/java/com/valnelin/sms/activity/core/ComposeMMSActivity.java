/*
 * Lets the user build a picture message page by page, where each page is an MMSComposingPart
 * holding a JPEG file in a private compose directory. The pages are shown in a ViewPager whose
 * adapter updateViews rebuilds after every change to the part list. Images come from share
 * intents, the picker, the camera or the cropper. SaveBitmapTask re-encodes each one off the main
 * thread into a newly named file, then an AttachedFileCallback receives it for the part chosen
 * when the job started. The part list and current part survive recreation as file paths. Sending
 * turns parts that have files into MMSPart objects, stores the message and starts the send
 * service.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelin.app.DialogBuilder;
import com.valnelin.crop.CropRequest;
import com.valnelin.sms.Features;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.service.SendMessageMMSService;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.sms.util.ReplySender;
import com.valnelin.thread.BackgroundJob;
import com.valnelin.utils.BitmapLoader;
import com.valnelin.utils.IntentUtils;

import common.utils.callback.ResultCallback;
import common.utils.format.SizeFormatter;
import lib.common.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ComposeMMSActivity extends BaseComposeActivity {

	/**
	 * File URI given to the camera as its output; it is read back when result code 12 arrives,
	 * because that result carries no data URI of its own.
	 */
	private Uri cameraUri;
	/**
	 * Every JPEG written by this screen lives here, and onDestroy deletes the whole directory.
	 */
	private File composeDir;
	/**
	 * Order matches the pager pages; delete is only enabled with more than one part, so the menu
	 * never removes the last one.
	 */
	ArrayList<MMSComposingPart> parts;
	/**
	 * Target of new attachments and of crop; it follows the selected page and is re-pointed after
	 * add and delete.
	 */
	MMSComposingPart currentPart;
	ViewPager pager;
	com.viewpagerindicator.CirclePageIndicator pageIndicator;
	PartsPagerAdapter adapter;
	TextView sizeView;

	@Override
	protected void onCreate(Bundle inst) {
		// Restored parts hold only their file paths, and thumbnails reload lazily from those
		// files.
		if(inst != null) {
			parts = inst.getParcelableArrayList("MMS_PARTS");
			int i = inst.getInt("MMS_CURRENT", 0);
			// The saved index picks the matching object in the restored list; for example, if the
			// third part was current, 2 was saved.
			currentPart = parts.get(i);
		}
		else {
			this.parts = new ArrayList<>();
			parts.add(currentPart = new MMSComposingPart());
		}
		composeDir = StorageUtils.ensureDirectory(new File(StorageUtils.getRootDirectory(), "mms_composer"));

		super.onCreate(inst);

		final Intent intent = getIntent();
		final String action = intent.getAction();
		final String type = intent.getType();
		boolean isImage = type != null && type.startsWith("image/");
		// A single shared image fills the current part, while several shared images each get their
		// own part.
		if (isImage && Intent.ACTION_SEND.equals(action)) {
			final Uri imgUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imgUri != null) {
				attachToPart(imgUri, currentPart);
			}
		}
		else if (isImage && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			final ArrayList<Uri> imgUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			attachImages(imgUris);
		}
		else if(inst == null){
			IntentUtils.pickImage(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("MMS_PARTS", parts);
		outState.putInt("MMS_CURRENT", currentPart == null ? 0 : parts.indexOf(currentPart));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected final void initViews(boolean showDropDown) {
		setContentView(R.layout.activity_compose_mms);
		pager = findViewById(R.id.viewPager);
		pageIndicator = findViewById(R.id.pageIndicator);

		// Page selection moves currentPart, and scrolling refreshes the menu so crop enabling
		// follows the page being shown.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				currentPart = parts.get(i);
			}

			@Override
			public void onPageScrolled(int i, float offset, int move) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		sizeView = findViewById(R.id.mmsSize);

		updateViews();

		super.initViews(false);
		setTitle(R.string.compose_mms_title);
	}

	@Override
	public void onBackPressed() {
		final DialogBuilder dialogBuilder = DialogBuilder.createQuestion(this);
		dialogBuilder.setMessage(R.string.ask_discard_compose)
				.setPositiveListener(dialog -> finish()).show();
	}

	// The time of the last name handed out; names are given before their files are written
	private long lastImageTime;

	// Picks a file name that is not yet used in the compose directory
	private File newImageFile() {
		File file;
		do {
			// Names come from the millisecond clock but are always at least one past the last
			// name, so two calls within millisecond 1000 give 1000.jpg then 1001.jpg; the loop
			// also skips names already on disk.
			file = new File(composeDir, (lastImageTime = Math.max(System.currentTimeMillis(), lastImageTime + 1)) + ".jpg");
		} while (file.exists());
		return file;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_compose_mms, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete needs a part left over, and crop needs the current part to have an image file to
		// read.
		menu.findItem(R.id.menu_delete).setEnabled(parts.size() > 1);
		menu.findItem(R.id.menu_crop).setEnabled(currentPart != null && currentPart.hasFile());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_attach) {
			IntentUtils.pickImage(this);
		}
		else if (id == R.id.menu_camera) {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight into a new file in the compose directory;
			// onActivityResult then re-encodes it into another file through attachToPart.
			cameraUri = Uri.fromFile(newImageFile());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			IntentUtils.startActivityForResult(this, intent, 12);
		}
		else if (id == R.id.menu_crop) {
			// Crop reads the current part's file and writes into a new file; its result comes back
			// under code 21 with that output as the data URI.
			final Uri picUri = Uri.fromFile(currentPart.file);
			final Uri cropUri = Uri.fromFile(newImageFile());
			final CropRequest cropRequest = new CropRequest(picUri).output(cropUri);
			cropRequest.intent.putExtra("max_x", 320);
			cropRequest.intent.putExtra("max_y", 480);
			cropRequest.requestCode = 21;
			cropRequest.start(this);
		}
		else if (id == R.id.menu_add) {
			addPart();
		}
		else if (id == R.id.menu_delete) {
			if(currentPart != null) {
				DialogBuilder.createQuestion(this).setMessage(R.string.ask_delete_part)
						.setPositiveListener(dialog -> {
							int i = parts.indexOf(currentPart);
							parts.remove(i);
							// Clamps when the last page was removed, e.g. deleting index 2 of 3
							// leaves size 2, so index 1 becomes current.
							if (i >= parts.size()) i = parts.size() - 1;
							currentPart = parts.get(i);
							updateViews();
						})
						.show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Picker and crop results carry the image URI in the data; either way the image goes
			// to the part that is current when the result arrives.
			if (requestCode == 11 || requestCode == 21) {
				final Uri imgUri = data.getData();
				if (imgUri != null) {
					attachToPart(imgUri, currentPart);
				}
			}
			else if (requestCode == 12) {
				attachToPart(cameraUri, currentPart);
			}
		}
	}

	private void attachToPart(Uri contentUri, MMSComposingPart part) {
		// The callback is bound to the part given here, so an image still lands on the right part
		// even if currentPart changes before the job finishes.
		final ResultCallback callback = new AttachedFileCallback(this, part);
		AsyncExecutorService.execute(this, new SaveBitmapTask(contentUri, newImageFile()) {
			@Override
			public void onResult(Object out) {
				super.onResult(out);
				// A failed decode or write yields null, and in that case the part is left
				// unchanged.
				if(out != null)
					callback.onResult((File)out);
			}
		});
	}

	/**
	 * n URIs fill the current part plus n-1 new parts, with no spare empty part added after the
	 * last; for 3 URIs, two parts are appended.
	 */
	private void attachImages(final ArrayList<Uri> imUris) {
		MMSComposingPart part = currentPart;
		for(int i=0; i<imUris.size(); i++) {
			attachToPart(imUris.get(i), part);

			if(i < imUris.size()-1){
				addPart();
				part = currentPart;
			}
		}
	}

	/**
	 * Appends an empty part, rebuilds the pager, then posts NewPartRunnable to the pager so it
	 * runs after the rebuilt views are laid out.
	 */
	private void addPart() {
		parts.add(currentPart = new MMSComposingPart());
		updateViews();
		// setViewPager selected the page shown before, which made its part current again.
		currentPart = parts.get(parts.size() - 1);
		pager.post(NewPartRunnable.create(this));
	}

	@Override
	protected void onDestroy() {
		// release recycles thumbnails and deletes part files; deleting the directory afterwards
		// also removes files no part kept, such as unused camera outputs.
		for(MMSComposingPart part : parts) {
			part.release();
		}
		if(composeDir != null)
			FileUtils.deleteRecursively(composeDir);
		super.onDestroy();
	}

	void updateViews() {
		// The adapter is replaced outright, and the old page index is clamped to the new last
		// page, e.g. index 2 becomes 1 when only 2 parts remain.
		int current = pager.getCurrentItem();
		pager.setAdapter(adapter = new PartsPagerAdapter());
		pageIndicator.setViewPager(pager, Math.min(current, adapter.getCount() - 1));
		int size = 0;
		for (MMSComposingPart part: parts) {
			// The total is in bytes on disk; parts without a file add 0.
			size += (part.file == null ? 0 : part.file.length());
		}
		sizeView.setText(SizeFormatter.format(size));
		supportInvalidateOptionsMenu();
	}

	class SaveBitmapTask extends BackgroundJob {
		private final Uri uri;
		private final File file;
		SaveBitmapTask(Uri uri, File file) {
			super(13);
			this.uri = uri;
			this.file = file;
		}
		@Override
		public Object doInBackground() {
			// Any failure in decoding, compressing or writing is logged and returns null instead
			// of the file; the stream is closed either way.
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
				new BitmapLoader()
						.fromUri(getContentResolver(), uri)
						.load().compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} catch (Exception e) {
				Log.e("AsyncServiceTask", e.getMessage(), e);
				return null;
			}
			return file;
		}
	}

	@Override
	public final void sendMessage(final ReplySender.Request sender) {
		final String[] addresses = getRecipientAddresses();
		if(addresses.length == 0) {
			Toast.makeText(this, R.string.info_insert_number, Toast.LENGTH_LONG).show();
			return;
		}

		// Only the first recipient is used for the picture message.
		final String address = addresses[0];
		MMS mms = null;
		try {
			final List<MMSPart> mmsParts = new ArrayList<>();
			for(MMSComposingPart part : parts) {
				// Parts without a file are skipped, so the message can have fewer images than
				// pages.
				if(!part.hasFile()) {
					continue;
				}
				final MMSPart mmsPart = new MMSPart();
				mmsPart.name = part.getDisplayName();
				// The thumbnail bitmap serves as both image and preview, and no raw data bytes are
				// set.
				final Bitmap full = part.getThumbnail();
				mmsPart.data = null;
				mmsPart.image = full;
				mmsPart.preview = full;
				mmsParts.add(mmsPart);
			}
			mms = DatabaseManager.createMms(this, address, sender.getText(),
							mmsParts.toArray(new MMSPart[mmsParts.size()]));
			SendMessageMMSService.send(this, mms);
		}
		catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if(addresses.length == 1 && mms != null) {
			startActivity(ConversationIntents.forThread(this, mms.threadId));
		}
		setResult(RESULT_OK);
		ComposeMMSActivity.this.finish();
		if(Features.transitionAnimations)
			overridePendingTransition(R.anim.appear, R.anim.disappear);
		sender.done();
	}

	/// Part

	static final class MMSComposingPart implements Parcelable {

		/**
		 * JPEG owned by this part; release deletes it.
		 */
		File file;
		/**
		 * Loaded on first use by getThumbnail and cached until release.
		 */
		Bitmap thumbnail;

		MMSComposingPart() {
		}

		/**
		 * An empty path string means the part had no file when it was written out.
		 */
		private MMSComposingPart(Parcel src) {
			final String path = src.readString();
			if(!TextUtils.isEmpty(path))
				this.file = new File(path);
		}

		final Bitmap getThumbnail() {
			if(!hasFile())
				return null;
			if(thumbnail == null) {
				thumbnail = new BitmapLoader().fromFile(file).load();
			}
			return thumbnail;
		}

		final boolean hasFile() {
			return file != null;
		}

		/**
		 * Recycles the cached bitmap before dropping it, then deletes the file, so the part must
		 * not be drawn afterwards.
		 */
		final void release() {
			if(hasFile()) {
				if(thumbnail != null)
					thumbnail.recycle();
				thumbnail = null;
				if(file != null && file.exists())
					file.delete();
			}
		}

		public final String getDisplayName() {
			// Empty parts show the fixed label "attach".
			return hasFile() ? file.getName() : "attach";
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			// Only the path is stored, and the bitmap is not; an empty string marks a missing
			// file, matching the isEmpty check on read.
			final String path = file != null ? file.getAbsolutePath() : "";
			dest.writeString(path);
		}

		public final static Creator<MMSComposingPart> CREATOR = new Creator<MMSComposingPart>() {
			@Override
			public MMSComposingPart createFromParcel(Parcel source) {
				return new MMSComposingPart(source);
			}

			@Override
			public MMSComposingPart[] newArray(int size) {
				return new MMSComposingPart[size];
			}
		};
	}

	/// Parts adapter

	private final class PartsPagerAdapter extends PagerAdapter {

		@Override
		public final int getCount() {
			return parts.size();
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new full-size ImageView whose bitmap is loaded through the part's
			// lazy thumbnail getter.
			final ImageView imageView = new ImageView(ComposeMMSActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			final MMSComposingPart part = parts.get(position);

			new BitmapLoader()
					.setSource(part::getThumbnail)
					.into(imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return object == view;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			final MMSComposingPart part = parts.get(position);
			return part.getDisplayName();
		}
	}
}
