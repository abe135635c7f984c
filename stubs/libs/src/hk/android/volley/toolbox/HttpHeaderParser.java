// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley.toolbox;

import java.util.Map;

import hk.android.volley.Cache;
import hk.android.volley.NetworkResponse;

public class HttpHeaderParser {

    /** The charset named in the Content-Type header, or ISO-8859-1 (HTTP's default). */
    public static String parseCharset(Map<String, String> headers) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers);
    }

    /** The charset named in the Content-Type header, or the given default. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    /** The cache entry for the response from its caching headers, or null when it must not be cached. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        com.android.volley.Cache.Entry parsed = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(
                new com.android.volley.NetworkResponse(response.statusCode, response.data, response.headers,
                        response.notModified, response.networkTimeMs));
        if (parsed == null) {
            return null;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = parsed.data;
        entry.etag = parsed.etag;
        entry.serverDate = parsed.serverDate;
        entry.lastModified = parsed.lastModified;
        entry.ttl = parsed.ttl;
        entry.softTtl = parsed.softTtl;
        entry.responseHeaders = parsed.responseHeaders;
        entry.allResponseHeaders = parsed.allResponseHeaders;
        return entry;
    }
}
