/*
 * Builds a page from four arguments and an optional shared cache and fills in the title and
 * caption. The photo comes from ImageCache at once on a hit, or later through ThumbnailLoadTask on
 * a miss. setCaptionVisible updates the stored argument and, when the view exists, the panel
 * itself.
 */
package com.mivorio.dev680484.app1019622;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo with its title and caption. Its long-press menu is the
 * activity's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Set only by newInstance and never saved, so it is null after the system recreates the
     * fragment; onCreateView then falls back to the singleton.
     */
    private ImageCache imageCache = null;
    private View captionPanel = null;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache cache)
    {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ASSET_PATH, assetPath);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_CAPTION, caption);
        arguments.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        // attachToRoot is false because the container adds the returned view itself.
        View root = inflater.inflate(R.layout.photo_page, container, false);

        ((TextView)root.findViewById(R.id.title)).setText(arguments.getString(ARG_TITLE));
        ((TextView)root.findViewById(R.id.caption)).setText(arguments.getString(ARG_CAPTION));
        // Kept in a field so that setCaptionVisible can reach the panel after the view is built.
        captionPanel = root.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(arguments.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page that the system restores was not handed a cache, so it takes the app's one.
        if (imageCache == null)
        {
            imageCache = ImageCache.getInstance(getActivity());
        }

        String assetPath = arguments.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView)root.findViewById(R.id.photo);
        // The tag is set before the lookup so that a load finishing later can tell this view still
        // wants this asset.
        photo.setTag(assetPath);

        BitmapDrawable drawable = imageCache.loadBitmap(assetPath, new ThumbnailLoadTask(photo, assetPath));

        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // On a hit no load runs, so the tag is cleared here, just as ThumbnailLoadTask clears
            // it after showing an image.
            photo.setTag(null);
        }

        // Long presses on the photo go to the hosting activity's onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(photo);
        return root;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. The state is kept in
     * the arguments, so a view created later and a restored page take it.
     */
    public void setCaptionVisible(boolean visible, boolean animate)
    {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);

        // captionPanel is null until onCreateView has run, and until then only the argument
        // changes.
        if (captionPanel != null)
        {
            int visibility = visible ? View.VISIBLE : View.GONE;

            // The fade runs only when the visibility actually changes, so a page already in the
            // target state is set without animating.
            if (animate && captionPanel.getVisibility() != visibility)
            {
                AlphaAnimation fade = visible ? new AlphaAnimation(0.0F, 1.0F) : new AlphaAnimation(1.0F, 0.0F);
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captionPanel.startAnimation(fade);
            }

            captionPanel.setVisibility(visibility);
        }
    }
}
