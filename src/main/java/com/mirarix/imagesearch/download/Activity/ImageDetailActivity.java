/*
 * Shows one result per page in a ViewPager over the list that SetListClass holds, opening at the
 * position the intent asks for. Each time a page becomes current, a delayed message is queued.
 * When it arrives, the handler tells the fragment that is current at that moment to search for its
 * related images.
 */
package com.mirarix.imagesearch.download.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.mirarix.imagesearch.download.Adapter.ImageDetailPagerAdapter;
import com.mirarix.imagesearch.download.Model.SearchOptions;
import com.mirarix.imagesearch.download.R;
import com.mirarix.imagesearch.download.SetListClass;

/**
 * Pages through the results held by SetListClass, starting at "currentPos". Whenever a page
 * becomes current, DetailFragment.message is sent after that page's delay and starts the first
 * load of its related images.
 */
public class ImageDetailActivity extends AppCompatActivity {
    ViewPager viewPager;
    ImageDetailPagerAdapter pagerAdapter;
    /**
     * Only DetailFragment.message starts a search, and only when the pager has a fragment for the
     * current item; returning true marks every message as handled.
     */
    Handler handler = new Handler(message -> {
        DetailFragment fragment = getCurrentEntryFragment();
        if (message.what == DetailFragment.message && fragment != null)
            fragment.callSearch();
        return true;
    });

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ImageDetailPagerAdapter(getSupportFragmentManager(), SetListClass.getImageDataList(),
                (SearchOptions) getIntent().getSerializableExtra("searchOption"));
        viewPager.setAdapter(pagerAdapter);
        // The start position is set before the listener is added, so it fires no onPageSelected;
        // the direct call below starts the first page's load instead.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentPos", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadCurrentPage();
            }
        });
        loadCurrentPage();
    }

    private void loadCurrentPage() {
        // Posted, so that the pager has made the current page's fragment first.
        viewPager.post(() -> {
            // Dropping the pending message first means that with fast swiping only the page that
            // stays current for its whole delay loads.
            handler.removeMessages(DetailFragment.message);
            handler.sendEmptyMessageDelayed(DetailFragment.message, getCurrentEntryFragment().delay);
        });
    }

    public DetailFragment getCurrentEntryFragment() {
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }
}
