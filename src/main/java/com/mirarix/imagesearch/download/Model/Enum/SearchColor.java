package com.mirarix.imagesearch.download.Model.Enum;

import com.mirarix.imagesearch.download.R;

/**
 * A search-settings choice: getKey() is the label's string resource, getValue() the filter token
 * sent with a search ("" sends none).
 */
public enum SearchColor {
    ANY_COLOR(R.string.any_color, ""),
    FULL_COLOR(R.string.full_color, "color:full"),
    BLACK_AND_WHITE(R.string.black_and_white, "color:gray"),
    TRANSPARENT(R.string.transparent, "color:transparent"),
    RED(R.string.red, "color:red"),
    GREEN(R.string.green, "color:green"),
    BLUE(R.string.blue, "color:blue");

    private final int key;
    private final String value;

    SearchColor(int key, String value) {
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
