/*
 * start hands Glide an android_asset file uri for the asset. Glide's callback wraps the bitmap,
 * stores it in the cache that started the task, then shows it only if the view's tag still
 * matches.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes an asset through Glide, off the main thread, and puts it into the image cache. The
 * image is shown only while the view's tag still names the asset, since a recycled view may be
 * waiting for another one by then.
 */
public class ThumbnailLoadTask
{
    private final ImageView imageView;
    private final String asset;

    public ThumbnailLoadTask(ImageView imageView, String asset)
    {
        this.imageView = imageView;
        this.asset = asset;
    }

    void start(final ImageCache cache)
    {
        // The application context ties the Glide request to the app rather than to an activity, so
        // the load outlives a page being torn down.
        final Context context = imageView.getContext().getApplicationContext();

        Glide.with(context).load("file:///android_asset/" + asset).asBitmap().into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
            {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // The cache is filled even when the view has moved on, so a later lookup of the
                // same asset hits.
                cache.put(asset, drawable);

                if (asset.equals(imageView.getTag()))
                {
                    imageView.setImageDrawable(drawable);
                    // With the tag cleared, a second load of the same asset no longer matches and
                    // leaves the view alone.
                    imageView.setTag(null);
                }
            }
        });
    }
}
