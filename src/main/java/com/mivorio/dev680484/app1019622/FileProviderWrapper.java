/*
 * Passes straight through to FileProvider to turn a file into a content uri under the given
 * authority, which must match a declared provider.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class FileProviderWrapper
{
    private FileProviderWrapper()
    {
    }

    public static Uri getUriForFile(Context context, String authority, File file)
    {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
