// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley;

public class RequestQueue {

    private final com.android.volley.RequestQueue queue;

    /** Made by toolbox.Volley.newRequestQueue around a started served queue. */
    public RequestQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(new VolleyRequestAdapter<>(request));
        return request;
    }
}
