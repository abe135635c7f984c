// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    protected Priority priority = Priority.NORMAL;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Priority getPriority() {
        return priority;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Form parameters sent as the body when getBody() is not overridden; none by default. */
    protected Map<String, String> getParams() {
        return null;
    }

    protected String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), encoding))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return encoded.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
