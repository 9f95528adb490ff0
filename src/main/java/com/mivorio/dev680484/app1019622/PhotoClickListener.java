/*
 * Callback interface reporting which grid position the user tapped.
 */
package com.mivorio.dev680484.app1019622;

public interface PhotoClickListener
{
    void onPhotoClicked(int position);
}
