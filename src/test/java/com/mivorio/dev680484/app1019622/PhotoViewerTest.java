/*
 * Robolectric tests of the photo viewer Gallery212793_Content: starting position, page content,
 * the captions toggle across live, later and recreated pages, and wallpaper and share from the
 * options menu, action bar and long press. The tests reuse GalleryTest's helpers and keep the
 * activity controller so that a test can recreate the activity.
 */
package com.mivorio.dev680484.app1019622;

import static com.mivorio.dev680484.app1019622.GalleryTest.asset;
import static com.mivorio.dev680484.app1019622.GalleryTest.assertWallpaperOffered;
import static com.mivorio.dev680484.app1019622.GalleryTest.assertWallpaperSetDirectly;
import static com.mivorio.dev680484.app1019622.GalleryTest.chosen;
import static com.mivorio.dev680484.app1019622.GalleryTest.clearPictures;
import static com.mivorio.dev680484.app1019622.GalleryTest.grantWrite;
import static com.mivorio.dev680484.app1019622.GalleryTest.itemInGroup;
import static com.mivorio.dev680484.app1019622.GalleryTest.longPress;
import static com.mivorio.dev680484.app1019622.GalleryTest.read;
import static com.mivorio.dev680484.app1019622.GalleryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.appcompat.R.attr;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest
{
    /**
     * Kept so that hiddenCaptionsStayHiddenAfterRecreation can call recreate on it.
     */
    private ActivityController<Gallery212793_Content> controller;
    private Gallery212793_Content activity;

    @Before
    public void setUp()
    {
        clearPictures();
    }

    private void start(Intent intent)
    {
        controller = Robolectric.buildActivity(Gallery212793_Content.class, intent).setup();
        activity = controller.get();
        // Idling lets the pager's posted work run, so the neighbouring pages exist before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startAt(int position)
    {
        start(new Intent(RuntimeEnvironment.getApplication(), Gallery212793_Content.class).putExtra("index_position", position));
    }

    private View page(int position)
    {
        // Reaches the page fragment through the adapter's cache. Only pages the pager has created
        // are there, which is why the tests read the current page and its neighbours.
        return activity.pagerAdapter.fragmentCache.get(position).get().getView();
    }

    private View captions(int position)
    {
        return page(position).findViewById(R.id.caption_panel);
    }

    private void toggleCaptions()
    {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Builds the options menu and selects the captions item, as a tap on it would; the true
        // result shows that the activity handled it.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.captions)));
    }

    @Test
    public void pagesShowEachPhotoWithItsTitleAndCaption() throws Exception
    {
        start(new Intent(RuntimeEnvironment.getApplication(), Gallery212793_Content.class));
        // With no index_position extra the viewer opens at the first photo.
        assertEquals(0, activity.pager.getCurrentItem());

        startAt(2);
        // startAt builds a second activity, and the assertions below are on it.
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(activity.getString(R.string.Gallery212793_activity_title), activity.getSupportActionBar().getTitle());

        // The pinned theme keeps the action bar above the photo instead of over it.
        TypedValue overlay = new TypedValue();
        activity.getTheme().resolveAttribute(attr.windowActionBarOverlay, overlay, true);
        assertEquals(0, overlay.data);

        String[] titles = activity.getResources().getStringArray(R.array.Gallery212793_photo_titles);
        String[] captions = activity.getResources().getStringArray(R.array.Gallery212793_photo_captions);
        // Positions 1 to 3 are the current page and its neighbours, the ones the pager has built.
        for (int position = 1; position <= 3; position++)
        {
            assertEquals(titles[position], ((TextView)page(position).findViewById(R.id.title)).getText().toString());
            assertEquals(captions[position], ((TextView)page(position).findViewById(R.id.caption)).getText().toString());
        }

        ImageView photo = page(2).findViewById(R.id.photo);
        // The full photo loads asynchronously, so the test waits for it.
        waitFor(() -> photo.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable)photo.getDrawable()).getBitmap();
        // 480 px wide, the full size, against 120 for grid thumbnails.
        assertEquals(480, bitmap.getWidth());
        byte[] jpeg = asset("photo_2.jpg");
        Bitmap expected = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Comparing one pixel with a direct decode of the asset shows that the page displays
        // photo_2 itself.
        assertEquals(expected.getPixel(240, 400), bitmap.getPixel(240, 400));
    }

    @Test
    public void captionsToggleHidesAndShowsLivePagesAndLaterOnes()
    {
        startAt(1);

        // One toggle from the default shown state hides the captions of every live page.
        toggleCaptions();
        for (int position = 0; position <= 2; position++)
        {
            assertEquals(View.GONE, captions(position).getVisibility());
        }
        // Only the current page, 1, fades; its neighbours are switched without an animation.
        assertNotNull(captions(1).getAnimation());
        assertNull(captions(0).getAnimation());
        assertNull(captions(2).getAnimation());

        // Moving to page 3 without smooth scrolling makes the pager build that page now, after the
        // toggle.
        activity.pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A page created after the toggle starts hidden too.
        assertEquals(View.GONE, captions(3).getVisibility());

        // Toggling again shows the captions of the pages that are now live.
        toggleCaptions();
        for (int position = 2; position <= 3; position++)
        {
            assertEquals(View.VISIBLE, captions(position).getVisibility());
        }
    }

    @Test
    public void hiddenCaptionsStayHiddenAfterRecreation()
    {
        startAt(2);
        toggleCaptions();

        // recreate destroys and rebuilds the activity, and its pages come back from saved state.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int position = 1; position <= 3; position++)
        {
            // The hidden state survives on every restored page, not only the current one.
            assertEquals(View.GONE, captions(position).getVisibility());
        }

        toggleCaptions();
        // The toggle state also survived: the next press shows the captions instead of hiding them
        // again.
        assertEquals(View.VISIBLE, captions(activity.pager.getCurrentItem()).getVisibility());
    }

    @Test
    public void wallpaperFromOptionsMenuAsksPermissionThenOffersCurrentPhoto() throws Exception
    {
        startAt(2);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.set_as_wallpaper));
        // The options-menu action takes the same permission path as the grid's long press, with
        // request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any started activity before the grant, so the chooser checked later is the one
        // the grant starts.
        shadowOf(activity).getNextStartedActivity();

        grantWrite();
        activity.onRequestPermissionsResult(2, new String[] { GalleryTest.WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
        // The grant resumes the action for the page that was current when it was chosen.
        assertWallpaperOffered(activity, "wallpaper.jpg", "photo_2.jpg");
    }

    @Test
    public void wallpaperFromLongPressWithNoChooserAppIsSetDirectly() throws Exception
    {
        grantWrite();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startAt(3);

        // Group 1 of the photo's long-press menu is the wallpaper action.
        activity.onContextItemSelected(itemInGroup(longPress(page(3).findViewById(R.id.photo)), 1));

        // With no app to take the chooser, the photo becomes the wallpaper directly, with one
        // toast.
        assertWallpaperSetDirectly(activity, "photo_3.jpg");
    }

    private void assertSharesCopyOf(String photo) throws Exception
    {
        Intent send = chosen(activity, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app gets read access to the shared uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is not FileAssetProvider's, so the viewer shares a FileProvider copy
        // rather than the asset uri.
        assertEquals("com.mivorio.dev680484.app1019622.provider", stream.getAuthority());
        // The copy holds the asset's exact bytes.
        assertArrayEquals(asset(photo), read(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareFromActionBarAndLongPressSendsFileProviderCopy() throws Exception
    {
        startAt(1);

        // The action bar's share button and the long-press share item must produce the same
        // result.
        activity.findViewById(R.id.share).performClick();
        assertSharesCopyOf("photo_1.jpg");

        activity.onContextItemSelected(itemInGroup(longPress(page(1).findViewById(R.id.photo)), 3));
        assertSharesCopyOf("photo_1.jpg");

        // When the copy can't be written, nothing is shared and the viewer stays open.
        File files = activity.getFilesDir();
        for (File copy : files.listFiles())
        {
            copy.delete();
        }
        // Replacing the files directory with a plain file makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        activity.findViewById(R.id.share).performClick();
        // The queue is empty here because the two earlier checks drained it, so a null means the
        // failed share started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
