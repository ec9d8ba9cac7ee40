package com.mirarix.imagesearch.download.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirarix.imagesearch.download.Adapter.HistoryAdapter;
import com.mirarix.imagesearch.download.AfterAdActionListener;
import com.mirarix.imagesearch.download.AppPref;
import com.mirarix.imagesearch.download.R;

import java.util.ArrayList;

/**
 * Launcher: a search box that opens MainActivity and the newest history entries. Searches and the
 * full history are started with request 103, after which the list is read again.
 */
public class HomeActivity extends AppCompatActivity {
    AppPref appPref;
    HistoryAdapter historyAdapter;
    View emptyHistory;

    /**
     * Stand-in for the interstitial ad shown when leaving a search: no ad service is bundled, so
     * the listener's afterAdAction() runs at once.
     */
    public static void BackPressedAd(AfterAdActionListener afterAdActionListener) {
        afterAdActionListener.afterAdAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        emptyHistory = findViewById(R.id.emptyHistory);
        findViewById(R.id.imageSearchET).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MainActivity.class), 103));
        appPref = new AppPref(this);
        historyAdapter = new HistoryAdapter(this, appPref, 1);
        RecyclerView recyclerView = findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
        setMessageVisibility(historyAdapter.getStrings());
    }

    public void setMessageVisibility(ArrayList<String> strings) {
        emptyHistory.setVisibility(strings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search returns 103 when it added to the history; HistoryActivity may have deleted.
        if (requestCode == 103) {
            historyAdapter.setStrings();
            historyAdapter.notifyDataSetChanged();
            setMessageVisibility(historyAdapter.getStrings());
        }
    }
}
