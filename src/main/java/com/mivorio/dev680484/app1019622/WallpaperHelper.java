/*
 * Fixed switches for the wallpaper flow: no forced chooser, no fallback handler, and a fallback
 * action with an empty body.
 */
package com.mivorio.dev680484.app1019622;

import android.app.Activity;

public final class WallpaperHelper
{
    private WallpaperHelper()
    {
    }

    /**
     * The "set as" chooser is not forced, so below API 9 the wallpaper is set directly.
     */
    public static boolean isChooserForced()
    {
        return false;
    }

    /**
     * No fallback handler is registered in this app, so when no app takes the chooser the
     * wallpaper is set directly.
     */
    public static boolean hasFallbackHandler()
    {
        return false;
    }

    public static void handleFallback(Activity activity)
    {
    }
}
