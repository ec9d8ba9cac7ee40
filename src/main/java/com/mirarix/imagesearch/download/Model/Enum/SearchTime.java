package com.mirarix.imagesearch.download.Model.Enum;

import com.mirarix.imagesearch.download.R;

/**
 * A search-settings choice: getKey() is the label's string resource, getValue() the filter token
 * sent with a search ("" sends none).
 */
public enum SearchTime {
    ANY_TIME(R.string.any_time, ""),
    PAST_DAY(R.string.past_day, "time:day"),
    PAST_WEEK(R.string.past_week, "time:week");

    private final int key;
    private final String value;

    SearchTime(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
