// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import hk.android.volley.RequestQueue;

public class Volley {

    /**
     * A started queue (disk cache in the app's cache dir, network dispatcher threads) over the given stack. It is
     * put together from the served parts rather than by the served Volley.newRequestQueue, whose class also links
     * the Apache HttpClient stack that the app does not use and that is not on the class path.
     */
    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        com.android.volley.RequestQueue queue = new com.android.volley.RequestQueue(
                new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack.stack));
        queue.start();
        return new RequestQueue(queue);
    }
}
