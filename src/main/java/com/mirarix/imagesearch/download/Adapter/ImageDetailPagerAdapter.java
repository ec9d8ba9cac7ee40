/*
 * Pages through a list of ImageData, with DetailFragment.callFragment creating one DetailFragment
 * per item and all of them sharing the same SearchOptions. instantiateItem records the fragment it
 * returns, whether new or restored, in mPageReferenceMap, and destroyItem removes it. So
 * getFragment returns only pages that are currently live, and null for any other position.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild
 * every page.
 */
package com.mirarix.imagesearch.download.Adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mirarix.imagesearch.download.Activity.DetailFragment;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.Model.SearchOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDetailPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<ImageData> imageDataList;
    /**
     * Keyed by page position; holds only pages instantiated and not yet destroyed.
     */
    HashMap<Integer,DetailFragment> mPageReferenceMap;
    SearchOptions options;
        public ImageDetailPagerAdapter(FragmentManager fm, ArrayList<ImageData> imageDataList, SearchOptions options){
            super(fm);
            this.imageDataList=imageDataList;
            this.options=options;
            mPageReferenceMap=new HashMap<>();
        }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPageReferenceMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast holds because getItem only ever creates DetailFragment pages.
        DetailFragment createdFragment = (DetailFragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, createdFragment);
        return createdFragment;
    }

    @Override
        public Fragment getItem(int i) {
            return DetailFragment.callFragment(imageDataList.get(i),options);
        }

        @Override
        public int getCount() {
            return imageDataList.size();
        }
    public DetailFragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes notifyDataSetChanged drop and recreate all pages, so
        // list changes always show up.
        return POSITION_NONE;
    }
    }
