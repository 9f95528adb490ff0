/*
 * Reports which edition this build is, fixed at compile time as the full one.
 */
package com.mivorio.dev680484.app1019622;

public final class AppEdition
{
    private AppEdition()
    {
    }

    /**
     * The lite edition has no wallpaper actions. This build is the full edition.
     */
    public static boolean isLite()
    {
        return false;
    }
}
