package com.valnelin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.valnelin.utils.IntentUtils;

/**
 * A request to the system's image cropper; the cropped picture comes back under requestCode.
 */
public final class CropRequest
{
    public final Intent intent = new Intent("com.android.camera.action.CROP");
    public int requestCode;

    public CropRequest(Uri source)
    {
        intent.setDataAndType(source, "image/*").putExtra("crop", "true")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public CropRequest output(Uri output)
    {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public void start(Activity activity) { IntentUtils.startActivityForResult(activity, intent, requestCode); }
}
