package com.dranolin.wifiyemenapp;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * Talks to the API. AnServerData posts a JSON body and hands the reply text to the callback on
 * the main thread; on failure the callback gets the error text with the URL in it, so callers
 * (which close their progress dialogs there) hide it from the user because it contains
 * MainActivity.url.
 */
public class JSONClass {
    private static RequestQueue queue;
    private Context context;

    public interface VolleyCallback {
        void onSuccessResponse(String result);
    }

    public JSONClass() {
    }

    public JSONClass(Context context) {
        this.context = context;
    }

    public void AnServerData(int method, final String url, JSONObject body, final VolleyCallback callback) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        JsonRequest<String> request = new JsonRequest<String>(method, url, body == null ? null : body.toString(), null, null) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // the server answers Arabic text in UTF-8 whatever its headers say
                return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onSuccessResponse(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                callback.onSuccessResponse(error + "\n" + url);
            }
        };
        // no automatic retry: a repeated POST could sell or transfer twice
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(request);
    }

    /**
     * Synchronous GET returning the body text; call it off the main thread.
     */
    public String ServerData(String url) {
        try {
            Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (Exception e) {
            return e + "\n" + url;
        }
    }
}
