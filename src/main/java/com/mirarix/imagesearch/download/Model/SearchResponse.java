/*
 * Target type for Gson. Each public field takes the JSON key of the same name, all as strings.
 */
package com.mirarix.imagesearch.download.Model;

public class SearchResponse {
    public String id;
    public String rid;
    public String tu;
    public String ou;
    public String pt;
    public String ity;
    public String oh;
    public String ow;
    public String ru;
}
