/*
 * Save action of the slide show. After SaveImageTask writes the part, onFileSaved inserts the
 * image into the MediaStore images collection, using the file name as title and description. It
 * then deletes the written file and asks the media scanner to scan its path, with a ScanListener
 * as callback. When the task finishes, onFileReady adds a success toast after the base class's
 * error handling.
 */
package com.valnelin.sms.activity.core;

import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valnelin.sms.free.R;

import java.io.File;
import java.io.FileNotFoundException;

final class SaveToGalleryTask extends MultimediaMessageSlideShowActivity.SaveImageTask {
    final MultimediaMessageSlideShowActivity activity;

    SaveToGalleryTask(MultimediaMessageSlideShowActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object file) {
        onFileReady((File) file);
    }

    @Override
    protected final void onFileSaved(File file) throws FileNotFoundException {
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
        file.delete();
        MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null, new ScanListener(this));
    }

    @Override
    protected final void onFileReady(File result) {
        super.onFileReady(result);
        if (result != null) {
            Toast.makeText(activity, activity.getString(R.string.toast_image_saved, result.toString()), Toast.LENGTH_SHORT).show();
        }
    }
}
