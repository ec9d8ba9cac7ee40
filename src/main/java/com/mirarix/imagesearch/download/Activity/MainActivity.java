/*
 * Runs the image search screen: a toolbar search field with debounced autocomplete suggestions,
 * and a three-column staggered grid of results loaded one page at a time. A submitted query or a
 * tapped suggestion goes through setSearch, which resets the grid and page counter and records
 * history; callSearch then starts an ImageSearchClass task with the shared static options and
 * searchPos. The task reports back through getImageData, which appends the batch and advances
 * searchPos. Scrolling near the end of the grid, or the first scroll after returning from the
 * detail screen, loads the next page. Leaving goes through HomeActivity.BackPressedAd, and
 * afterAdAction finishes with result code 103 when history gained an entry.
 */
package com.mirarix.imagesearch.download.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mirarix.imagesearch.download.Adapter.ImageDataAdapter;
import com.mirarix.imagesearch.download.AfterAdActionListener;
import com.mirarix.imagesearch.download.ApiCall;
import com.mirarix.imagesearch.download.AppPref;
import com.mirarix.imagesearch.download.ImageSearch.ImageSearchClass;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.Model.SearchOptions;
import com.mirarix.imagesearch.download.R;
import com.mirarix.imagesearch.download.SetListClass;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MainActivity extends AppCompatActivity implements ImageSearchClass.GetImageData, View.OnClickListener,
        AfterAdActionListener {
    /**
     * Message id for the suggestion debounce; each keystroke replaces the pending message with a
     * new one.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Delay in milliseconds, so suggestions are fetched only after 300 ms with no further typing.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    /**
     * Static and shared with SearchSetting, which reads and writes its fields directly, so filter
     * choices carry over to later instances of this screen; onCreate resets only the query.
     */
    public static SearchOptions options = new SearchOptions();
    /**
     * Backing list handed to ImageDataAdapter; it is changed in place, so every change must be
     * followed by an adapter notification.
     */
    public ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    ImageSearchClass searchClass;
    RecyclerView recyclerView;
    ImageDataAdapter imageDataAdapter;
    SearchView searchView;
    LinearLayout networkTimeout;
    /**
     * True while a page request is in flight; onScrolled does no paging while it is set, and a
     * non-empty batch clears it.
     */
    boolean scrollFlag = false;
    /**
     * Page position passed to the search task: 0 for a new query, then position + 1 after each
     * batch arrives.
     */
    int searchPos = 0;
    AppPref appPref;
    /**
     * Queries newly stored in history during this visit; if it is non-empty, afterAdAction returns
     * result code 103.
     */
    ArrayList<String> addedQueries = new ArrayList<>();
    /**
     * onCreate replaces this with a handler whose callback runs the suggestion fetch.
     */
    Handler handler = new Handler();
    StaggeredGridLayoutManager manager;
    /**
     * 0 is normal, 2 means the detail screen was opened from the grid, and 1 means it has returned
     * (request 901). State 1 makes the next scroll event load a page, and state 2 makes
     * getImageData drop an arriving batch.
     */
    int detailScreenState = 0;
    SimpleCursorAdapter simpleCursorAdapter;
    static {
        // Runs once, when the class loads, so the native abcQ is available before any call to it.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in native-lib; makeApiCall passes its string to ApiCall.make together with the
     * typed text.
     */
    public static native String abcQ();
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so it gets the same exit path and result code
        // as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the search action view each time the menu is created. It expands the view at once,
     * shows options.query, binds suggestions through a cursor adapter, and connects submit and
     * typing to setSearch and to the debounce handler.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The cursor's "suggestion" column is shown in text1 of simple_list_item_1; the adapter
        // has a null cursor until the first suggestions arrive.
        final String[] from = new String[]{"suggestion"};
        final int[] to = new int[]{android.R.id.text1};
        simpleCursorAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field leaves the screen; returning false keeps the view
                // expanded meanwhile.
                onBackPressed();
                return false;
            }
        });

        searchView = (SearchView) searchItem.getActionView();
        // Together with expandActionView below, the field is open as soon as the screen appears.
        searchView.setIconified(false);
        searchItem.expandActionView();

        // When a query already exists, for example one from the launching intent, focus is cleared
        // so the field does not start in editing mode.
        if (!TextUtils.isEmpty(options.query)) {
            searchView.clearFocus();
        }
        LinearLayout searchEditFrame = searchView.findViewById(R.id.search_bar);
        LinearLayoutCompat.LayoutParams searchEditFrameParams = (LinearLayoutCompat.LayoutParams) searchEditFrame.getLayoutParams();
        // setMargins takes pixels, so this adds 10 px above and below the edit frame.
        searchEditFrameParams.setMargins(0, 10, 0, 10);
        searchEditFrame.setLayoutParams(searchEditFrameParams);
        searchEditFrame.setBackgroundColor(getResources().getColor(R.color.white));

        ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.SRC_IN);
        // With submit false, the text is only shown; onQueryTextSubmit does not fire and no new
        // search starts.
        searchView.setQuery(options.query, false);

        searchView.setFocusable(false);
        searchView.setSuggestionsAdapter(simpleCursorAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MatrixCursor cursor = (MatrixCursor) simpleCursorAdapter.getItem(position);
                // Column 1 is "suggestion"; column 0 is the "_id" that CursorAdapter requires.
                final String txt = cursor.getString(1);
                setSearch(txt);
                searchView.setQuery(txt, false);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                setSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Removing the pending message before posting a new one means a burst of
                    // keystrokes yields a single fetch, 300 ms after the last one.
                    handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                    handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                            AUTO_COMPLETE_DELAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches suggestions through ApiCall and swaps the adapter's cursor. The body is parsed as a
     * JSON array whose element 1 is an array of strings; for example ["cat",["cat","cats"]] gives
     * cursor rows (0,"cat") and (1,"cats"). changeCursor also closes the previous cursor.
     */
    private void makeApiCall(String newText) {
        ApiCall.make(MainActivity.this, abcQ(), newText, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ArrayList<String> feedList = new ArrayList<>();
                JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray().get(1).getAsJsonArray();
                for (JsonElement jsonElement1 :  jsonArray){
                    feedList.add(jsonElement1.getAsString());
                }
                simpleCursorAdapter.changeCursor(addToCursor(feedList));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Synchronous form of the suggestion fetch against the Google autocomplete endpoint, expecting
     * the same JSON shape as makeApiCall. It has a 3 s connect timeout and returns an empty list
     * on a non-success status; network errors propagate as IOException.
     */
    public ArrayList<String> suggestionQueryList(String newText) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("https://www.google.com/complete/search?hl=en&output=firefox&q=");
        try {
            // URL-encodes the text, so "red car" is sent as red+car.
            builder.append(URLEncoder.encode(newText, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            handler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        Request.Builder requestBuilder = new Request.Builder();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.connectTimeout(3000, TimeUnit.MILLISECONDS);

        OkHttpClient client = clientBuilder.build();
        Request request = requestBuilder.url(builder.toString()).get().build();
        // execute blocks the calling thread until the response headers arrive.
        okhttp3.Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            String res = response.body().string();
            JsonArray jsonArray = new JsonParser().parse(res).getAsJsonArray().get(1).getAsJsonArray();
            for (JsonElement jsonElement1 :  jsonArray){
                list.add(jsonElement1.getAsString());
            }
            return list;
        } else {
            // On failure the body is closed to release the connection; on success, string() reads
            // the body and closes it.
            response.body().close();
            return list;
        }


    }

    /**
     * Starts a fresh search. It clears the grid and notifies the adapter before any new batch can
     * arrive, resets the page to 0, stores the query in the shared options, records history, and
     * loads the first page.
     */
    private void setSearch(String newText) {
        // Must come before addHistory, because focusSearchView is where appPref is created.
        focusSearchView(false);
        imageDataArrayList.clear();
        imageDataAdapter.notifyDataSetChanged();
        searchPos = 0;
        options.query = newText;
        // A non-empty return records the query in addedQueries, which decides the result code when
        // leaving.
        if (!appPref.addHistory(options.query).isEmpty())
            addedQueries.add(newText);
        callSearch();
    }


    @Override
    public void onBackPressed() {
        // The activity does not finish here; afterAdAction finishes it.
        HomeActivity.BackPressedAd(this);
    }

    @Override
    public void afterAdAction() {
        // Returns the launching intent with code 103 when any query was newly added to history;
        // otherwise the screen finishes with the default result.
        if (addedQueries.size() > 0) {
            setResult(103, getIntent());
            finish();
        } else
            finish();
    }

    /**
     * Builds a two-column cursor, with the _id column that CursorAdapter requires, and uses list
     * indexes as ids: ["cat","cats"] gives (0,"cat") and (1,"cats").
     */
    private Cursor addToCursor(ArrayList<String> string) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "suggestion"});
        for (int i = 0; i < string.size(); i++) {
            final String item = string.get(i);
            cursor.addRow(new Object[]{i, item});
        }
        return cursor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings result is handled under request code 101 in onActivityResult.
        if (item.getItemId() == R.id.settings)
            startActivityForResult(new Intent(MainActivity.this, SearchSetting.class), 101);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From settings: the returned options replace the shared object, and if the user asked to
        // search with the options and the field has text, the search reruns from page 0.
        if (requestCode == 101) {
            if (data != null) {
                options = (SearchOptions) data.getSerializableExtra("searchOption");

                if (data.getBooleanExtra("searchWithOptionFlag", false)) {
                    if (!searchView.getQuery().toString().isEmpty())
                        setSearch(searchView.getQuery().toString());
                }
            }
        } else if (requestCode == 901) {
            // Back from the detail screen: state 1 makes the next scroll event load a page.
            detailScreenState = 1;
        }
    }

    /**
     * Clears the field's focus and creates a new AppPref, which setSearch needs before calling
     * addHistory.
     */
    private void focusSearchView(boolean focus) {
        searchView.clearFocus();
        appPref = new AppPref(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // permitAll lifts StrictMode thread checks, so blocking work such as the request in
        // suggestionQueryList is not flagged on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // A caller may pass a starting query under "SearchString".
        String intentData = getIntent().getStringExtra("SearchString");
        networkTimeout = findViewById(R.id.networkTimeout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before any callSearch, because callSearch uses imageDataAdapter.
        initRecyclerView();

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The text is read when the delayed message fires, not at the keystroke, so only
                // the latest text is queried; empty text fetches nothing.
                if (message.getData() != null) {
                    String newText = searchView.getQuery().toString();

                    if (TextUtils.isEmpty(newText)) {
                        return true;
                    } else {
                        try {
                            makeApiCall(newText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                return true;
            }
        });
        // A query from the intent loads the first page at once; otherwise the query is cleared so
        // the static options do not carry over the last one.
        if (intentData != null && !intentData.isEmpty()) {
            options.query = intentData;
            callSearch();
        } else
            options.query = "";
    }


    /**
     * Sets up a three-column vertical staggered grid. Tapping an image opens ImageDetailActivity
     * under request 901, and the scroll listener drives paging.
     */
    private void initRecyclerView() {

        this.recyclerView = findViewById(R.id.recyclerView);

        manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        // Without an item animator, the change and insert notices in getImageData take effect
        // without animation.
        this.recyclerView.setItemAnimator(null);
        imageDataAdapter = new ImageDataAdapter(imageDataArrayList, getApplicationContext(),
                position -> {
                    // State 2 marks the detail screen as open; the adapter's list goes to
                    // SetListClass, and the intent carries the list, the options and the tapped
                    // position.
                    detailScreenState = 2;
                    SetListClass.setImageDataList(imageDataAdapter.getList());
                    startActivityForResult(new Intent(MainActivity.this, ImageDetailActivity.class).
                                    putParcelableArrayListExtra("searchList", imageDataArrayList)
                                    .putExtra("searchOption", options)
                                    .putExtra("currentPos", position)
                            , 901);
                });
        recyclerView.setAdapter(imageDataAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loading = false;
            // visibleThreshold makes a load start once the visible rows come within 30 items of
            // the end.
            int visibleItemCount, totalItemCount, firstVisibleItem, visibleThreshold = 30, lastItemCount = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!scrollFlag && (imageDataArrayList.size() > 0)) {
                    totalItemCount = manager.getItemCount();
                    visibleItemCount = manager.getChildCount();
                    // The call returns one position per span; index 0 is the first column's.
                    firstVisibleItem = manager.findFirstVisibleItemPositions(null)[0];

                    // A batch counts as done only when the adapter count grows past the last
                    // recorded count. Until then, further scrolls do not trigger loads. A new
                    // search starts a shorter list, so the count is recorded afresh.
                    if (totalItemCount < lastItemCount)
                        lastItemCount = 0;
                    if (loading && totalItemCount > lastItemCount) {
                        loading = false;
                        lastItemCount = totalItemCount;
                    }


                    // Example: with 100 items, first visible 60 and 12 on screen, 72 >= 70, so the
                    // next page loads. The firstVisibleItem != 0 test keeps a short first page
                    // shown at the top from triggering a load.
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount - visibleThreshold
                            && firstVisibleItem != 0) {
                        loading = true;
                        detailScreenState = 0;
                        callSearch();

                    } else if (detailScreenState==1) {
                        loading = true;
                        detailScreenState = 0;
                        callSearch();
                    }


                }

            }
        });
    }



    @Override
    public void onClick(View v) {
        // imageSearchET only clears focus; tryAgain hides the timeout panel and retries the same
        // page with the current searchPos.
        switch (v.getId()) {
            case R.id.imageSearchET:
                focusSearchView(true);
                break;

            case R.id.tryAgain:
                networkTimeout.setVisibility(View.GONE);
                callSearch();
                break;
        }
    }

    /**
     * Does nothing for an empty query. Otherwise it marks a load in flight, shows the adapter's
     * loading state and starts a task for the current page, replacing any previous task.
     */
    private void callSearch() {
        if (!options.query.isEmpty()) {
            scrollFlag = true;
            imageDataAdapter.setLoadFinished(false);
            try {
                // A batch still in flight belongs to an older query or page and is dropped.
                if (searchClass != null)
                    searchClass.cancel(true);
                searchClass = new ImageSearchClass();
                // The task's batch arrives through getImageData.
                searchClass.setImageData(this::getImageData);
                searchClass.execute(options, searchPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty batch shows the timeout panel and ends the loading state. A batch that arrives
     * while the detail screen is open (state 2) is dropped, and only the loading state ends.
     * Otherwise the batch is appended and searchPos becomes position + 1. With 50 items and a
     * batch of 20, the list grows to 70, row 50 is marked changed, and 20 rows are reported as
     * inserted at getItemCount() - 20.
     */
    @Override
    public void getImageData(ArrayList<ImageData> batch, int position, String id) {
        if (batch.size() > 0) {
            if (2 == detailScreenState) {
                scrollFlag = false;
                imageDataAdapter.setLoadFinished(true);
                imageDataAdapter.notifyDataSetChanged();
                return;
            } else {
                searchClass.cancel(true);
                imageDataArrayList.addAll(batch);
            }
            scrollFlag = false;
            searchPos = position + 1;
            imageDataAdapter.setLoadFinished(true);
            // The spinner's row turns into the first new image and the others follow it, so the
            // grid keeps its place.
            imageDataAdapter.notifyItemChanged(imageDataArrayList.size() - batch.size());
            imageDataAdapter.notifyItemRangeInserted(imageDataAdapter.getItemCount() - batch.size(), batch.size());
        } else {
            networkTimeout.setVisibility(View.VISIBLE);
            imageDataAdapter.setLoadFinished(true);
            imageDataAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Holds one string with a getter and a setter.
     */
    public class MessageEvent {
        String string;
        public MessageEvent(String m){
            this.string = m;
        }
        public String getString() {
            return string;
        }
        public void setString(String string) {
            this.string = string;
        }
    }
    /**
     * Callback that receives a list of suggestion strings.
     */
    public interface SuggestionQueryList{
        void getSuggestionList(ArrayList<String> stringArrayList);
    }
}
