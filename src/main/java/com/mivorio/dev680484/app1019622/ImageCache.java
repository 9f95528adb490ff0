/*
 * A lazily created singleton wraps an LruCache. Callers ask loadBitmap for an asset, and on a miss
 * a ThumbnailLoadTask loads it and calls put, after which later lookups hit.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one in-memory cache of decoded images, keyed by asset path and bounded to an eighth
 * of the heap.
 */
public final class ImageCache
{
    private static ImageCache instance = null;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache()
    {
        // The bound is in bytes because sizeOf below returns byte counts; with a 256 MiB heap
        // limit the cache holds up to 32 MiB of bitmaps before evicting the least recently used.
        drawables = new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 8))
        {
            @Override
            protected int sizeOf(String asset, BitmapDrawable drawable)
            {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            // The context argument is not used; the first caller creates the instance and every
            // later caller gets the same one.
            instance = new ImageCache();
        }

        return instance;
    }

    /**
     * Returns the cached drawable for the asset. On a miss the task is started, and it puts the
     * drawable here once it is loaded, so null is returned.
     */
    public BitmapDrawable loadBitmap(String asset, ThumbnailLoadTask task)
    {
        BitmapDrawable drawable = drawables.get(asset);

        if (drawable == null)
        {
            // Every miss starts the task, so two lookups of the same uncached asset start two
            // loads.
            task.start(this);
        }

        return drawable;
    }

    void put(String asset, BitmapDrawable drawable)
    {
        drawables.put(asset, drawable);
    }
}
