/*
 * Starts the given intent from the given activity, one shared path for launching screens.
 */
package com.mivorio.dev680484.app1019622;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher
{
    private ActivityLauncher()
    {
    }

    public static void launch(Activity activity, Intent intent)
    {
        activity.startActivity(intent);
    }
}
