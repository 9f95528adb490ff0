/*
 * Launches whichever activity the app's launch intent names, under Robolectric with native
 * graphics, waits until the gallery grid shows thumbnails, then draws the whole window into a
 * bitmap and saves it as a PNG. The wait relies on GalleryTest's helpers, and the extra looper
 * idle after it lets queued work finish before the frame is drawn.
 */
package com.mivorio.dev680484.app1019622;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would and writes a picture of its first screen to
 * target/screenshots/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the launch intent's component is not an Activity, asSubclass throws
        // ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // decor view has been laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        GalleryTest.waitFor(() -> GalleryTest.thumbnailsShown(grid));
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));

        File folder = new File("target/screenshots");
        // The path is relative to the working directory, and a folder that already exists is fine
        // because mkdirs's result is ignored.
        folder.mkdirs();
        File file = new File(folder, "start.png");
        try (FileOutputStream output = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
