// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
