// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley.toolbox;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLSocketFactory;

/**
 * The HttpURLConnection stack: the served Volley HurlStack with the app's URL rewriter and socket factory. Its
 * response stream is read here so that an error status without a body (e.g. a bare 500) reaches the caller as
 * that status (ServerError, AuthFailureError) instead of failing on the missing error stream.
 */
public class HurlStack {

    public interface UrlRewriter {
        /** Returns the URL to use for the request, or null to drop it. */
        String rewriteUrl(String originalUrl);
    }

    final com.android.volley.toolbox.HurlStack stack;

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        stack = new com.android.volley.toolbox.HurlStack(
                urlRewriter == null ? null : urlRewriter::rewriteUrl, sslSocketFactory) {
            @Override
            protected InputStream createInputStream(com.android.volley.Request<?> request,
                                                    final HttpURLConnection connection) {
                InputStream in;
                try {
                    in = connection.getInputStream();
                } catch (IOException e) {
                    in = connection.getErrorStream();
                }
                if (in == null) {
                    in = new ByteArrayInputStream(new byte[0]);
                }
                return new FilterInputStream(in) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        connection.disconnect();
                    }
                };
            }
        };
    }
}
