/*
 * Share action of the slide show. After SaveImageTask writes the current part, onFileSaved stores
 * the file in activity.sharedFile and opens a chooser for ACTION_SEND. The file's URI goes in
 * EXTRA_STREAM, with a MIME type looked up from its extension, so "jpg" gives "image/jpeg". The
 * chooser uses request code 17, and that result deletes the file.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valnelin.sms.free.R;

import java.io.File;

final class ShareImageTask extends MultimediaMessageSlideShowActivity.SaveImageTask {
    final MultimediaMessageSlideShowActivity activity;

    ShareImageTask(MultimediaMessageSlideShowActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected final void onFileSaved(File file) {
        activity.sharedFile = file;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String extension = lib.common.io.FileUtils.getExtension(file.getName());
        shareIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.share_title)), 17);
    }
}
