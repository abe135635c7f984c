// Replacement for the "hk.android.volley" Volley fork, written from the app's calls in com/velvono/http/*.java
// and com/velvono/quote/QuotationResponseListener.java. The fork's own types are kept (its Request has a
// protected `priority` field and a getHeaders() without a checked exception, and it has BadURLError), so they
// cannot be the served com.android.volley:volley:1.2.1 types; the network work (request queue, dispatcher
// threads, HttpURLConnection stack, retries, response cache, delivery on the main thread) is handed on to that
// served library through VolleyRequestAdapter.
package hk.android.volley;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Carries one app request through the served Volley queue: headers, body, content type, priority and retry
 * policy are read from the app's request, the served network response is handed to the app's
 * parseNetworkResponse, and the result or error is delivered (on the main thread, by the served queue) to the
 * app's deliverResponse / deliverError, with the served errors turned into this package's error classes.
 */
final class VolleyRequestAdapter<T> extends com.android.volley.Request<T> {

    private final Request<T> request;

    VolleyRequestAdapter(final Request<T> request) {
        super(request.getMethod(), request.getUrl(), error -> request.deliverError(toAppError(error)));
        this.request = request;
        setTag(request.getTag());
        setRetryPolicy(new RetryPolicyAdapter(request.getRetryPolicy()));
    }

    @Override
    public Map<String, String> getHeaders() {
        return request.getHeaders();
    }

    @Override
    public byte[] getBody() {
        return request.getBody();
    }

    @Override
    public String getBodyContentType() {
        return request.getBodyContentType();
    }

    @Override
    public com.android.volley.Request.Priority getPriority() {
        return com.android.volley.Request.Priority.valueOf(request.getPriority().name());
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<T> parsed = request.parseNetworkResponse(toAppResponse(response));
        if (parsed.isSuccess()) {
            return com.android.volley.Response.success(parsed.result, parsed.cacheEntry);
        }
        return com.android.volley.Response.error(new AppError(parsed.error));
    }

    @Override
    protected void deliverResponse(T response) {
        request.deliverResponse(response);
    }

    static NetworkResponse toAppResponse(com.android.volley.NetworkResponse response) {
        if (response == null) {
            return null;
        }
        return new NetworkResponse(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
    }

    static VolleyError toAppError(com.android.volley.VolleyError error) {
        if (error instanceof AppError) {
            return ((AppError) error).error;
        }
        String message = error.getMessage();
        Throwable cause = error.getCause();
        NetworkResponse response = toAppResponse(error.networkResponse);
        VolleyError appError;
        if (error instanceof com.android.volley.TimeoutError) {
            appError = new TimeoutError(message, cause, response);
        } else if (error instanceof com.android.volley.NoConnectionError) {
            appError = new NoConnectionError(message, cause, response);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            appError = new AuthFailureError(message, cause, response);
        } else if (error instanceof com.android.volley.ServerError) {
            appError = new ServerError(message, cause, response);
        } else if (error instanceof com.android.volley.ParseError) {
            appError = new ParseError(message, cause, response);
        } else if (cause != null && cause.getCause() instanceof MalformedURLException) {
            // The served network reports a malformed URL as RuntimeException("Bad URL ...", MalformedURLException).
            appError = new BadURLError(cause.getMessage(), cause.getCause(), response);
        } else {
            appError = new VolleyError(message, cause, response);
        }
        appError.setNetworkTimeMs(error.getNetworkTimeMs());
        return appError;
    }

    /** Carries an error made by the app's parseNetworkResponse through the served queue unchanged. */
    private static final class AppError extends com.android.volley.VolleyError {
        final VolleyError error;

        AppError(VolleyError error) {
            super(error);
            this.error = error;
        }
    }

    /** Lets the served dispatcher use the app's retry policy (timeout per attempt, retries). */
    private static final class RetryPolicyAdapter implements com.android.volley.RetryPolicy {
        private final RetryPolicy policy;

        RetryPolicyAdapter(RetryPolicy policy) {
            this.policy = policy;
        }

        @Override
        public int getCurrentTimeout() {
            return policy.getCurrentTimeout();
        }

        @Override
        public int getCurrentRetryCount() {
            return policy.getCurrentRetryCount();
        }

        @Override
        public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
            try {
                policy.retry(toAppError(error));
            } catch (VolleyError noMoreAttempts) {
                throw error;
            }
        }
    }
}
