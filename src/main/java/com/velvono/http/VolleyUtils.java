/*
 * Keeps one Volley RequestQueue per SSLContext for the whole app and maps Volley failures to
 * integer codes for listeners. initTrustAllCerts must run first: it stores the Context, copies the
 * domain-to-SSLContext map, and builds the default queue on a fresh TLS context. Until it
 * succeeds, getRequestQueue throws IllegalStateException. Each getRequestQueue call looks up the
 * URL's domain. When the mapped SSLContext differs from the current one, it is initialised with
 * the platform trust managers, its queue is built or reused, and that queue becomes current.
 */
package com.velvono.http;

import android.content.Context;

import com.velvono.util.KtUtilsKt;

import hk.android.volley.AuthFailureError;
import hk.android.volley.BadURLError;
import hk.android.volley.NetworkResponse;
import hk.android.volley.NoConnectionError;
import hk.android.volley.ParseError;
import hk.android.volley.RequestQueue;
import hk.android.volley.ServerError;
import hk.android.volley.TimeoutError;
import hk.android.volley.VolleyError;
import hk.android.volley.toolbox.HurlStack;
import hk.android.volley.toolbox.Volley;

import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds the request queue in use. The queue is switched whenever the SSL context looked up for a
 * URL's domain differs from the one last used; each context's queue is built once and reused.
 */
public class VolleyUtils {
    /**
     * The queue handed to callers; it is null until initTrustAllCerts completes without an
     * exception.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Starts as null, so URLs whose domain has no mapped context get the default queue until a
     * mapped domain is first requested.
     */
    private static SSLContext currentSSLContext;
    private static Context mContext;
    /**
     * Keys are compared with the output of KtUtilsKt.getDomainName, so they must be in that same
     * form.
     */
    private static HashMap<String, SSLContext> sslContextMap = new HashMap<>();
    /**
     * Keyed by the SSLContext instances taken from sslContextMap; each entry is added the first
     * time its context is requested.
     */
    private static HashMap<SSLContext, RequestQueue> requestQueueMap = new HashMap<>();

    /**
     * Subtypes are checked in order, so the first match wins. A SocketException cause is
     * considered only when none of the six subtypes match. Otherwise the HTTP status is returned,
     * so a plain VolleyError carrying a 404 response gives 404; with no response the result is -1.
     */
    public static int getCodeBy(VolleyError error) {
        if (error instanceof ServerError) {
            return -102026;
        } else if (error instanceof NoConnectionError) {
            return -102022;
        } else if (error instanceof TimeoutError) {
            return -102023;
        } else if (error instanceof BadURLError) {
            return -102021;
        } else if (error instanceof ParseError) {
            return -102024;
        } else if (error instanceof AuthFailureError) {
            return -102025;
        } else if (error.getCause() instanceof SocketException) {
            return -102028;
        } else {
            NetworkResponse response = error.networkResponse;
            if (response != null) return response.statusCode;
            else return -1;
        }
    }

    public static RequestQueue getRequestQueue(String url) {
        if (mRequestQueue != null) {
            SSLContext context = findSSLContext(url);
            if (context != currentSSLContext) {
                try {
                    // Each context gets one queue, built on first use and reused afterwards.
                    RequestQueue queue = requestQueueMap.get(context);
                    if (queue == null) {
                        // init runs only when a context's queue is first built, so a context
                        // already in the map is not initialised again here.
                        context.init(null, createAllTrustManager(), new SecureRandom());
                        SSLSocketFactory socketFactory = context.getSocketFactory();
                        HurlStack stack = new HurlStack(null, socketFactory);
                        queue = Volley.newRequestQueue(mContext, stack);
                        requestQueueMap.put(context, queue);
                    }
                    mRequestQueue = queue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when building failed, so the next call for the same domain skips
                // rebuilding and returns the previous queue.
                currentSSLContext = context;
            }
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    private static SSLContext findSSLContext(String url) {
        String domain = KtUtilsKt.getDomainName(url);
        // Returns null for a domain missing from the map.
        return sslContextMap.get(domain);
    }

    /**
     * 使用https的情况下，使用这个方法初始化请求队列，
     * 证书由系统默认的信任库进行验证。
     */
    public static void initTrustAllCerts(Context context, Map<String, SSLContext> sslMap) {
        try {
            // Stored first because getRequestQueue later builds per-context queues with this
            // Context.
            mContext = context;
            // Adds to entries from any earlier call; the same domain is replaced by the new
            // context.
            sslContextMap.putAll(sslMap);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, createAllTrustManager(), new java.security.SecureRandom());
            SSLSocketFactory socketFactory = sc.getSocketFactory();
            HurlStack stack = new HurlStack(null, socketFactory);
            mRequestQueue = Volley.newRequestQueue(context, stack);
        } catch (Exception e) {
            // Exceptions are only printed; if the queue was not built, mRequestQueue stays null
            // and getRequestQueue throws.
            e.printStackTrace();
        }
    }

    private static TrustManager[] createAllTrustManager() throws GeneralSecurityException {
        // Use the platform's default trust managers to validate certificate chains
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        return tmf.getTrustManagers();
    }
}
