package com.mirarix.imagesearch.download.Model.Enum;

import com.mirarix.imagesearch.download.R;

/**
 * A search-settings choice: getKey() is the label's string resource, getValue() the filter token
 * sent with a search ("" sends none).
 */
public enum SearchSize {
    ANY_SIZE(R.string.any_size, ""),
    LARGE(R.string.large, "size:large"),
    MEDIUM(R.string.medium, "size:medium"),
    ICON(R.string.icon, "size:icon");

    private final int key;
    private final String value;

    SearchSize(int key, String value) {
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
