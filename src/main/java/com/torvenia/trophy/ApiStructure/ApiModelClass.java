package com.torvenia.trophy.ApiStructure;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * The Volley queue that every screen shares, and the one call the Java screens make through it.
 * Each request is tagged with the context that made it, so queue.cancelAll(context) drops that
 * screen's requests.
 */
public class ApiModelClass {
    public static RequestQueue queue;

    public static void GetApiResponse(int method, String url, Context context, final Map<String, String> params,
                                      final Map<String, String> headers, final ServerCallback callback) {
        StringRequest request = new StringRequest(method, url,
                response -> callback.onSuccess(response, ""),
                error -> callback.onSuccess("", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        request.setTag(context);
        getQueue(context).add(request);
    }

    /** The one queue every screen's requests share, made on first use. */
    public static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
