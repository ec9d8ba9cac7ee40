/*
 * Copies an image from a URL into a file on a background thread, then on the main thread either
 * shows where it was saved or opens a share chooser for it.
 */
package com.mirarix.imagesearch.download.ImageSearch;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mirarix.imagesearch.download.FileUtils;
import com.mirarix.imagesearch.download.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Run as execute(url, path): downloads url into the file path, then for FileUtils.DOWNLOAD tells
 * the user where it was saved and for FileUtils.SHARE shares the file.
 */
public class ImageSaveTask extends AsyncTask<String, Void, String> {
    Context context;
    int type;

    public ImageSaveTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Both streams close on leaving the block, whether the copy ends or throws.
        try (InputStream in = new URL(strings[0]).openStream();
             OutputStream out = new FileOutputStream(strings[1])) {
            byte[] buffer = new byte[8192];
            int read;
            // read() returns -1 at end of stream; only the bytes read are written, since the last
            // chunk is usually shorter than 8192.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return strings[1];
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // A null path means the copy threw; any type other than DOWNLOAD shares the file.
        if (path == null)
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
        else if (type == FileUtils.DOWNLOAD)
            Toast.makeText(context, context.getString(R.string.saved_to, path), Toast.LENGTH_LONG).show();
        else
            FileUtils.shareFile(context, path);
    }
}
