/*
 * Holds one MMS part as raw bytes, a decoded bitmap or text, and builds parts from raw bytes, from
 * a content uri in the Android MMS store, or from a text row queried by part id. Image bytes are
 * decoded only when getBitmap is first called, and the bitmap is cached in image. imageSource
 * gives callers that same lazy getter as a Supplier.
 */
package com.valnelin.sms.provider;

import android.app.AppGlobals;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

/**
 * One part of an MMS: an image (data, decoded lazily) or a text.
 */
public class MMSPart {
	public long id;
	public int sequence;
	public String name;
	public byte[] data;
	public Bitmap image;
	public Bitmap preview;
	public CharSequence text;
	/**
	 * Bound to this part, so each get() goes through getBitmap and reuses its cached bitmap.
	 */
	public final Supplier<Bitmap> imageSource = this::getBitmap;

	public final boolean isImage() {
		// True when raw bytes or a bitmap is present; a part built by createText has neither.
		return data != null || image != null;
	}

	public final String getName() {
		return name;
	}

	public final byte[] getData() {
		return data;
	}

	public final Bitmap getBitmap() {
		// Decodes only while image is still null; if decodeByteArray returns null for unreadable
		// bytes, the next call tries again.
		if (image == null && data != null) image = BitmapFactory.decodeByteArray(data, 0, data.length);
		return image;
	}

	public static MMSPart createImage(Context context, byte[] data) {
		MMSPart part = new MMSPart();
		part.data = data;
		return part;
	}

	public static MMSPart createText(String text) {
		MMSPart part = new MMSPart();
		part.text = text;
		return part;
	}

	/** Reads an image part from the Android MMS store's part uri. */
	public static MMSPart fromUri(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("Cannot open " + uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the stream in 8 KB chunks until read stops returning bytes, so data holds the
			// whole content.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			MMSPart part = new MMSPart();
			part.data = out.toByteArray();
			// The last path segment becomes the name; for a part uri ending in /part/42 that is
			// "42".
			part.name = uri.getLastPathSegment();
			return part;
		} finally {
			// Closed whether the copy succeeds or throws.
			in.close();
		}
	}

	/** A text part of the Android MMS store, read by its part id. */
	public static MMSPart fromData(long partId) {
		MMSPart part = new MMSPart();
		// Asks only for the text column; a null cursor or an empty result leaves text null, and
		// the part is still returned.
		Cursor c = AppGlobals.getInitialApplication().getContentResolver().query(
				ContentUris.withAppendedId(MessageStore.PART_URI, partId), new String[]{"text"}, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) part.text = c.getString(0);
			} finally {
				c.close();
			}
		}
		return part;
	}
}
