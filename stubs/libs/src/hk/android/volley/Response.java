// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
