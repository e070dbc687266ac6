/*
 * Stand-in, for the tests only: an empty android.app.wallpaper.WallpaperDescription. Robolectric's
 * wallpaper shadow names this class of a later Android in its signatures, and android-all 15 does
 * not hold it, so WallpaperManager could not load without it. It never ships in the app.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
