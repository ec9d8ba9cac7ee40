package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which the
 * SDK 35 android-all lacks; without it WallpaperManager can't load under the tests' SDK.
 */
public final class WallpaperDescription {
}
