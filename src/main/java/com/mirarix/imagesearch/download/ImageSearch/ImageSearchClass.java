/*
 * Runs an image search on a background thread. doInBackground takes a SearchOptions and a page
 * number, and searchImageForQuery builds the request URL from native-supplied parts plus the
 * option filters. It fetches the page through one shared OkHttpClient, parses each result's
 * embedded JSON into ImageData, and onPostExecute passes the list, the page and the id to the
 * GetImageData callback. setImageData must be called before execute for results to arrive.
 * suggestionQueryList and getSimilarQuery are blocking helpers that reuse the same client and
 * headers.
 */
package com.mirarix.imagesearch.download.ImageSearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mirarix.imagesearch.download.Activity.MainActivity;
import com.mirarix.imagesearch.download.Model.ImageData;
import com.mirarix.imagesearch.download.Model.SearchOptions;
import com.mirarix.imagesearch.download.Model.SearchResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageSearchClass extends AsyncTask<Object, Void, ArrayList<ImageData>> {
    String TAG = "ImageSearchClass";
    /**
     * Iterator over the result elements of the latest search. It is replaced on each call to
     * searchImageForQuery.
     */
    Iterator<Element> it;
    Response response;
    GetImageData getImageData;
    /**
     * Page number saved by doInBackground, so onPostExecute can report which page the results
     * belong to.
     */
    int pos;
    /**
     * Caller-supplied tag returned unchanged to the callback. It is empty when the no-argument
     * constructor is used.
     */
    String id = "";
    /**
     * Shared by all instances and created lazily by getClient, so every request reuses one
     * client.
     */
    private static OkHttpClient okHttpClient;

    // Request parts are provided by the native library
    static {
        // Runs once, when the class loads, so the native methods below can be called before any
        // request is built.
        System.loadLibrary("native-lib");
    }

    public ImageSearchClass() {

    }

    public ImageSearchClass(String id) {
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ImageData> doInBackground(Object... objects) {
        // objects[0] must be a SearchOptions and objects[1] an Integer. A wrong or missing
        // argument throws here, outside the try.
        SearchOptions searchOptions = ((SearchOptions) objects[0]);
        pos = (int) objects[1];
        ArrayList<ImageData> response = new ArrayList<>();
        // The callback can receive three outcomes: the parsed list, null for a non-success HTTP
        // status, or an empty list when anything in the search throws.
        try {
            return searchImageForQuery(searchOptions, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageData> s) {
        super.onPostExecute(s);
        try {
            // With no callback set, the resulting NullPointerException is caught and printed, and
            // the results are dropped.
            getImageData.getImageData(s, pos, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageData(GetImageData getImageData) {
        this.getImageData = getImageData;
    }

    public interface GetImageData {
        void getImageData(ArrayList<ImageData> imageData, int position, String id);
    }

    public ArrayList<ImageData> searchImageForQuery(SearchOptions searchOptions, int page) throws IOException {
        Locale locale = Locale.getDefault();
        // The page is sent twice: once as itself and once multiplied by 100. Page 2, for example,
        // sends "2" and "200".
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(sm())
                .host(g())
                .addPathSegment(ss())
                .addQueryParameter(qq(), searchOptions.query)
                .addQueryParameter(a1(), a3())
                .addQueryParameter(a2(), locale.toString())

                .addQueryParameter(a6(), String.valueOf(page))
                .addQueryParameter(a7(), String.valueOf(page * 100))
                .addQueryParameter(a4(), a5())
                .addQueryParameter(a10(), "3")
                .addEncodedQueryParameter(a8(), a9());

        urlBuilder.addQueryParameter(a11(), a12());

        // Filters are comma-joined in a fixed order: the similar-search hint (prefixed by a13),
        // then type, color, size, time and license. An empty value is skipped without leaving a
        // stray comma, so a type "X" and a size "Y" give "X,Y".
        boolean hasFilters = false;
        StringBuilder filterBuilder = new StringBuilder();
        if (!searchOptions.similarSearchHint.isEmpty()) {
            hasFilters = true;
            filterBuilder.append(a13()).append(searchOptions.similarSearchHint);
        }

        if (!searchOptions.searchType.getValue().isEmpty()) {
            if (hasFilters) {
                filterBuilder.append(",");
            }
            hasFilters = true;
            filterBuilder.append(searchOptions.searchType.getValue());
        }

        if (!searchOptions.searchColor.getValue().isEmpty()) {
            if (hasFilters) {
                filterBuilder.append(",");
            }
            hasFilters = true;
            filterBuilder.append(searchOptions.searchColor.getValue());
        }

        if (!searchOptions.searchSize.getValue().isEmpty()) {
            if (hasFilters) {
                filterBuilder.append(",");
            }
            hasFilters = true;
            filterBuilder.append(searchOptions.searchSize.getValue());
        }


        if (!searchOptions.searchTime.getValue().isEmpty()) {
            if (hasFilters) {
                filterBuilder.append(",");
            }
            hasFilters = true;
            filterBuilder.append(searchOptions.searchTime.getValue());
        }

        if (!searchOptions.searchLicense.getValue().isEmpty()) {
            if (hasFilters) {
                filterBuilder.append(",");
            }
            hasFilters = true;
            filterBuilder.append(searchOptions.searchLicense.getValue());
        }


        // The filter parameter is added only when at least one filter is non-empty. It is added
        // encoded, so the commas stay literal.
        if (hasFilters) {
            urlBuilder.addEncodedQueryParameter(a14(), filterBuilder.toString());
        }


        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder
                .url(urlBuilder.build())
                .get()
                .header("User-Agent", a16())
                .header("Referer", a15())
                .build();


        // Blocks until the call ends or the client's 30-second call timeout fails it with an
        // exception. doInBackground turns that exception into an empty list.
        response = getClient().newCall(request).execute();
        if (response.isSuccessful()) {

            ArrayList<ImageData> imgDataArrayList = new ArrayList<ImageData>();
            // string() reads the whole body into memory and closes it, so the success path needs
            // no separate close.
            String resp_body = response.body().string();

            Document doc = Jsoup.parse(resp_body);
            // Each element with the rg_meta class inside the body holds one result as JSON text,
            // and each one becomes one ImageData in document order.
            Elements contentItems = doc.select("body").select(".rg_meta");
            it = contentItems.iterator();
            while (it.hasNext()) {
                Element element = it.next();
                String response_str = element.text();
                SearchResponse obj = new Gson().fromJson(response_str, SearchResponse.class);
                ImageData imageData = new ImageData();
                imageData.id = obj.id;
                imageData.rid = obj.rid;
                // The thumbnail URL is stored as imageUrl, and the full-size URL as oImageUrl.
                imageData.imageUrl = obj.tu;
                imageData.oImageUrl = obj.ou;
                // Decodes HTML entities in the title to plain text.
                imageData.title = Html.fromHtml(obj.pt).toString();
                imageData.mimetype = obj.ity;
                // The width and height arrive as strings, and null or empty becomes 0. A
                // non-numeric value throws, which ends the whole search, so doInBackground returns
                // an empty list.
                imageData.height = (obj.oh != null && !obj.oh.isEmpty()) ? Integer.valueOf(obj.oh) : 0;
                imageData.width = (obj.ow != null && !obj.ow.isEmpty()) ? Integer.valueOf(obj.ow) : 0;
                imageData.openUrl = obj.ru;
                imgDataArrayList.add(imageData);
            }
            return imgDataArrayList;
        } else {
            response.body().close();
        }
        return null;
    }


    /**
     * Builds the shared client on first use and returns the same instance afterwards. Its
     * callTimeout bounds the whole call, including the body read.
     */
    private static OkHttpClient getClient() {
        if (okHttpClient != null) {
            return okHttpClient;

        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.callTimeout(30, TimeUnit.SECONDS);

        okHttpClient = builder.build();
        return okHttpClient;
    }


    /**
     * Blocks the calling thread. The callback is always invoked on that thread: with the parsed
     * strings on success, or with an empty list otherwise.
     */
    public void suggestionQueryList(String query, final MainActivity.SuggestionQueryList suggestionQueryList) throws IOException {
        ArrayList<String> suggestionList = new ArrayList<>();
        StringBuilder url = new StringBuilder();
        String suggestUri = "https://www.google.com/complete/search?hl=en&output=firefox&q=";
        url.append(suggestUri);
        try {
            url.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url.toString())
                .get()
                .build();

        Response response = getClient().newCall(request).execute();
        if (response.isSuccessful()) {

            String body = response.body().string();
            // Expects a JSON array whose second element is an array of strings. For example,
            // ["cat",["cat","cats"]] yields ["cat","cats"]; any other shape throws out of this
            // method.
            JsonArray jArr = new JsonParser()
                    .parse(body)
                    .getAsJsonArray()
                    .get(1)
                    .getAsJsonArray();
            for (JsonElement jObj : jArr) {
                suggestionList.add(jObj.getAsString());
            }
        }
        // Closing here covers the non-success path, where the body was never read.
        response.body().close();
        suggestionQueryList.getSuggestionList(suggestionList);

    }

    /**
     * Each native method returns one fixed piece of the request: scheme, host, path, parameter
     * names and values, or headers.
     */
    public native static String a1();

    public native static String a3();

    public native static String a4();

    public native static String a5();

    public native static String a6();

    public native static String a7();

    public native static String a12();

    public native static String a2();

    public native static String a10();

    public native static String a11();

    public native static String a13();

    public native static String a14();

    public native static String a16();

    public native static String a15();

    public native static String sm();

    public native static String g();

    public native static String ss();

    public native static String qq();

    public native static String a8();

    public native static String a9();


    public native static String aRela();

    public native static String aRela1();

    //=========== SIMILAR QUERY SEARCH =====================

    public String getSimilarQuery(String query, String id, String rid) {
        Request.Builder requestBuilder = new Request.Builder();
        // The id and the query are passed through Uri.encode, while rid is appended as given.
        String similarUrl = aRela() + Uri.encode(id, "utf-8") + "&q=" + Uri.encode(query, "utf-8") + "&docid=" + rid + aRela1();
        String response_body = "";
        String similarQuery = "";
        try {
            Request request = requestBuilder
                    .url(similarUrl)
                    .get()
                    .header("User-Agent", a16())
                    .header("Referer", a15())
                    .build();

            // Blocks the calling thread. Any failure, including a non-success status or no pattern
            // match, makes the method return "".
            Response response = getClient().newCall(request).execute();

            if (response.isSuccessful()) {
                response_body = response.body().string();
                try {

                    // The greedy ".+" makes this match after the last "rimg:", up to the next
                    // "&amp" after it; DOTALL lets it span lines. Example: "...rimg:ABC&amp..."
                    // yields "ABC". No match or an error yields "".
                    Pattern mPattern = Pattern.compile("^.+rimg:(.+?)&amp", Pattern.DOTALL);
                    Matcher mMatcher = mPattern.matcher(response_body);
                    if (mMatcher.find()) {
                        similarQuery = mMatcher.group(1);
                    }
                } catch (Exception e) {
                    similarQuery = "";
                }
            } else {
                response.body().close();
                similarUrl = "";
            }
        } catch (Exception e) {
            similarUrl = "";
        }
        return similarQuery;
    }



}
