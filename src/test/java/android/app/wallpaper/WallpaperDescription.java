package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class of a later Android SDK than the one the
 * tests run on (35); without it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
