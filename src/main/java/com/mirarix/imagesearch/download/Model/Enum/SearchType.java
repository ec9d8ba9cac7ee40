package com.mirarix.imagesearch.download.Model.Enum;

import com.mirarix.imagesearch.download.R;

/**
 * A search-settings choice: getKey() is the label's string resource, getValue() the filter token
 * sent with a search ("" sends none).
 */
public enum SearchType {
    ANY_TYPE(R.string.any_type, ""),
    FACE(R.string.face, "type:face"),
    PHOTO(R.string.photo, "type:photo"),
    CLIP_ART(R.string.clip_art, "type:clipart"),
    LINE_DRAWING(R.string.line_drawing, "type:lineart"),
    ANIMATED(R.string.animated, "type:animated");

    private final int key;
    private final String value;

    SearchType(int key, String value) {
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
