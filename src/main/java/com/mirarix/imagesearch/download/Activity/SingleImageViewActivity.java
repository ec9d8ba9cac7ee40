/*
 * Shows one image full screen in a zoomable PhotoView and offers share and set-wallpaper actions
 * from the toolbar menu. When the intent's "FromDownloded" flag is false, onCreate takes the URL
 * from the parcelable ImageData's oImageUrl, or from the "imageUrl" extra if there is no
 * parcelable. It loads that URL through Glide with a progress bar, using imageUrl as the
 * thumbnail. When the flag is true, it loads the "imageUrl" extra directly. The imageData field is
 * set only on the first path, and later decides whether sharing fetches the image through
 * ImageSaveTask or shares imageUrl as it is.
 */
package com.mirarix.imagesearch.download.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.mirarix.imagesearch.download.FileUtils;
import com.mirarix.imagesearch.download.ImageSearch.ImageSaveTask;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.R;

import java.io.File;

public class SingleImageViewActivity extends AppCompatActivity {
    /**
     * Stays null when opened from downloads or when the intent has no "imageData"; the share
     * action branches on this.
     */
    ImageData imageData;
    String imageUrl="";
    PhotoView fullImageView;
    RequestOptions options;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same back handling as the hardware back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_view);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fullImageView = findViewById(R.id.fullImageView);
        options=new RequestOptions();
        options.placeholder(R.drawable.default_image);
        // The key must match the sender's spelling exactly, or the flag silently defaults to
        // false.
        boolean fromDownloaded = getIntent().getBooleanExtra("FromDownloded",false);
        imageUrl = getIntent().getStringExtra("imageUrl");
        if(!fromDownloaded){
            imageData = getIntent().getParcelableExtra("imageData");
            // The parcelable's oImageUrl replaces whatever came in the "imageUrl" extra.
            if(imageData!=null)
                imageUrl=imageData.oImageUrl;

        }
        if(!fromDownloaded) {
            progressBar.setVisibility(View.VISIBLE);
            // Both listener callbacks only hide the progress bar and return false, so Glide still
            // puts the result, or nothing on failure, into the view itself.
            Glide.with(getApplicationContext()).load(imageUrl)
                    .apply(options).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).thumbnail(Glide.with(getApplicationContext()).load(imageData.imageUrl))
                    .into(fullImageView);
        }else{
            // Downloaded images load with no progress indicator and no thumbnail request.
            progressBar.setVisibility(View.GONE);
            Glide.with(getApplicationContext()).load(imageUrl)
                    .apply(options).into(fullImageView);
        }
    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_image_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.share:
                if(imageData!=null) {
                    StringBuilder builder = new StringBuilder();
                    // The name is always "image_1", so each share overwrites the previous share
                    // file; the extension comes from getMimetype, e.g. "<shareDir>/image_1.jpg".
                    builder.append(FileUtils.shareImageDir(this))
                            .append(File.separator).append("image_").append("1")
                            .append(".").append(imageData.getMimetype());
                    new ImageSaveTask(this, FileUtils.SHARE).execute(imageData.oImageUrl, builder.toString());
                }
                else{
                    // With no ImageData the image is shared straight from imageUrl.
                    FileUtils.shareFile(this,imageUrl);
                }

                break;
            case R.id.setWallpaper:
                // The wallpaper is taken from whatever fullImageView shows 500 ms after the tap,
                // posted on this thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.setWallpaper(SingleImageViewActivity.this,fullImageView,null);
                    }
                },500);
                break;
        }

        // Both menu cases fall through to the superclass result rather than returning true
        // themselves.
        return super.onOptionsItemSelected(item);
    }
}
