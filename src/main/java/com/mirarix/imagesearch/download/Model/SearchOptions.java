/*
 * Search settings passed to ImageSearchClass: the query, an optional similar-search hint, and five
 * enum filters. searchImageForQuery adds a hint or filter to the request only when it is
 * non-empty. It is Serializable so it can be passed as a single value.
 */
package com.mirarix.imagesearch.download.Model;

import com.mirarix.imagesearch.download.Model.Enum.SearchColor;
import com.mirarix.imagesearch.download.Model.Enum.SearchLicense;
import com.mirarix.imagesearch.download.Model.Enum.SearchSize;
import com.mirarix.imagesearch.download.Model.Enum.SearchTime;
import com.mirarix.imagesearch.download.Model.Enum.SearchType;

import java.io.Serializable;

public class SearchOptions  implements Serializable {


    public String query = "";

    public String similarSearchHint = "";

    public SearchType searchType = SearchType.ANY_TYPE;

    public SearchColor searchColor = SearchColor.ANY_COLOR;

    public SearchSize searchSize = SearchSize.ANY_SIZE;

    public SearchTime searchTime = SearchTime.ANY_TIME;

    public SearchLicense searchLicense = SearchLicense.NOT_FILTERED_BY_LICENSE;
}
