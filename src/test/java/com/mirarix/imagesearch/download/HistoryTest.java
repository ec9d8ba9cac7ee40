/*
 * Robolectric tests of the search history: the storage rules in AppPref, the start screen's
 * newest-five list with its "More...." row, the full list in HistoryActivity, deleting entries,
 * and the 103 result code by which a search tells the start screen to reload. Entries are written
 * through AppPref before an activity starts, so the activity reads them on creation.
 */
package com.mirarix.imagesearch.download;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.mirarix.imagesearch.download.Activity.HistoryActivity;
import com.mirarix.imagesearch.download.Activity.HomeActivity;
import com.mirarix.imagesearch.download.Activity.MainActivity;
import com.mirarix.imagesearch.download.Adapter.HistoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends ServiceTest {
    /**
     * Built on the same application as the activities, so the entries added here are the ones they
     * read.
     */
    AppPref appPref = new AppPref(RuntimeEnvironment.getApplication());

    private void addHistory(String... queries) {
        for (String query : queries)
            appPref.addHistory(query);
    }

    /**
     * Reads only attached child rows, so a row must be laid out to be counted.
     */
    private static List<String> rows(RecyclerView recyclerView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            rows.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.historyText)).getText().toString());
        return rows;
    }

    @Test
    public void startShowsSearchBoxAndNewestFiveWithMore() {
        addHistory("a", "b", "c", "d", "e", "f", "g");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Seven entries show as the newest five, g down to c, then the "More...." row.
        assertEquals(Arrays.asList("g", "f", "e", "d", "c", "More...."), rows(home.findViewById(R.id.historyRecyclerView)));
        assertEquals(View.GONE, home.findViewById(R.id.emptyHistory).getVisibility());

        home.findViewById(R.id.imageSearchET).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(103, search.requestCode);
    }

    @Test
    public void startWithoutHistoryShowsEmptyMessage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyHistory).getVisibility());
        // Without entries the adapter has no rows at all, not even "More....".
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.historyRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void moreOpensWholeHistoryNewestFirst() {
        addHistory("a", "b", "c", "d", "e", "f", "g");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView recyclerView = home.findViewById(R.id.historyRecyclerView);
        // Child 5 is the row after the five entries, which is the "More...." row.
        recyclerView.getChildAt(5).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), more.getComponent().getClassName());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, more).setup().get();
        assertEquals(Arrays.asList("g", "f", "e", "d", "c", "b", "a"), rows(history.findViewById(R.id.historyRecyclerView)));
    }

    @Test
    public void rowStartsItsSearch() {
        addHistory("cats", "dogs");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((RecyclerView) home.findViewById(R.id.historyRecyclerView)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("cats", search.intent.getStringExtra("SearchString"));
        assertEquals(103, search.requestCode);
    }

    @Test
    public void deleteRemovesEntryAndShowsEmptyMessageWhenLast() {
        addHistory("cats", "dogs");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView recyclerView = home.findViewById(R.id.historyRecyclerView);
        recyclerView.getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        // getHistory(0) gives the entries in stored order, oldest first.
        assertEquals(Collections.singletonList("cats"), appPref.getHistory(0));
        assertEquals(Arrays.asList("cats", "More...."), ((HistoryAdapter) recyclerView.getAdapter()).getStrings());
        assertEquals(View.GONE, home.findViewById(R.id.emptyHistory).getVisibility());

        // A new HistoryActivity reads the store again, so it shows only cats.
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        ((RecyclerView) history.findViewById(R.id.historyRecyclerView)).getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        assertTrue(appPref.getHistory(0).isEmpty());

        home.findViewById(R.id.imageSearchET).performClick();
        // The start screen stays stale until a request-103 result arrives; onActivityResult checks
        // only the request code, so result code 0 still reloads.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 0, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyHistory).getVisibility());

        // Deleting the last entry on the start screen takes its "More...." row along.
        addHistory("emu");
        home = Robolectric.setupActivity(HomeActivity.class);
        recyclerView = home.findViewById(R.id.historyRecyclerView);
        recyclerView.getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        assertEquals(0, recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyHistory).getVisibility());
    }

    @Test
    public void homeReloadsWhenSearchReturns103() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.imageSearchET).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        addHistory("cats");
        // The request code comes from the started intent, 103; the result code passed here is 103
        // too.
        shadowOf(home).receiveResult(search, 103, search);
        RecyclerView recyclerView = home.findViewById(R.id.historyRecyclerView);
        // The reload only notifies the adapter, so a manual measure and layout is needed before
        // rows() sees any child.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        assertEquals(Arrays.asList("cats", "More...."), rows(recyclerView));
        assertEquals(View.GONE, home.findViewById(R.id.emptyHistory).getVisibility());
    }

    @Test
    public void backReturns103OnlyAfterASearchWasRecorded() {
        MainActivity untouched = Robolectric.setupActivity(MainActivity.class);
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        // Leaving without a search returns result code 0.
        assertEquals(0, shadowOf(untouched).getResultCode());

        appPref.addHistory("dogs");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SearchView searchView = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // dogs is already stored, so this search records nothing and back still returns 0.
        searchView.setQuery("dogs", true);
        main.onBackPressed();
        assertEquals(0, shadowOf(main).getResultCode());

        main = Robolectric.setupActivity(MainActivity.class);
        searchView = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        searchView.setQuery("cats", true);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A new query is stored, so back returns 103 and cats lands after dogs.
        assertEquals(103, shadowOf(main).getResultCode());
        assertEquals(Arrays.asList("dogs", "cats"), appPref.getHistory(0));
    }

    @Test
    public void appPrefKeepsUniqueEntriesUpToHundred() {
        // addHistory returns the query when it stores it, and "" when it doesn't, as for an empty
        // or repeated query.
        assertEquals("", appPref.addHistory(""));
        assertEquals("cats", appPref.addHistory("cats"));
        assertEquals("", appPref.addHistory("cats"));
        // A hundred more entries make 101 together with cats; the cap of 100 drops the oldest,
        // cats, so q0 comes first.
        for (int i = 0; i < 100; i++)
            appPref.addHistory("q" + i);
        ArrayList<String> stored = appPref.getHistory(0);
        assertEquals(100, stored.size());
        assertFalse(stored.contains("cats"));
        assertEquals("q0", stored.get(0));
        // getHistory(1) gives the newest five in reverse; the "More...." row comes from the
        // adapter, not from here.
        assertEquals(Arrays.asList("q99", "q98", "q97", "q96", "q95"), appPref.getHistory(1));
        // getHistory(2) gives all 100, newest first.
        assertEquals("q99", appPref.getHistory(2).get(0));
        assertEquals(100, appPref.getHistory(2).size());
        appPref.removeHistory("q50");
        assertFalse(appPref.getHistory(0).contains("q50"));
    }
}
