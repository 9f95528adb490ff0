/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open, share or set a
 * photo as wallpaper. onCreate sizes square columns from the display and fills a RecyclerView
 * through PhotoAdapter. A tap goes through onPhotoClicked to a content activity; a long press
 * builds a context menu whose item id carries the adapter position and whose group id picks the
 * action. For wallpaper, onContextItemSelected stores the position in pendingPosition while
 * storage permission is requested, and onRequestPermissionsResult resumes with it.
 * wallpaperPending is raised before a direct wallpaper write and cleared by
 * WallpaperChangeReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev680484.app1019622;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery212793 extends MivorioActivity implements PhotoClickListener
{

    /**
     * Static, so it is fixed once when the class loads and is also read by the nested
     * ThumbnailHolder, which has no activity reference.
     */
    private static boolean wallpaperEnabled = !AppEdition.isLite();
    /**
     * Together with wallpaperEnabled, this decides whether thumbnails get a context menu at all
     * and which entries it holds.
     */
    private static boolean shareEnabled = true;

	private static AdHelper appHelper = new AdHelper();

	/**
	 * -1 means not loaded yet; onCreate then reads the value from AppPreferences.
	 */
	int categoryIndex = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int savedIndex = -1;
    /**
     * Raised just before a direct WallpaperManager write and lowered on IOException or by the
     * receiver, so the success toast appears only for a change this activity started. The chooser
     * path never raises it.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so onDestroy unregisters the exact instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set in onCreate and handed to PhotoAdapter as the square thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 gives a grid with spacing decoration; 0 or any other value falls back to a vertical list.
     */
    private int layoutType = 1;

	@Override
	protected final boolean isPhotoViewer()
	{
		return false;
	}

	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getScreenName()
	{
		return "Photo Index";
	}

	@Override
	protected final String getTitleText()
	{
		return getString(R.string.Gallery212793_activity_title);
	}

	@Override
	protected final boolean isAdEnabled()
	{
		// The result depends on the shared helper, queried with this activity and the key "none".
		return appHelper.isEnabled(this, "none");
	}	

    @Override
    protected final void setupLayout()
    {
		setContentView(R.layout.photo_index_main);
    }


    /**
     * Copies the asset into a subfolder of the public Pictures directory under a name no existing
     * file uses, and asks the media scanner to index it. The returned file URI is null only when
     * no asset path was found. A copy that fails is deleted and a failure toast is shown, so the
     * URI then names a file that does not exist.
     */
    private Uri saveImageToGallery(int index, boolean isWallpaper)
    {
        Uri savedUri = null;
        String assetPath = getAssetPath(index);

        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null)
            {
                // The extension keeps its dot: for "photo.png" the name is "photo.png" and the
                // extension ".png".
                String fileName = assetUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // Every wallpaper copy uses the base name "wallpaper" with the asset's extension,
                // so repeated saves give wallpaper.png, wallpaper1.png, wallpaper2.png and so on.
                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileExtension = ".jpg";
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileExtension = ".jpg";
                        fileName = "image";
                    }
                }

                File photoFolder;

                // getExternalStoragePublicDirectory exists from API 8; older builds assemble the
                // same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    photoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sports Bike Wallpaper HD");
                }
                else
                {
                    photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sports Bike Wallpaper HD");
                }

                // If the folder still cannot be created, opening the target in copyAsset throws
                // and the catch below deletes the file and shows the toast.
                if (!photoFolder.exists())
                    photoFolder.mkdirs();

                String fileUri = photoFolder.getAbsolutePath();
                if (fileUri != null)
                {
                    fileUri = buildUniqueFileName(fileUri, fileName, fileExtension);
                }

                File path = null;

                if (fileUri != null)
                {
                    savedUri = Uri.parse(fileUri);

                    if (savedUri != null)
                    {
                        path = new File(savedUri.getPath());
                    }
                }

                if (path != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed one throws FileNotFoundException, which is an IOException and
                        // ends in the catch.
                        copyAsset(getResources().getAssets().openFd(assetPath), path);
                        // The scan broadcast is asynchronous, so the media database may not list
                        // the file yet when getMediaUri runs.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
                        sendBroadcast(mediaScannerIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failed copy is removed and reported, so no broken file is offered or
                        // registered.
                        path.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return savedUri;
    }

    /**
     * Turns a file path into a MediaStore content URI. It first looks up a row whose DATA column
     * equals the path and builds the URI from its id, e.g. id 42 gives EXTERNAL_CONTENT_URI with
     * "/42" appended. With no row and an existing file, it inserts a row holding only the path and
     * returns the new URI. It returns null when neither applies, and the finally block closes the
     * cursor on every return.
     */
    private static Uri getMediaUri(Context context, File path)
    {
        String photoPath = path.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { photoPath }, null);

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                // _ID is the only projected column, so this index is 0.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri returnUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                return returnUri;
            }
            else if (path.exists())
            {
                // Covers the case where the scan requested by saveImageToGallery has not finished
                // yet.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, photoPath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            return null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    private static String buildUniqueFileName(String basePath, String fileName, String fileExtension)
    {   	
        String returnFilename = fileName + fileExtension;
        File photoFile = new File(basePath, returnFilename);

        int i = 0;

        while (photoFile.exists())
        {
            i++;
            returnFilename = fileName + i + fileExtension;
            photoFile = new File(basePath, returnFilename);
        }

        return "file://" + basePath + File.separator + returnFilename;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks. Errors are printed and rethrown, so
     * the caller's catch decides cleanup. Closing the BufferedOutputStream flushes its last
     * buffered bytes, so the file is complete only after the finally block has run.
     */
    private static void copyAsset(AssetFileDescriptor fd, File target) throws IOException
    {
        byte[] buffer = new byte[8192];
        int numBytes;
        InputStream is = null;     
        OutputStream os = null;

        try
        {
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(target));

            // read returns -1 at end of stream; a short read writes only numBytes, never the whole
            // buffer.
            while ((numBytes = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, numBytes);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();

                if (os != null)
                    os.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path, e.g. entry "a.jpg" gives
     * "Gallery212793/gallery_0/a.jpg", and returns "" for an empty entry. Grid positions come from
     * Gallery212793_photo_index_files, so that array and Gallery212793_photo_files must keep the
     * same order and length. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int index)
    {
        String asset = "";
        String[] photoArray = getResources().getStringArray(R.array.Gallery212793_photo_files);

        if (photoArray[index] != "")
        {
            asset = "Gallery212793/gallery_0" + "/" + photoArray[index];
        }

        return asset;
    }
	 
    /**
     * Below API 9, and unless WallpaperHelper forces the chooser, the asset is streamed straight
     * into WallpaperManager; otherwise the "Set as" chooser path is taken. When wallpaper is
     * disabled, nothing happens.
     */
    private void setWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced())
            {
                String asset = getAssetPath(index);

                if (asset != "")
                {
                    try
                    {
                        // Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream bis = getResources().getAssets().open(asset);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try
                        {
                            wpm.setStream(bis);
                        }
                        finally
                        {
                            bis.close();
                        }

                        getString(R.string.Gallery212793_activity_title);
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                openSetAsChooser(index);
            }
        }
    }
    
	/**
	 * Copies the asset into public Pictures storage, resolves a MediaStore content URI for the
	 * copy and offers it through an ACTION_ATTACH_DATA chooser so another app can use it as
	 * wallpaper or otherwise. If no activity can take the chooser, WallpaperHelper's fallback runs
	 * when one exists; otherwise the asset is written straight to WallpaperManager.
	 */
	private void openSetAsChooser(int index)
	{
        if (wallpaperEnabled)
        {
            String asset = getAssetPath(index);

            if (asset != "")
            {
                // A failed copy leaves no file, so getMediaUri finds no row, sees no file, returns
                // null, and no chooser opens; the failure toast has already been shown.
                Uri photoFileUri = saveImageToGallery(index, wallpaperEnabled);
                File photoFile = new File(photoFileUri.getPath());

                Uri photoUri = getMediaUri(this, photoFile);

                if (photoUri != null)
                {
                    Intent att = new Intent(Intent.ACTION_ATTACH_DATA);
                    att.setDataAndType(photoUri, "image/*");
                    att.putExtra("mimeType", "image/*");
                    // The grants let the receiving app read the content URI without holding
                    // storage permission itself.
                    att.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(att, getString(R.string.set_as_chooser_title));
                    // Needed when starting from a context outside an activity task; here it also
                    // starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getString(R.string.Gallery212793_activity_title);

                    try
                    {
                        startActivity(chooser);
                    }
                    catch (android.content.ActivityNotFoundException anfe)
                    {
                        if (WallpaperHelper.hasFallbackHandler())
                        {
                            WallpaperHelper.handleFallback(this);
                        }
                        else
                        {
                            try
                            {
                                if (asset != "")
                                {
                                    // set as wallpaper
                                    wallpaperPending = true;
                                    // Same direct write as in setWallpaper; the flag is raised
                                    // first so the receiver reports success.
                                    InputStream wal = getResources().getAssets().open(asset);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try
                                    {
                                        wm.setStream(wal);
                                    }
                                    finally
                                    {
                                        wal.close();
                                    }

                                    getString(R.string.Gallery212793_activity_title);
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // Probably failed to load assets
                            }
                            catch (IOException e)
                            {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resolves the content activity by class name at run time and passes the tapped position as
     * "index_position". CLEAR_TOP reuses an existing instance in the back stack. If the class
     * cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClicked(int position)
    {
		try
		{
			String className = "com.mivorio.dev680484.app1019622.Gallery212793_Content";
			Class<?> clazz = Class.forName(className);

			Intent intent = new Intent(this, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);

            ActivityLauncher.launch(this, intent);
		}
		catch (ClassNotFoundException e)
		{

		}
    }    
    
	/**
	 * Static nested adapter, so it holds no hidden activity reference; it reaches the activity
	 * only through the click listener and reads the static enable flags. One item is shown for
	 * each entry of Gallery212793_photo_index_files.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		private PhotoClickListener clickListener;
		private int thumbnailSize;

		int filesArrayId = R.array.Gallery212793_photo_index_files;
		String[] photoFiles;
		Resources resources;

		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
		{
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(filesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Safe cast only because onCreateViewHolder always creates ThumbnailHolder.
			final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
			{
				// Uses the same folder prefix as getAssetPath, but with a file name from the
				// index-files array.
				String imageAsset = "Gallery212793/gallery_0" + "/" + photoFiles[position];
				ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, imageAsset);

				// The view is tagged with its asset before the cache lookup, and the tag is
				// cleared only when a cached drawable comes back at once; a tag left on the view
				// means the image was not served from the cache in this call.
				thumbnailHolder.thumbnail.setTag(imageAsset);

				BitmapDrawable drawable = imageCache.loadBitmap(imageAsset, task);

				if (drawable != null)
				{
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
		{
			// attachToRoot is false because RecyclerView adds the item view itself; passing the
			// parent still gives the root correct layout params.
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(root, thumbnailSize, clickListener);
		}

		/**
		 * Sizes the thumbnail as a size-by-size square, forwards taps to the listener and builds
		 * the long-press menu. The menu listener is registered only when wallpaper or sharing is
		 * enabled, so otherwise a long press shows nothing.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			private PhotoClickListener listener;

			public ThumbnailHolder(View itemView, int size, PhotoClickListener clickListener)
			{
				super(itemView);

				this.listener = clickListener;
				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// LinearLayout.LayoutParams assumes the thumbnail's parent in index_grid_entry
					// is a LinearLayout.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View view)
			{
				if (listener != null)
				{
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item's
					// layout is pending, and that value is passed on unchecked.
					int pos = getAdapterPosition();
					listener.onPhotoClicked(pos);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position goes into the item id and the action into the group id (1 for
				// wallpaper, 3 for share); onContextItemSelected decodes both.
				int index = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled)
				{
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled)
				{
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

    PhotoAdapter adapter;
    /**
     * Holds the code that the rationale dialog uses when it asks again; it is set to 2 so the
     * answer lands in the matching case of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Keeps the chosen item across the asynchronous permission request so the wallpaper can be set
     * once the grant arrives.
     */
    private int pendingPosition;

    @Override
    public final void setupAds()
    {
        super.setupAds();
        AdBannerHelper.loadBanner(Gallery212793.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem)
    {
        boolean result = false;
        // The item id is the adapter position stored by onCreateContextMenu; -1 (NO_POSITION) is
        // skipped and passed to super.
        int index = aItem.getItemId();

        if (index != -1)
        {
            switch (aItem.getGroupId())
            {
                case 1:
                    result = true;

                    if (wallpaperEnabled)
                    {
                        permissionRequestCode = 2;
                        pendingPosition = index;

                        // Writing the copy to public storage needs WRITE_EXTERNAL_STORAGE. With it
                        // already granted the wallpaper is set at once; otherwise the request is
                        // sent directly or after a rationale dialog, and the answer returns
                        // through onRequestPermissionsResult.
                        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                ActivityCompat.requestPermissions(Gallery212793.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            else
                            {
                                String message = getString(R.string.file_save_permission_request);

                                // One listener serves both buttons; only the positive one requests
                                // permission, and cancel just closes the dialog with
                                // pendingPosition left as it is.
                                DialogInterface.OnClickListener saveButtonListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery212793.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery212793.this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, saveButtonListener).setNegativeButton(android.R.string.cancel, saveButtonListener).create().show();
                            }
                        }
                        else
                        {
                            setWallpaper(pendingPosition);
                        }
                    }
                    break;

                // Group 2 is consumed without any action; onCreateContextMenu never adds items to
                // it.
                case 2:
                    result = true;
                    break;

                case 3:
                    result = true;

                    if (shareEnabled)
                    {
                        Intent share = null;

                        if (shareEnabled)
                        {
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            Uri contentImage = null;
                            String asset = getAssetPath(index);

                            if (asset != "")
                            {
                                // The receiver reads the image through a content URI formed from
                                // the provider authority and the asset path, so no file is copied
                                // for sharing. The type is always image/jpeg, whatever the asset's
                                // extension.
                                contentImage = Uri.parse("content://com.mivorio.dev680484.app1019622.provider.FileAssetProvider/" + asset);
                                share.putExtra(Intent.EXTRA_STREAM, contentImage);
                                share = Intent.createChooser(share, getString(R.string.share_using));
                            }
                            else
                            {
                                share = null;
                            }
                        }

                        if (share != null)
                        {
                            startActivity(share);
                        }
                    }
                    break;
            }
        }

        if (!result)
        {
            result = super.onContextItemSelected(aItem);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        // The receiver is registered right after super and stays registered until onDestroy, so
        // wallpaper changes during the whole lifetime of the activity are seen.
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

		if (categoryIndex == -1)
			categoryIndex = AppPreferences.getCategoryIndex(this);

		initializeActivity();

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Display has three columns by default
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Example: a 1080x1920 display gives width min(360, 640) = 360 and 1080 / 360 = 3
            // columns. A 1920x1080 display gives width 360 and 1920 / 360 = 5, which the next
            // check raises to 6 because 5.33 columns fit.
            columnCount = display.getWidth() / columnWidth;

            if (columnCount < (double) display.getWidth() / (double) columnWidth)
                columnCount++;

            // Recomputed so the columns share the full width. Continuing the example, 1920 / 6 =
            // 320 pixels per column.
            columnWidth = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes do not resize the list itself, so it can
            // skip re-measuring it.
            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // columnWidth becomes the thumbnail size, so each thumbnail is a square as wide as its
            // column.
            adapter = new PhotoAdapter(this, columnWidth, this);

            // Add separation lining when in grid mode
            if (layoutType == 1)
            {
                GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(spacingDecoration);
            }

            recyclerView.setAdapter(adapter);
        }
        
        AdBannerHelper.loadBanner(Gallery212793.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setWallpaper(pendingPosition);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending.
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change, and the flag limits the toast to
     * changes this activity started.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}
}
