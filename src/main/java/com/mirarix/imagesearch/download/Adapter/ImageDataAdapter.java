/*
 * Feeds a staggered grid of image results plus one trailing full-span row holding a progress bar.
 * Each cell is sized from its ImageData width and height, and Glide loads it with no disk cache
 * and no animation. The item count is the list size plus one; position list.size() is the footer
 * (view type 1) and every other position is an image cell (type 2). loadFinished decides whether
 * the footer's bar shows, and setLoadFinished rebinds only the footer. Cell clicks pass the
 * adapter position to the RecyclerClick callback.
 */
package com.mirarix.imagesearch.download.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mirarix.imagesearch.download.CustomWidget.AdjustableImageView;
import com.mirarix.imagesearch.download.InterFace.RecyclerClick;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.R;

import java.util.ArrayList;

public class ImageDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ImageData> list;
        RecyclerClick recyclerClick;
        RequestOptions options;
        String TAG="ImageAdpter";
        Context context;
        /**
         * Starts true, so the footer's bar is hidden until a caller marks a load as running.
         */
        boolean loadFinished=true;
        public ImageDataAdapter(ArrayList<ImageData> list, Context context, RecyclerClick recyclerClick){
            this.recyclerClick=recyclerClick;
            this.list=list;
            this.context=context;
            options=new RequestOptions();
            options.dontAnimate();
            options.placeholder(R.drawable.default_image);
            // Glide keeps nothing on disk for these cells, and dontAnimate skips the crossfade
            // when a cell fills in.
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        public ArrayList<ImageData> getList() {
            return list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 comes from getItemViewType for the footer; any other value gets an image
            // cell.
            if(viewType==1)
                return new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item_holder,parent,false));
            else
                return new ImageDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_holder,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ImageDataViewHolder) {
                ImageData imageData = list.get(position);
                ((ImageDataViewHolder) holder).setImageViewHeightWidth(imageData.width,imageData.height);
                Glide.with(context).load(imageData.imageUrl).apply(options).into(((ImageDataViewHolder) holder).imageView);
            }
            else{
                ((ProgressBarHolder)holder).setData();
            }
        }

        @Override
        public int getItemCount() {
            // e.g. 20 results give 21 rows, the last being the footer; a null list still yields
            // the single footer row.
            return list!=null?list.size()+1:1;
        }
        // The last position holds the loading indicator
        @Override
        public int getItemViewType(int position){
            return position==list.size()?1:2;
        }
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Clears any view animation left on a recycled cell when it returns to the screen.
        if(holder instanceof ImageDataViewHolder) {
            ((ImageDataViewHolder) holder).imageView.clearAnimation();

        }
    }


    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        // list.size() is the footer's position, so only the footer is rebound to show or hide its
        // bar.
        notifyItemChanged(list.size());
    }

public class ProgressBarHolder extends RecyclerView.ViewHolder{
    ProgressBar progressBar;
    public ProgressBarHolder(@NonNull View itemView) {
        super(itemView);
        progressBar=itemView.findViewById(R.id.progressBar);
    }
    public void setData(){
        // Fresh full-span params make the footer stretch across every column instead of sitting in
        // one.
        StaggeredGridLayoutManager.LayoutParams layoutParams=new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);
        if(loadFinished)
            progressBar.setVisibility(View.GONE);
        else
            progressBar.setVisibility(View.VISIBLE);
    }
}
public class ImageDataViewHolder extends RecyclerView.ViewHolder{
            AdjustableImageView imageView;
            public ImageDataViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView=itemView.findViewById(R.id.imageData);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is the RecyclerView position at tap time, so under
                        // ImageDetailAdapter it counts the header row too.
                        recyclerClick.onClick(ImageDataViewHolder.this.getAdapterPosition());
                    }
                });
            }
            public void setImageViewHeightWidth(int width,int height){
                imageView.setOverrideSize(width,height);
            }

        }
    }
