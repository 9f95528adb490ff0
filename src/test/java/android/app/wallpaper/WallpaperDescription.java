/*
 * Test-only shim for the host: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
 * class in its methods, and Android 15, the SDK the tests run on, has none, so the shadow can't
 * load. This empty class lets it load; nothing here uses it.
 */
package android.app.wallpaper;

/**
 * Has no members, since the shadow's method signatures only need the type to resolve.
 */
public final class WallpaperDescription
{
}
