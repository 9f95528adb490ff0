/*
 * Holds ad settings; so far the only ad placement is CONTENT.
 */
package com.mivorio.dev680484.app1019622;

public final class AdConfig
{
    private AdConfig()
    {
    }

    public enum Placement
    {
        CONTENT
    }
}
