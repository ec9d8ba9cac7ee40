package com.mirarix.imagesearch.download.Model.Enum;

import com.mirarix.imagesearch.download.R;

/**
 * A search-settings choice: getKey() is the label's string resource, getValue() the filter token
 * sent with a search ("" sends none).
 */
public enum SearchLicense {
    NOT_FILTERED_BY_LICENSE(R.string.not_filtered_by_license, ""),
    REUSE_WITH_MODIFICATION(R.string.reuse_with_modification, "license:reuse-modify"),
    REUSE(R.string.reuse, "license:reuse"),
    NONCOMMERCIAL_REUSE(R.string.noncommercial_reuse, "license:noncommercial");

    private final int key;
    private final String value;

    SearchLicense(int key, String value) {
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
