/*
 * Robolectric tests of the grid screen Gallery212793: launch, thumbnails, opening the viewer, and
 * the long-press wallpaper and share actions with their permission paths. The static helpers here
 * are shared with PhotoViewerTest. Each test starts from a freshly set-up activity and an empty
 * Pictures subfolder, and checks results through Robolectric shadows of the activity, application,
 * content resolver and wallpaper manager.
 */
package com.mivorio.dev680484.app1019622;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * Asset folder of the test photos; share uris must end in this path plus the file name.
     */
    static final String PHOTOS = "Gallery212793/gallery_0/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Gallery212793 activity;
    private RecyclerView recycler;

    /**
     * Polls for up to 10 seconds, running queued main-looper work each round so that Glide's
     * results get delivered, and sleeps 20 ms between rounds to let background decoding progress;
     * it fails with "timed out" rather than hanging.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static byte[] read(InputStream input) throws Exception
    {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = input)
        {
            return in.readAllBytes();
        }
    }

    static byte[] asset(String name) throws Exception
    {
        return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + name));
    }

    static File picturesFolder()
    {
        // The public Pictures subfolder where the app writes wallpaper copies.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sports Bike Wallpaper HD");
    }

    static void clearPictures()
    {
        // mkdirs comes first so that listFiles returns an array rather than null on a fresh test
        // filesystem; emptying the folder makes copy names start again at wallpaper.jpg.
        picturesFolder().mkdirs();
        for (File file : picturesFolder().listFiles())
        {
            file.delete();
        }
    }

    /** Whether every cell of the grid is laid out and shows its thumbnail. */
    static boolean thumbnailsShown(RecyclerView grid)
    {
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            if (((ImageView)grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null)
            {
                return false;
            }
        }
        // The count is checked last, so a grid with fewer children than items is not done yet,
        // even when every child present already has a drawable.
        return grid.getChildCount() == grid.getAdapter().getItemCount();
    }

    static void grantWrite()
    {
        // The permission is granted on the application, so the activity's permission checks pass
        // from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
    }

    /** The chooser started last, checked for its title, and the intent it offers. */
    static Intent chosen(Activity activity, int titleId)
    {
        // getNextStartedActivity removes the intent from the queue, so each chooser is checked
        // once, and a missing one fails with a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(titleId), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Checks a set-as-wallpaper run: a copy with the asset's bytes in the Pictures subfolder, the
     * scanner broadcast naming it, its MediaStore row and an ATTACH_DATA chooser on that row.
     */
    static void assertWallpaperOffered(Activity activity, String copyName, String photo) throws Exception
    {
        File copy = new File(picturesFolder(), copyName);
        // Byte-for-byte equality shows that the asset is copied as is, not decoded and re-encoded.
        assertArrayEquals(asset(photo), Files.readAllBytes(copy.toPath()));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast and insert matter, since earlier runs in the same test leave
        // theirs behind.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Intent attach = chosen(activity, R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data is a row uri under the external images table, whose id is not known in advance,
        // so only the prefix is checked.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking checks that both grant flags are set while allowing any others.
        assertEquals(grants, attach.getFlags() & grants);
    }

    /** The wallpaper set straight from the asset, and the toast shown once for it. */
    static void assertWallpaperSetDirectly(Activity activity, String photo) throws Exception
    {
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // 480 is the full photo width, against 120 for thumbnails, so the wallpaper comes from the
        // whole asset.
        assertEquals(480, wallpaper.getWidth());
        // No toast yet: the success message waits for the system's wallpaper-changed broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast to the registered receiver on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast adds no toast, so the success message appears once per set.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Builds the view's long-press menu as the framework does. */
    static ContextMenuBuilder longPress(View view)
    {
        // ContextMenuBuilder is the framework's own menu class; createContextMenu asks the view's
        // registered listener, here the activity, to fill it.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemInGroup(ContextMenuBuilder menu, int group)
    {
        // Returns the first item of the group, or null when the menu has none.
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getGroupId() == group)
            {
                return menu.getItem(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception
    {
        // setup drives the activity through create, start, resume and visible so that the grid is
        // laid out.
        activity = Robolectric.buildActivity(Gallery212793.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        // Cleared after setup so that files left by an earlier test don't shift the copy names.
        clearPictures();
    }

    private View cell(int position)
    {
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, which
        // ends in a NullPointerException here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void choose(int position, int group)
    {
        // Passes the item straight to onContextItemSelected and skips menu dispatch, which is all
        // the activity sees of a tap.
        activity.onContextItemSelected(itemInGroup(longPress(cell(position)), group));
    }

    @Test
    public void startShowsTitledGridWithThumbnailInEachCell() throws Exception
    {
        assertEquals(activity.getString(R.string.Gallery212793_activity_title), activity.getSupportActionBar().getTitle());
        assertEquals(4, recycler.getAdapter().getItemCount());
        waitFor(() -> thumbnailsShown(recycler));

        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 4; i++)
        {
            Bitmap bitmap = ((BitmapDrawable)((ImageView)cell(i).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            // GlideConfiguration asks for ARGB_8888; Glide's own default decodes JPEGs as RGB_565.
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            // 120 px wide: thumbnails are decoded small, not at the 480 px full size.
            assertEquals(120, bitmap.getWidth());
            // The centre pixel of each 120 px thumbnail stands for that thumbnail's colour.
            colours.add(bitmap.getPixel(60, 60));
        }
        // Four distinct centre colours show that each cell got its own photo rather than one photo
        // repeated.
        assertEquals(4, colours.size());
    }

    @Test
    public void clickOpensViewerAtThatPhoto()
    {
        cell(2).performClick();

        // The grid opens the viewer with the tapped position in the index_position extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery212793_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));

        // Starting the viewer with the same intent checks that the position is honoured end to
        // end.
        Gallery212793_Content viewer = Robolectric.buildActivity(Gallery212793_Content.class, intent).setup().get();
        assertEquals(2, viewer.pager.getCurrentItem());
        View page = viewer.pagerAdapter.fragmentCache.get(2).get().getView();
        // Blue is the title of the photo at position 2.
        assertEquals("Blue", ((TextView)page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void longPressMenuCarriesCellPosition()
    {
        ContextMenuBuilder menu = longPress(cell(3));

        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        // Two entries only: one in group 1, wallpaper, and one in group 3, share.
        assertEquals(2, menu.size());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), itemInGroup(menu, 1).getTitle().toString());
        assertEquals(activity.getString(R.string.photo_context_menu_share), itemInGroup(menu, 3).getTitle().toString());
        // Both item ids equal the pressed cell's position, 3, so a handler can tell which photo
        // was chosen from the item alone.
        assertEquals(3, itemInGroup(menu, 1).getItemId());
        assertEquals(3, itemInGroup(menu, 3).getItemId());
    }

    @Test
    public void wallpaperWithPermissionOffersCopyOfThatPhoto() throws Exception
    {
        grantWrite();

        choose(1, 1);
        // Cell 1 shows photo_1.jpg, and the first copy is named wallpaper.jpg.
        assertWallpaperOffered(activity, "wallpaper.jpg", "photo_1.jpg");

        choose(2, 1);
        // The second run must not reuse the first name, so its copy is wallpaper1.jpg.
        assertWallpaperOffered(activity, "wallpaper1.jpg", "photo_2.jpg");
    }

    @Test
    public void wallpaperWithoutPermissionRequestsItAndResumesOnGrant() throws Exception
    {
        // Without the write permission, choosing wallpaper requests it with request code 2 instead
        // of copying.
        choose(3, 1);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
        // Drains any activity the request started, so the null check below sees only activities
        // started later.
        shadowOf(activity).getNextStartedActivity();

        // Neither a denial nor an empty result, as when the request is cancelled, may copy or
        // offer anything.
        activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, picturesFolder().list().length);

        grantWrite();
        // A grant with code 2 resumes the pending action for photo 3, which was chosen before the
        // request.
        activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertWallpaperOffered(activity, "wallpaper.jpg", "photo_3.jpg");
    }

    @Test
    public void rationaleDialogRequestsOnlyOnPositiveButton()
    {
        // With a rationale due, a dialog is shown and the request waits for the user's answer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(0, 1);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());

        // The negative button dismisses the dialog without requesting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A fresh choice brings a new dialog, and its positive button sends the request with code
        // 2.
        choose(0, 1);
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperWithNoChooserAppIsSetDirectlyWithOneToast() throws Exception
    {
        grantWrite();
        // checkActivities makes starting an intent that no activity resolves throw, as on a device
        // with nothing to take the chooser, which drives the direct-set path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        choose(0, 1);

        assertWallpaperSetDirectly(activity, "photo_0.jpg");
    }

    @Test
    public void shareSendsAssetThroughFileAssetProvider() throws Exception
    {
        // No permission is granted first, and sharing works without it.
        choose(1, 3);

        Intent send = chosen(activity, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri is the provider authority followed by the asset path, which FileAssetProvider
        // strips of its leading slash to open the asset.
        assertEquals("content://com.mivorio.dev680484.app1019622.provider.FileAssetProvider/" + PHOTOS + "photo_1.jpg", stream.toString());
        // Reading through the content resolver goes through FileAssetProvider.openAssetFile and
        // must yield the asset's exact bytes.
        assertArrayEquals(asset("photo_1.jpg"), read(activity.getContentResolver().openInputStream(stream)));
    }
}
