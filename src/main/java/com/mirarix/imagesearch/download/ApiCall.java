package com.mirarix.imagesearch.download;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley GET requests on one request queue for the app.
 */
public class ApiCall {
    private static RequestQueue requestQueue;

    /**
     * Requests url followed by the URL-encoded text; the body reaches listener on the main thread.
     */
    public static void make(Context context, String url, String text, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue.add(new StringRequest(url + Uri.encode(text), listener, errorListener));
    }
}
