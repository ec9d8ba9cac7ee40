package com.mirarix.imagesearch.download;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Folders for saved images, sharing an image file and setting the wallpaper.
 */
public class FileUtils {
    /**
     * What ImageSaveTask does once the image is saved: tell the user, or share it.
     */
    public static final int DOWNLOAD = 1;
    public static final int SHARE = 2;

    /**
     * Downloads go to a folder of the app's name in the public Download folder.
     */
    public static File downloadDir(Context context) {
        return folder(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + File.separator + context.getString(R.string.app_name)));
    }

    /**
     * Images saved only to be shared stay in the app's cache.
     */
    public static File shareImageDir(Context context) {
        return folder(new File(context.getCacheDir(), "share"));
    }

    private static File folder(File dir) {
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens a share chooser for the image file at path, readable through the app's FileProvider.
     */
    public static void shareFile(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Sets bitmap as the wallpaper; null takes the image that imageView shows.
     */
    public static void setWallpaper(Context context, ImageView imageView, Bitmap bitmap) {
        if (bitmap == null) {
            Drawable drawable = imageView.getDrawable();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            Toast.makeText(context, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
