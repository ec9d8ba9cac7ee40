/*
 * Keeps two boolean flags and a search history in SharedPreferences. The static flag methods use
 * the "userPref" file through the application context and write with commit. The instance methods
 * store the history as a Gson JSON string array under "data_history" in "IMAGE_SEARCH_APP".
 * addHistory and removeHistory read with getHistory(0), change the list, and rewrite the whole
 * array through saveHistory with the editor made in the constructor.
 */
package com.mirarix.imagesearch.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppPref {

    public static final String PREFS_NAME = "IMAGE_SEARCH_APP";
    public static final String DATA_HISTORY = "data_history";

    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;


    static final String MyPref="userPref";
    static final String IS_TERMS_ACCEPT="IS_TERMS_ACCEPT";
    static final String IS_RATE_US_SHOWN="IS_RATE_US_SHOWN";

    /**
     * Returns false until a value has been stored.
     */
    public static boolean IsTermsAccept(Context context) {
        SharedPreferences sharedPreferences=context.getApplicationContext().getSharedPreferences(MyPref,Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_TERMS_ACCEPT,false);
    }

    public static void setIsTermsAccept(Context context, boolean isTrue) {
        SharedPreferences sharedPreferences=context.getApplicationContext().getSharedPreferences(MyPref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(IS_TERMS_ACCEPT,isTrue);
        // commit writes before returning, so a read right after sees the new value.
        editor.commit();
    }

    public static boolean getIsRateUsShown(Context context) {
        SharedPreferences sharedPreferences=context.getApplicationContext().getSharedPreferences(MyPref,Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_RATE_US_SHOWN,false);
    }

    public static void setIsRateUsShown(Context context, boolean isTrue) {
        SharedPreferences sharedPreferences=context.getApplicationContext().getSharedPreferences(MyPref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(IS_RATE_US_SHOWN,isTrue);
        editor.commit();
    }

    public AppPref(Context context) {
        this.context = context;
        // One editor is created here and reused by every save.
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    public void saveHistory(List<String> data) {
        editor.putString(DATA_HISTORY, new Gson().toJson(data));
        editor.apply();
    }

    /**
     * Returns newData when it is appended, and "" when it is empty or already present (the match
     * is case-sensitive). The history holds at most 100 entries: adding a 101st removes index 0,
     * the oldest.
     */
    public String addHistory(String newData) {
        if (!newData.isEmpty()) {
            List<String> items = getHistory(0);

            if (items == null)
                items = new ArrayList<>();

            if (!items.contains(newData)) {
                items.add(newData);
                if (items.size() > 100) {
                    items.remove(0);
                }
                saveHistory(items);

                return newData;
            } else {
                return "";
            }
        }
        return "";
    }

    public void removeHistory(String data) {
        // Removes only the first equal entry. When no history is stored, an empty array is saved.
        ArrayList<String> items = getHistory(0);
        if (items != null) {
            items.remove(data);
            saveHistory(items);
        }
    }

    /**
     * reverse 1 gives the newest first, capped at 5; reverse 2 gives all entries newest first; any
     * other value keeps stored order, oldest first. Returns an empty list when nothing is stored.
     */
    public ArrayList<String> getHistory(int reverse) {

        ArrayList<String> items = new ArrayList<String>();
        if (settings.contains(DATA_HISTORY)) {

            String jsonHistory = settings.getString(DATA_HISTORY, null);

            List<String> mList = Arrays.asList(new Gson().fromJson(jsonHistory, String[].class));

            items = new ArrayList<>(mList);
            if (reverse == 1) {
                Collections.reverse(items);
                if (items.size() > 5)
                    items = new ArrayList<>(items.subList(0, 5));
            } else if (reverse == 2) {
                Collections.reverse(items);
            }
        }

        return items;
    }

}
