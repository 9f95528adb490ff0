/*
 * Shows the gallery's photos in a swipeable pager with one viewer fragment per entry of a
 * string-array resource of asset file names, and offers caption toggling, sharing and
 * set-as-wallpaper from the options and context menus. The wallpaper flow runs
 * requestStoragePermission, then setWallpaperFromAssets, which either streams the asset into
 * WallpaperManager or calls setAsWallpaper to export a public copy, find its media-store uri and
 * open a set-as chooser. The wallpaperPending flag is shared between the direct wallpaper writes
 * and the receiver registered in onCreate, which shows a success toast on the next
 * wallpaper-changed broadcast. Caption visibility is one activity-wide flag that is pushed into
 * fragments through the adapter's weak-reference cache and kept across recreation under the key
 * CaptionState.
 */
package com.mivorio.dev680484.app1019622;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery212793_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so every instance of this activity shares one helper; isAdEnabled asks it with the key
   * "none".
   */
  private static AdHelper helper = new AdHelper();
  /**
   * Created in onCreate; applyCaptionState, the menus and the permission callback all use it and
   * assume onCreate has run.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int currentIndex = -1;
  /**
   * While true, onCreate opens the pager at the "index_position" intent extra.
   */
  private boolean handleIndexExtra = true;
  /**
   * Wallpaper menu entries and actions stay off whenever AppEdition.isLite() is true.
   */
  private boolean wallpaperEnabled = !AppEdition.isLite();
  /**
   * Gates the share menu entries and makes createShareIntent and createShareChooser return null
   * when false.
   */
  private boolean shareEnabled = true;
  /**
   * Decides whether the captions menu item is kept and gives the caption default when there is no
   * saved state.
   */
  private boolean captionsEnabled = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set just before a direct WallpaperManager write and cleared on failure or by the receiver, so
   * the success toast follows only this activity's own direct writes.
   */
  private boolean wallpaperPending = false;
  private boolean captionsVisible;
  /**
   * Set to 2 by requestStoragePermission and read by its rationale dialog callback.
   */
  private int permissionRequestCode;
  /**
   * Stays null until onCreate, so fragments built by getItem before then would receive null.
   */
  private ImageCache imageCache;

  public Gallery212793_Content() {
    // Only a default; onCreate overwrites it from saved state or captionsEnabled.
    this.captionsVisible = this.captionsEnabled;
    this.imageCache = null;
  }

  // Copies the photo asset into the public pictures folder and returns the uri of the copy.
  private Uri exportPhoto(int position, boolean asWallpaper) {
    String assetPath = this.getPhotoPath(position);
    File target = null;
    Uri uri;
    if(assetPath != "") {
      if((uri = Uri.parse(assetPath)) != null) {
        String name;
        // The extension runs from the last dot of the asset's file name, so "bike3.png" gives
        // ".png".
        String assetExtension = (name = uri.getLastPathSegment()).substring(name.lastIndexOf("."));
        String extension;
        // In wallpaper mode the base name is always "wallpaper" plus the asset's extension, so
        // repeated exports become wallpaper.png, wallpaper1.png and so on; otherwise the last path
        // segment is kept as the base name.
        if(asWallpaper) {
          if(name != null && !"".equals(name)) {
            extension = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          } else {
            name = "wallpaper";
            extension = ".jpg";
          }
        } else if(name != null && !"".equals(name)) {
          extension = assetExtension;
        } else {
          name = "image";
          extension = ".jpg";
        }

        File directory;
        // API 8 and up ask the framework for the public Pictures folder; older builds build the
        // same path from the external storage root, so both land in the same subfolder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sports Bike Wallpaper HD");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Sports Bike Wallpaper HD");
        }

        // The subfolder is created on the first export.
        if(!directory.exists()) {
          directory.mkdirs();
        }

        String path;
        if((path = directory.getAbsolutePath()) != null) {
          path = uniqueFileName(path, name, extension);
        }

        if(path != null) {
          uri = Uri.parse(path);
          if(uri != null) {
            target = new File(uri.getPath());
          }
        } else {
          uri = null;
        }

        if(target != null) {
          try {
            copyStream(this.getResources().getAssets().openFd(assetPath), target);
            // The scan broadcast asks the system to index the new file so it shows up in the media
            // store and galleries.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          } catch (IOException e) {
            e.printStackTrace();
            // A failed copy is removed and reported, so no broken file is offered or registered.
            target.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }

        return uri;
      }

      uri = null;
    } else {
      uri = null;
    }

    return uri;
  }

  // Looks the file up in the media store and registers it there when it is not yet known.
  private static Uri getMediaUri(Context context, File file) {
    String path = file.getAbsolutePath();
    String[] projection = new String[]{MediaStore.Images.Media._ID};
    Cursor cursor = null;
    try {
      // The DATA column is matched against the absolute path, and the first row's id gives a
      // content uri ending in /<id>; an unknown but existing file is inserted with only its path,
      // and the insert's uri is returned. The cursor is closed in finally on every path.
      if((cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null)) != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else if(file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    } finally {
      if(cursor != null) {
        cursor.close();
      }
    }
  }

  private static String uniqueFileName(String directory, String name, String extension) {
    String fileName = name + extension;
    File file = new File(directory, fileName);

    for(int count = 0; file.exists(); file = new File(directory, fileName)) {
      ++count;
      fileName = name + count + extension;
    }

    return "file://" + directory + File.separator + fileName;
  }

  /**
   * Positions outside 0..getCount()-1 are ignored; instantiateItem returns the live fragment for
   * the position or builds one through getItem, and refreshes the adapter's weak cache as a side
   * effect.
   */
  private void applyCaptionState(int position, boolean visible, boolean animate) {
    if(position >= 0 && position < this.pagerAdapter.getCount()) {
      PhotoViewerFragment fragment;
      if((fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position)) != null) {
        fragment.setCaptionVisible(visible, animate);
      }
    }

  }

  /**
   * Copies in 8 KB chunks; a failure is printed and rethrown so exportPhoto can delete the partial
   * file, and both streams are closed in finally.
   */
  private static void copyStream(AssetFileDescriptor descriptor, File file) throws IOException {
    InputStream input = null;
    OutputStream output = null;

    try {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      int read;
      while((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if(input != null) {
          input.close();
        }

        if(output != null) {
          output.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * The same listener handles OK and Cancel, so it must check which button was pressed.
   */
  private void showDialog(String message, DialogInterface.OnClickListener listener) {
    (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
  }

  // Copies the photo into the app's files folder and shares it through the file provider.
  private Intent createShareIntent(int position) {
    if(this.shareEnabled) {
      Intent intent;
      (intent = new Intent(Intent.ACTION_SEND)).setType("image/*");
      String assetPath;
      if((assetPath = this.getPhotoPath(position)) != "") {
        // Each share writes a new copy into the app's files folder, named by the current time in
        // milliseconds plus the asset's extension, for example 1234567.png.
        String extension = assetPath.substring(assetPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File file = new File(this.getFilesDir(), fileName);

        try (InputStream input = this.getAssets().open(assetPath); FileOutputStream output = new FileOutputStream(file)) {
          byte[] buffer = new byte[1024];

          int read;
          while((read = input.read(buffer, 0, 1024)) > 0) {
            output.write(buffer, 0, read);
          }

          // The authority is the package name plus ".provider"; the content uri it returns is what
          // the receiving app reads.
          Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
          // The read grant lets the receiving app read the shared content uri.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
          return null;
        }
      } else {
        intent = null;
      }

      return intent;
    } else {
      return null;
    }
  }

  /**
   * Wraps the share intent in a chooser titled by share_using; it gives null when sharing is off
   * or no intent could be built.
   */
  private Intent createShareChooser(int position) {
    if(this.shareEnabled) {
      Intent intent;
      return (intent = this.createShareIntent(position)) != null?Intent.createChooser(intent, this.getString(R.string.share_using)):null;
    } else {
      return null;
    }
  }

  private String getPhotoPath(int position) {
    String[] files = this.getResources().getStringArray(R.array.Gallery212793_photo_files);
    return position >= 0 && position < files.length && files[position] != ""?"Gallery212793" + File.separator + "gallery_0" + File.separator + files[position]:"";
  }

  private void setWallpaperFromAssets(int position) {
    if(this.wallpaperEnabled) {
      // On API 9 and up, or when the helper forces the chooser, the "set as" chooser is used.
      // Otherwise the asset is streamed straight into WallpaperManager.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced()) {
        this.setAsWallpaper(position);
      } else {
        String assetPath;
        if((assetPath = this.getPhotoPath(position)) != "") {
          try {
            // The flag is raised before setStream so the receiver can tie the resulting broadcast
            // to this write; the IOException path lowers it again.
            this.wallpaperPending = true;
            InputStream input = this.getResources().getAssets().open(assetPath);
            try {
              WallpaperManager.getInstance(this).setStream(input);
            } finally {
              input.close();
            }
            this.getString(R.string.Gallery212793_activity_title);
          } catch (IOException e) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
      }
    }

  }

  /**
   * Exports a copy to the public Pictures folder, resolves its media-store uri and offers an
   * ATTACH_DATA chooser. When no media-store uri is found, no chooser is shown.
   */
  private void setAsWallpaper(int position) {
    if(this.wallpaperEnabled) {
      String assetPath;
      if((assetPath = this.getPhotoPath(position)) != "") {
        // wallpaperEnabled is true inside this branch, so the exported copy always takes the
        // "wallpaper" base name.
        Uri fileUri = this.exportPhoto(position, this.wallpaperEnabled);
        File file = new File(fileUri.getPath());
        Uri mediaUri;
        if((mediaUri = getMediaUri(this, file)) != null) {
          Intent intent;
          (intent = new Intent(Intent.ACTION_ATTACH_DATA)).setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Read and write grants go to whichever app handles the media-store uri.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          intent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));

          try {
            // NEW_TASK lets the chosen app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getString(R.string.Gallery212793_activity_title);
            this.startActivity(intent);
            return;
          } catch (ActivityNotFoundException e) {
            // With no chooser target, a registered fallback handler takes precedence over writing
            // the wallpaper directly.
            if(WallpaperHelper.hasFallbackHandler()) {
              WallpaperHelper.handleFallback(this);
              return;
            }

            // No app can handle the chooser, so the wallpaper is set directly.
            try {
              // This repeats the direct write from setWallpaperFromAssets, including raising
              // wallpaperPending so the receiver shows the success toast.
              if(assetPath != "") {
                try {
                  this.wallpaperPending = true;
                  InputStream input = this.getResources().getAssets().open(assetPath);
                  try {
                    WallpaperManager.getInstance(this).setStream(input);
                  } finally {
                    input.close();
                  }
                  this.getString(R.string.Gallery212793_activity_title);
                  return;
                } catch (IOException ioException) {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
                }
              }
            } catch (NullPointerException npe) {
            }
          }
        }
      }
    }

  }

  /**
   * Request code 2 must match the code checked in onRequestPermissionsResult. If the permission is
   * already granted, the wallpaper flow for the current page starts at once.
   */
  private void requestStoragePermission() {
    this.permissionRequestCode = 2;
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // The rationale dialog appears only when the system asks for one; otherwise the request is
      // made directly with the same code 2.
      if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        this.showDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Only the positive button triggers the request.
            if(which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery212793_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery212793_Content.this.permissionRequestCode);
            }

          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      int position = this.pager.getCurrentItem();
      this.setWallpaperFromAssets(position);
    }

  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels) {
    // During a drag both the page on the left and the one sliding in get the current caption state
    // without animation, so a page revealed mid-swipe already matches.
    this.applyCaptionState(position, this.captionsVisible, false);
    this.applyCaptionState(position + 1, this.captionsVisible, false);
  }

  @Override
  protected final boolean isPhotoViewer() {
    return true;
  }

  @Override
  public final void onPageSelected(int position) {
    // Clears the pager's pendingItem once a page is actually selected.
    this.pager.pendingItem = null;
    this.applyCaptionState(position, this.captionsVisible, false);
  }

  @Override
  public final String[] getActivityClasses() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getScreenName() {
    return "Photo";
  }

  @Override
  protected final String getTitleText() {
    return this.getString(R.string.Gallery212793_activity_title);
  }

  @Override
  protected final boolean isAdEnabled() {
    return helper.isEnabled(this, "none");
  }

  @Override
  protected final void setupLayout() {
    this.setContentView(R.layout.photo_main);
  }

  /**
   * Maps the two unpinned detail themes to their pinned counterparts; any other theme passes
   * through unchanged.
   */
  @Override
  public final int getThemeResId() {
    int theme;
    if((theme = super.getThemeResId()) == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if(theme == R.style.DetailOverrides_UnpinnedNoImage) {
      theme = R.style.DetailOverrides_PinnedNoImage;
    }

    return theme;
  }

  @Override
  public final void setupAds() {
    super.setupAds();
    AdBannerHelper.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position;
    if((position = this.pager.getCurrentItem()) != -1) {
      // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
      // is consumed with no action.
      switch(item.getGroupId()) {
      case 1:
        if(this.wallpaperEnabled) {
          this.requestStoragePermission();
        }

        return true;
      case 2:
        return true;
      case 3:
        if(this.shareEnabled) {
          Intent intent;
          if((intent = this.createShareChooser(position)) != null) {
            this.startActivity(intent);
          }
        }

        return true;
      default:
        return super.onContextItemSelected(item);
      }
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.initializeActivity();
    boolean visible;
    // Saved state wins over the default, and the flag is set before the adapter exists so the
    // first fragments are built with it.
    if(savedInstanceState != null) {
      visible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      visible = this.captionsEnabled;
    }

    this.captionsVisible = visible;
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so it lives exactly as long as this activity
    // instance.
    this.registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
    this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
    // The margin is 16dp in pixels. At density 2.0 that is 32 px.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if(this.handleIndexExtra) {
      Bundle extras;
      // A missing extra or missing "index_position" gives -1, which leaves the pager on its first
      // page.
      int index = (extras = this.getIntent().getExtras()) != null?extras.getInt("index_position", -1):-1;
      if(index != -1) {
        this.pager.setCurrentItem(index, false);
      }
    }

    AdBannerHelper.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if(this.wallpaperEnabled) {
      // Group 1 and group 3 are the ids onContextItemSelected switches on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if(this.shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // Items from the inflated menu are removed when their feature is off; the share item is added
    // in code instead and is always shown as an action.
    if(menu != null) {
      if(!this.captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if(!this.wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if(this.shareEnabled) {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if(item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int currentItem;
    switch(item.getItemId()) {
    case R.id.captions:
      // The current page animates its caption change.
      this.captionsVisible = !this.captionsVisible;
      currentItem = this.pager.getCurrentItem();
      this.applyCaptionState(currentItem, this.captionsVisible, true);

      // The other pages switch their captions without animation.
      for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
        WeakReference<Fragment> reference;
        // Only fragments still held in the weak cache are updated; pages created later pick up
        // captionsVisible in getItem.
        PhotoViewerFragment fragment = (reference = this.pagerAdapter.fragmentCache.get(index)) != null?(PhotoViewerFragment)reference.get():null;
        if(index != currentItem && fragment != null) {
          fragment.setCaptionVisible(this.captionsVisible, false);
        }
      }

      return true;
    case R.id.set_as_wallpaper:
      this.requestStoragePermission();
      return true;
    case R.id.share:
      Intent chooser;
      if((chooser = this.createShareChooser(this.pager.getCurrentItem())) != null) {
        this.startActivity(chooser);
      }

      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 2 matches requestStoragePermission; any other code goes to the superclass.
    if(requestCode == 2) {
      // A denial does nothing.
      if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        int position = this.pager.getCurrentItem();
        this.setWallpaperFromAssets(position);
        return;
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      // Uses the same key and the same default of true as onCreate.
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(outState != null) {
      // Stores the caption flag that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", this.captionsVisible);
    }

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Listens for wallpaper-changed broadcasts but only acts while wallpaperPending is set, so
   * changes made through the chooser or by other apps bring no toast.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    private WallpaperChangeReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if(Gallery212793_Content.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery212793_Content.this.wallpaperPending = false;
      }

    }
  }

  /**
   * Each photo is a PhotoViewerFragment; fragmentCache maps a position to a weak reference that
   * instantiateItem fills and destroyItem clears, so the activity can reach live fragments without
   * keeping destroyed ones alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> reference;
      if((reference = this.fragmentCache.get(position)) != null) {
        reference.clear();
      }

    }

    @Override
    public final int getCount() {
      // Reads the string array on every call, so the page count always equals the number of photo
      // file entries.
      return Gallery212793_Content.this.getResources().getStringArray(R.array.Gallery212793_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources resources = Gallery212793_Content.this.getResources();
      Fragment fragment = null;
      if(resources != null) {
        String[] files = resources.getStringArray(R.array.Gallery212793_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery212793_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery212793_photo_captions);
        if(files != null && titles != null && captions != null) {
          // Uses the same path layout as getPhotoPath; the titles and captions arrays are read at
          // the same index, so all three arrays must stay parallel.
          String path = "Gallery212793" + File.separator + "gallery_0" + File.separator + files[position];
          fragment = PhotoViewerFragment.newInstance(path, titles[position], captions[position], Gallery212793_Content.this.captionsVisible, Gallery212793_Content.this.imageCache);
        }
      }

      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object item = super.instantiateItem(container, position);
      if(item != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> reference;
        // A stale reference for the same position is cleared before the new one replaces it.
        if((reference = this.fragmentCache.get(position)) != null) {
          reference.clear();
        }

        this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }

      return item;
    }
  }
}
