/*
 * Reads the stored category index from the default shared preferences.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppPreferences
{
    private static final String CATEGORY_INDEX = "category_index";

    private AppPreferences()
    {
    }

    public static int getCategoryIndex(Context context)
    {
        // Gives 0 when the key was never written, so the first category is the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CATEGORY_INDEX, 0);
    }
}
