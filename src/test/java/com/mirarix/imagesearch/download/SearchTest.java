package com.mirarix.imagesearch.download;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirarix.imagesearch.download.Activity.MainActivity;
import com.mirarix.imagesearch.download.Activity.SearchSetting;
import com.mirarix.imagesearch.download.Adapter.ImageDataAdapter;
import com.mirarix.imagesearch.download.ImageSearch.ImageSearchClass;
import com.mirarix.imagesearch.download.Model.Enum.SearchColor;
import com.mirarix.imagesearch.download.Model.Enum.SearchLicense;
import com.mirarix.imagesearch.download.Model.Enum.SearchSize;
import com.mirarix.imagesearch.download.Model.Enum.SearchType;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.Model.SearchOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import searchstub.SearchService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends ServiceTest {
    MainActivity main;
    SearchView searchView;
    RecyclerView grid;

    private void open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        searchView = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        grid = main.findViewById(R.id.recyclerView);
    }

    private void search(String query) throws InterruptedException {
        open(null);
        searchView.setQuery(query, true);
        waitFor(() -> main.imageDataArrayList.size() == 20);
    }

    private int panel() {
        return main.findViewById(R.id.networkTimeout).getVisibility();
    }

    @Test
    public void submitShowsFirstPageAndRecordsHistory() throws InterruptedException {
        search("cats");
        assertEquals("cats-0", main.imageDataArrayList.get(0).id);
        assertTrue(grid.getChildCount() > 0);
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals("cats", new AppPref(main).getHistory(0).get(0));
        assertEquals(View.GONE, panel());
    }

    @Test
    public void historyRowSearchRunsAtOnce() throws InterruptedException {
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("SearchString", "dogs"));
        assertEquals("dogs", searchView.getQuery().toString());
        waitFor(() -> main.imageDataArrayList.size() == 20);
        assertEquals("dogs-0", main.imageDataArrayList.get(0).id);
    }

    /**
     * The item count as the grid learns it from the adapter's notifications.
     */
    private static int[] reportedCount(RecyclerView.Adapter<?> adapter) {
        int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                count[0] += itemCount;
            }
        });
        return count;
    }

    @Test
    public void scrollingAppendsNextPagesUntilAnEmptyOne() throws InterruptedException {
        search("sea");
        ImageDataAdapter adapter = (ImageDataAdapter) grid.getAdapter();
        int[] reported = reportedCount(adapter);
        grid.scrollBy(0, 1);
        assertTrue("no load at the top", adapter.isLoadFinished());

        grid.scrollBy(0, 10000);
        waitFor(() -> main.imageDataArrayList.size() == 40);
        assertEquals("sea-20", main.imageDataArrayList.get(20).id);
        assertEquals(41, reported[0]);
        grid.scrollBy(0, 10000);
        waitFor(() -> main.imageDataArrayList.size() == 60);
        grid.scrollBy(0, 10000);
        waitFor(() -> panel() == View.VISIBLE);
        assertEquals(60, main.imageDataArrayList.size());
        assertEquals(61, reported[0]);

        // A new search starts a shorter list, which pages again.
        searchView.setQuery("sky", true);
        assertEquals(1, reported[0]);
        waitFor(() -> main.imageDataArrayList.size() == 20);
        grid.scrollBy(0, 10000);
        waitFor(() -> main.imageDataArrayList.size() == 40);
        assertEquals("sky-20", main.imageDataArrayList.get(20).id);
    }

    @Test
    public void newSearchDropsTheBatchOfTheOldOne() throws InterruptedException {
        open(null);
        searchView.setQuery("cats", true);
        // The old batch has arrived and waits for the main thread when the new search starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        searchView.setQuery("dogs", true);
        waitFor(() -> !main.imageDataArrayList.isEmpty());
        assertEquals("dogs-0", main.imageDataArrayList.get(0).id);
        assertEquals(20, main.imageDataArrayList.size());
    }

    @Test
    public void imageCellMeasuresBeforeItsImageIsSet() {
        View cell = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.image_holder, null);
        cell.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(100, cell.getMeasuredWidth());
    }

    @Test
    public void returningFromDetailLoadsOnNextScroll() throws InterruptedException {
        search("sea");
        ImageDataAdapter adapter = (ImageDataAdapter) grid.getAdapter();
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, detail.intent.getIntExtra("currentPos", -1));
        assertEquals(main.imageDataArrayList, SetListClass.getImageDataList());
        shadowOf(main).receiveResult(detail.intent, 0, null);
        grid.scrollBy(0, 1);
        assertFalse(adapter.isLoadFinished());
        waitFor(() -> main.imageDataArrayList.size() == 40);
    }

    @Test
    public void failureShowsPanelAndTryAgainSearchesAgain() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        open(null);
        searchView.setQuery("birds", true);
        waitFor(() -> panel() == View.VISIBLE);
        assertTrue(main.imageDataArrayList.isEmpty());

        server = SearchService.start(port);
        main.findViewById(R.id.tryAgain).performClick();
        assertEquals(View.GONE, panel());
        waitFor(() -> main.imageDataArrayList.size() == 20);
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneSearches() throws InterruptedException {
        open(null);
        searchView.setQuery("big ca", false);
        waitFor(() -> searchView.getSuggestionsAdapter().getCount() == 4);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = searchView.getSuggestionsAdapter().getView(i, null, grid);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals("[big car, big castle, big cat, big cats]", rows.toString());

        SearchView.SearchAutoComplete box = searchView.findViewById(R.id.search_src_text);
        box.getOnItemClickListener().onItemClick(null, null, 2, 2);
        assertEquals("big cat", searchView.getQuery().toString());
        waitFor(() -> main.imageDataArrayList.size() == 20);
        assertEquals("big-cat-0", main.imageDataArrayList.get(0).id);
    }

    ShadowActivity.IntentForResult settingsRequest;

    /**
     * Searches "tree", opens the settings from the menu and picks choice in the dialog of row.
     */
    private SearchSetting pickSetting(int row, int choice) throws InterruptedException {
        search("tree");
        shadowOf(main).clickMenuItem(R.id.settings);
        settingsRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, settingsRequest.requestCode);
        SearchSetting setting = Robolectric.buildActivity(SearchSetting.class, settingsRequest.intent).setup().get();
        ((RecyclerView) setting.findViewById(R.id.searchOptionRecyclerView)).getChildAt(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        return setting;
    }

    private void returnFrom(SearchSetting setting) {
        shadowOf(main).receiveResult(settingsRequest.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    @Test
    public void settingsRerunTheSearchWithFilters() throws InterruptedException {
        SearchSetting setting = pickSetting(1, 4);
        RecyclerView rows = setting.findViewById(R.id.searchOptionRecyclerView);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Any type", ((TextView) rows.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("Color", ((TextView) rows.getChildAt(1).findViewById(R.id.key)).getText().toString());
        waitFor(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getText().toString().equals("Red"));
        assertEquals(SearchColor.RED, MainActivity.options.searchColor);

        setting.findViewById(R.id.searchWithOption).performClick();
        assertTrue(setting.isFinishing());
        returnFrom(setting);
        waitFor(() -> main.imageDataArrayList.size() == 20 && main.imageDataArrayList.get(0).id.startsWith("tree-color-red"));
    }

    @Test
    public void settingsBackKeepsOptionsWithoutSearching() throws InterruptedException {
        SearchSetting setting = pickSetting(2, 3);
        setting.onBackPressed();
        returnFrom(setting);
        assertEquals(SearchSize.ICON, MainActivity.options.searchSize);
        assertTrue(((ImageDataAdapter) grid.getAdapter()).isLoadFinished());
        assertEquals("tree-0", main.imageDataArrayList.get(0).id);
    }

    @Test
    public void requestCarriesFiltersInOrderAndResultsAreParsed() throws Exception {
        SearchOptions options = new SearchOptions();
        options.query = "cats";
        ArrayList<ImageData> plain = new ImageSearchClass().searchImageForQuery(options, 0);
        assertEquals("cats-0", plain.get(0).id);
        assertEquals("cats #1", plain.get(0).title);
        assertEquals(0, plain.get(9).width);
        assertEquals(0, plain.get(9).height);
        assertTrue(plain.get(8).width > 0);

        options.similarSearchHint = "cats-3";
        options.searchType = SearchType.FACE;
        options.searchSize = SearchSize.LARGE;
        options.searchLicense = SearchLicense.REUSE;
        ArrayList<ImageData> filtered = new ImageSearchClass().searchImageForQuery(options, 1);
        ImageData first = filtered.get(0);
        assertEquals("cats-3-related-type-face-size-large-license-reuse-20", first.id);
        assertTrue(first.width >= 1600);
        assertEquals("jpg", first.getMimetype());
        assertTrue(new ImageSearchClass().searchImageForQuery(options, 3).isEmpty());
    }
}
