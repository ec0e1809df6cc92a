package com.valnelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Loads pictures for image views on a worker thread, shows a placeholder meanwhile and caches the
 * results by identity. A view reused for another identity meanwhile does not get the old picture.
 */
public abstract class AsyncImageLoader
{
    private final LruCache<Object, Bitmap> cache = new LruCache<>(64);

    /** Puts the placeholder into a view. */
    protected abstract Consumer<ImageView> createPlaceholder(Context context);

    /** The picture of an identity, or null (worker thread). */
    protected abstract Bitmap loadBitmap(Context context, Object identity);

    public void load(ImageView imageView, Object identity) { loadAsync(imageView, identity, null, null); }

    public void clear() { cache.evictAll(); }

    /**
     * Shows the identity's picture: loadBitmap's, else the fallback's; onLoaded (may be null) gets
     * the picture on the main thread.
     */
    protected final void loadAsync(final ImageView imageView, final Object identity,
                                   final Supplier<Bitmap> fallback, final Consumer<Bitmap> onLoaded)
    {
        imageView.setTag(identity);
        final Bitmap cached = cache.get(identity);
        if (cached != null)
        {
            imageView.setImageBitmap(cached);
            if (onLoaded != null) onLoaded.accept(cached);
            return;
        }
        final Context context = imageView.getContext().getApplicationContext();
        createPlaceholder(imageView.getContext()).accept(imageView);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap loaded = loadBitmap(context, identity);
            if (loaded == null && fallback != null) loaded = fallback.get();
            final Bitmap bitmap = loaded;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap == null) return;
                cache.put(identity, bitmap);
                if (identity.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                if (onLoaded != null) onLoaded.accept(bitmap);
            });
        });
    }
}
