/*
 * Shows the five search filters as a list, each with its current value read from
 * MainActivity.options. Tapping a row opens a single-choice dialog of that filter's enum values,
 * shown by their string resources, with the current one preselected. A choice writes the enum
 * straight into MainActivity.options and refreshes the row. Back, the up arrow and the
 * searchWithOption button all end in onBackPressed, which returns result code 101 with the options
 * and a flag telling the caller whether to rerun the search.
 */
package com.mirarix.imagesearch.download.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirarix.imagesearch.download.Model.Enum.SearchColor;
import com.mirarix.imagesearch.download.Model.Enum.SearchLicense;
import com.mirarix.imagesearch.download.Model.Enum.SearchSize;
import com.mirarix.imagesearch.download.Model.Enum.SearchTime;
import com.mirarix.imagesearch.download.Model.Enum.SearchType;
import com.mirarix.imagesearch.download.R;

import java.util.ArrayList;

public class SearchSetting extends AppCompatActivity {

    /**
     * One row: a fixed label and the displayed value text, which is updated in place when a choice
     * is made.
     */
    public class SearchData {
        String name, value;
        public SearchData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }


    ArrayList<SearchData> searchDataList = new ArrayList<>();
    RecyclerView searchOptionRecyclerView;
    /**
     * Set only by the searchWithOption button; MainActivity reruns the search when it reads true.
     */
    boolean searchWithOptionFlag = false;

    /**
     * The up arrow goes through onBackPressed so the result extras are always set.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.searchWithOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithOptionFlag = true;
                onBackPressed();
            }
        });
        // Row order 0-4 (Type, Color, Size, Time, License) must match the case numbers in
        // showChoiceDialog and in the dialog listener.
        searchDataList.add(new SearchData("Type", getString(MainActivity.options.searchType.getKey())));
        searchDataList.add(new SearchData("Color", getString(MainActivity.options.searchColor.getKey())));
        searchDataList.add(new SearchData("Size", getString(MainActivity.options.searchSize.getKey())));
        searchDataList.add(new SearchData("Time", getString(MainActivity.options.searchTime.getKey())));
        searchDataList.add(new SearchData("License", getString(MainActivity.options.searchLicense.getKey())));
        searchOptionRecyclerView = findViewById(R.id.searchOptionRecyclerView);
        searchOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Binds each row to searchDataList by index; the list keeps five entries for the life of
        // the screen.
        searchOptionRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new SearchOptionHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_search_option_list, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                if (viewHolder instanceof SearchOptionHolder) {
                    ((SearchOptionHolder) viewHolder).key.setText(searchDataList.get(i).name);
                    ((SearchOptionHolder) viewHolder).value.setText(searchDataList.get(i).value);
                }
            }

            @Override
            public int getItemCount() {
                return searchDataList.size();
            }
        });

    }

    /**
     * Row view holder; the whole row is clickable and opens the dialog for its category.
     */
    public class SearchOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView key, value;

        public SearchOptionHolder(@NonNull View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is both the list index and the category selector in
            // showChoiceDialog.
            // A row tapped while its change is still animating has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            showChoiceDialog(searchDataList.get(getAdapterPosition()), getAdapterPosition());
        }

        /**
         * Builds the dialog labels for category pos and preselects the label that equals the row's
         * current value, ignoring case. For example, if the row shows the third label, select is
         * 2; if no label matches, the first one is preselected.
         */
        private void showChoiceDialog(SearchData item, final int pos) {
            CharSequence[] items = null;
            // Empty arrays instead of null, so each final copy below exists; only the array for
            // the chosen category gets filled.
            SearchType[] searchTypes = new SearchType[0];
            SearchColor[] searchColors = new SearchColor[0];
            SearchSize[] searchSizes = new SearchSize[0];
            SearchTime[] searchTimes = new SearchTime[0];
            SearchLicense[] searchLicenses = new SearchLicense[0];
            int select = 0;
            switch (pos) {
                case 0:
                    searchTypes = SearchType.values();
                    items = new CharSequence[searchTypes.length];
                    int itemPos = 0;
                    for (SearchType types : searchTypes) {
                        // The match is by displayed text, so it relies on the labels within a
                        // category being distinct.
                        if (getString(types.getKey()).equalsIgnoreCase(item.value))
                            select = itemPos;
                        items[itemPos] = getString(types.getKey());
                        itemPos++;
                    }

                    break;

                case 1:
                    searchColors = SearchColor.values();
                    items = new CharSequence[searchColors.length];
                    int itemPos1 = 0;
                    for (SearchColor types : searchColors) {
                        if (getString(types.getKey()).equalsIgnoreCase(item.value))
                            select = itemPos1;
                        items[itemPos1] = getString(types.getKey());
                        itemPos1++;
                    }

                    break;


                case 2:
                    searchSizes = SearchSize.values();
                    items = new CharSequence[searchSizes.length];
                    int itemPos2 = 0;
                    for (SearchSize types : searchSizes) {
                        if (getString(types.getKey()).equalsIgnoreCase(item.value))
                            select = itemPos2;
                        items[itemPos2] = getString(types.getKey());
                        itemPos2++;
                    }
                    break;

                case 3:
                    searchTimes = SearchTime.values();
                    items = new CharSequence[searchTimes.length];
                    int itemPos3 = 0;
                    for (SearchTime types : searchTimes) {
                        if (getString(types.getKey()).equalsIgnoreCase(item.value))
                            select = itemPos3;
                        items[itemPos3] = getString(types.getKey());
                        itemPos3++;
                    }
                    break;

                case 4:
                    searchLicenses = SearchLicense.values();
                    items = new CharSequence[searchLicenses.length];
                    int itemPos4 = 0;
                    for (SearchLicense types : searchLicenses) {
                        if (getString(types.getKey()).equalsIgnoreCase(item.value))
                            select = itemPos4;
                        items[itemPos4] = getString(types.getKey());
                        itemPos4++;
                    }
                    break;

                default:

                    break;
            }
            // These are reassigned above, so they are not effectively final; final copies are
            // needed for the anonymous listener to capture them.
            final CharSequence[] finalItems = items;
            final SearchType[] finalSearchTypes = searchTypes;
            final SearchColor[] finalSearchColors = searchColors;
            final SearchSize[] finalSearchSizes = searchSizes;
            final SearchTime[] finalSearchTimes = searchTimes;
            final SearchLicense[] finalSearchLicenses = searchLicenses;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SearchSetting.this);
            dialogBuilder.setTitle(item.name);
            // which indexes both finalItems and the matching enum array, because both were built
            // from values() in the same order.
            dialogBuilder.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes on the first tap; there is no confirm button.
                    dialog.dismiss();
                    item.value = finalItems[which].toString();
                    // Refreshes only the changed row so its new label shows.
                    searchOptionRecyclerView.getAdapter().notifyItemChanged(pos);
                    switch (pos) {
                        case 0://Type select
                            MainActivity.options.searchType = finalSearchTypes[which];
                            break;

                        case 1://Color  select
                            MainActivity.options.searchColor = finalSearchColors[which];
                            break;

                        case 2: //size select
                            MainActivity.options.searchSize = finalSearchSizes[which];
                            break;

                        case 3: // time select
                            MainActivity.options.searchTime = finalSearchTimes[which];
                            break;

                        case 4:// license select
                            MainActivity.options.searchLicense = finalSearchLicenses[which];
                            break;

                    }
                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent carries the result; MainActivity reads these two extras when it
        // handles request code 101.
        Intent intent = getIntent();
        intent.putExtra("searchOption", MainActivity.options);
        intent.putExtra("searchWithOptionFlag", searchWithOptionFlag);
        setResult(101, intent);
        // setResult has to come before the super call, which finishes the activity.
        super.onBackPressed();
    }
}
