package com.valnelin.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

/**
 * Decodes a picture from a content uri, a file or a supplier. With resources set, a large picture
 * is decoded no larger than about the screen; CENTER_CROP also cuts it to the screen's shape.
 */
public final class BitmapLoader
{
    public enum ScaleType { CENTER_CROP }

    public ScaleType scaleType;
    private Resources resources;
    private Supplier<Bitmap> source;

    public BitmapLoader withResources(Resources resources)
    {
        this.resources = resources;
        return this;
    }

    public BitmapLoader setSource(Supplier<Bitmap> source)
    {
        this.source = source;
        return this;
    }

    public BitmapLoader fromUri(final ContentResolver resolver, final Uri uri)
    {
        return setSource(() -> {
            try
            {
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream input = resolver.openInputStream(uri)) { BitmapFactory.decodeStream(input, null, bounds); }
                try (InputStream input = resolver.openInputStream(uri)) { return BitmapFactory.decodeStream(input, null, sampled(bounds)); }
            }
            catch (IOException | SecurityException e)
            {
                Log.w("BitmapLoader", uri + ": " + e.getMessage());
                return null;
            }
        });
    }

    public BitmapLoader fromFile(final File file)
    {
        return setSource(() -> {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            return BitmapFactory.decodeFile(file.getPath(), sampled(bounds));
        });
    }

    /** Decodes now, in the calling thread; null when the picture cannot be read. */
    public Bitmap load()
    {
        final Bitmap bitmap = source.get();
        if (bitmap == null || scaleType != ScaleType.CENTER_CROP || resources == null) return bitmap;
        final DisplayMetrics screen = resources.getDisplayMetrics();
        final float scale = Math.min((float) bitmap.getWidth() / screen.widthPixels, (float) bitmap.getHeight() / screen.heightPixels);
        final int width = Math.max(1, Math.round(screen.widthPixels * scale)), height = Math.max(1, Math.round(screen.heightPixels * scale));
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    /** Decodes on a worker thread and shows the picture in the view. */
    public void into(final ImageView imageView)
    {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap bitmap = load();
            new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
        });
    }

    private BitmapFactory.Options sampled(BitmapFactory.Options bounds)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (resources != null)
        {
            final DisplayMetrics screen = resources.getDisplayMetrics();
            while (bounds.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                    && bounds.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) options.inSampleSize *= 2;
        }
        return options;
    }
}
