/*
 * Lists every stored search query in a RecyclerView under a toolbar with an Up arrow; the adapter
 * reads the entries through a fresh AppPref each time the screen is created.
 */
package com.mirarix.imagesearch.download.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.mirarix.imagesearch.download.Adapter.HistoryAdapter;
import com.mirarix.imagesearch.download.AppPref;
import com.mirarix.imagesearch.download.R;

/**
 * The whole search history, newest first (HistoryAdapter type 2).
 */
public class HistoryActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like the back key, so the screen finishes and returns to whichever screen
        // started it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.history);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only after setSupportActionBar above, so these two
        // calls must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HistoryAdapter(this, new AppPref(this), 2));
    }
}
