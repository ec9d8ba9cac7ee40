/*
 * Extends the results grid with a detail header at position 0 for one ImageData. The header shows
 * the full image, with imageUrl as Glide thumbnail and a progress bar, plus download, share,
 * popup-menu and related-image buttons. Every other position goes to ImageDataAdapter after
 * subtracting one, so its item count, view types and footer logic still line up. Download needs
 * DetailFragment's permission check and saves a timestamped file, while share writes a fixed-name
 * file; both use ImageSaveTask. Taps on the header image and the related button report -1 and -2
 * to the same RecyclerClick that grid cells use.
 */
package com.mirarix.imagesearch.download.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mirarix.imagesearch.download.Activity.DetailFragment;
import com.mirarix.imagesearch.download.FileUtils;
import com.mirarix.imagesearch.download.ImageSearch.ImageSaveTask;
import com.mirarix.imagesearch.download.InterFace.RecyclerClick;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailAdapter extends ImageDataAdapter {
    RequestOptions requestOptions;
    ImageData imageData;
    DetailFragment detailFragment;
    /**
     * Hides the parent's context field; the constructor passes the same object to both.
     */
    Context context;

    public ImageDetailAdapter(ImageData imageData, ArrayList<ImageData> list, Context context, DetailFragment detailFragment, RecyclerClick recyclerClick) {
        super(list, context, recyclerClick);
        this.imageData = imageData;
        this.context = context;
        this.detailFragment = detailFragment;
        requestOptions = new RequestOptions();
        // No disk cache strategy is set here, so the header uses Glide's default caching, unlike
        // the grid cells.
        requestOptions.placeholder(R.drawable.default_image);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 3 is the header; types 1 and 2 are built by the parent.
        if (viewType == 3) {
            return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_detail_holder, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            ((DetailViewHolder) holder).setData();
        } else {
            // e.g. adapter position 5 binds list item 4, and the footer at list.size()+1 maps to
            // the parent's footer position list.size().
            super.onBindViewHolder(holder, position - 1);
        }
    }

    // Position 0 is the detail header; the remaining positions are shifted by one
    @Override
    public int getItemViewType(int position) {
        // With 10 results: position 0 gives 3, positions 1 to 10 give 2, and position 11 gives 1
        // for the footer.
        return position == 0 ? 3 : super.getItemViewType(position - 1);
    }

    @Override
    public int getItemCount() {
        // e.g. 10 results give 12 rows: header, 10 cells and footer.
        return super.getItemCount() + 1;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        LinearLayout download;
        LinearLayout share;
        LinearLayout menu;
        LinearLayout relatedImage;
        ProgressBar progressBar;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView =itemView.findViewById(R.id.imageData);
            progressBar =itemView.findViewById(R.id.progressBar);
            download =itemView.findViewById(R.id.download);
            share =itemView.findViewById(R.id.share);
            menu =itemView.findViewById(R.id.menu);
            relatedImage =itemView.findViewById(R.id.relatedImage);
            download.setOnClickListener(this::onClick);
            share.setOnClickListener(this::onClick);
            menu.setOnClickListener(this::onClick);
            relatedImage.setOnClickListener(this::onClick);
            imageView.setOnClickListener(this::onClick);
            // Reuses the params the inflater built for the parent RecyclerView, a cast that holds
            // only under a StaggeredGridLayoutManager; full span makes the header cover every
            // column.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void setData() {
            // oImageUrl is the full image and imageUrl the thumbnail shown meanwhile; both
            // callbacks hide the bar and return false so Glide still sets the view.
            Glide.with(context).load(imageData.oImageUrl)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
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
                    }).thumbnail(Glide.with(context).load(imageData.imageUrl))
                    .into(imageView);

        }

        @Override
        public void onClick(View v) {
            // One builder per click, filled by whichever save branch runs.
            StringBuilder builder = new StringBuilder();
            switch (v.getId()) {
                case R.id.download:
                    // When the check returns false, this click does nothing further here.
                    if (detailFragment.methodRequiresTwoPermission()) {
                        // The millisecond timestamp gives each download its own file name, e.g.
                        // "image_<millis>.png".
                        builder.append(FileUtils.downloadDir(context)).append(File.separator).append("image_").append(System.currentTimeMillis()).append(".")
                                .append(imageData.getMimetype());
                        new ImageSaveTask(context, FileUtils.DOWNLOAD).execute(imageData.oImageUrl, builder.toString());
                    }
                    break;
                case R.id.share:
                    // The fixed name "image_1" makes each share replace the previous share file.
                    builder.append(FileUtils.shareImageDir(context)).append(File.separator).append("image_").append("1").append(".").append(imageData.getMimetype());
                    new ImageSaveTask(context, FileUtils.SHARE).execute(imageData.oImageUrl, builder.toString());
                    break;
                case R.id.menu:
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.inflate(R.menu.popup_menu);
                    popupMenu.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.open:
                                try {
                                    // Failures such as no app to handle the URL are caught and
                                    // printed, so the tap does not crash.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageData.openUrl)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.setWallpaper:
                                // The wallpaper comes from whatever the header's imageView
                                // currently shows.
                                FileUtils.setWallpaper(this.itemView.getContext(), this.imageView, null);
                                break;
                        }
                        // Every popup item click is reported as handled, including ids with no
                        // case.
                        return true;
                    });
                    popupMenu.show();
                    break;
                case R.id.relatedImage:
                    // Header actions use negative codes so they cannot collide with the
                    // non-negative positions grid cells report.
                    recyclerClick.onClick(-2);
                    break;
                case R.id.imageData:
                    recyclerClick.onClick(-1);
                    break;
            }
        }
    }
}
