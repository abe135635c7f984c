/*
 * Sends POST requests through OkHttp with payloads encrypted per public key. A session key and a
 * server token are negotiated once per public key, then reused to AES-encrypt requests and decrypt
 * replies flagged as encrypted. Every post overload passes through postEncryptionInitKey, which
 * runs initKey when either value is missing. It then calls postEncryption, which encrypts the body
 * and adds the token, and finally postImpl, which sends the request and parses the reply. Keys,
 * tokens and global headers live in static synchronized maps shared by all callers. A reply code
 * of 9901 or 9902 drops the cached pair, renegotiates and resends the original parameters. Results
 * and errors reach the caller through ResponseListenerAdapter.
 */
package com.velvono.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.velvono.util.EncryptUtil;
import com.velvono.util.PreferencesUtils;

import hk.android.volley.VolleyError;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptHttpUtils {
    /**
     * Shared client for every request. Retry on connection failure is off, so a failed connection
     * goes to onFailure without an automatic retry.
     */
    private static final OkHttpClient client
            = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor())
            .retryOnConnectionFailure(false).build();
    /**
     * Headers added to every request. Iterating it needs the map's own lock, which addHeaders
     * takes.
     */
    private static final Map<String, String> headerMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Session key per public key. Its first 16 characters are the AES key and the rest are the IV.
     */
    private static final Map<String, String> keyMap = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Server token per public key. It is written side by side with keyMap in every place that sets
     * or clears either map.
     */
    private static final Map<String, String> tokenMap = Collections.synchronizedMap(new HashMap<>(2));

    private static final String KEY_KEY = "key";
    private static final String TOKEN_KEY = "token";
    private static final String SHARE_KEY = "share_key";

    /**
     * Locks headerMap while iterating, because a synchronized map's iterators are not guarded by
     * its internal lock. builder.header replaces any earlier value with the same name.
     */
    private static void addHeaders(Request.Builder builder) {
        synchronized (headerMap) {
            for (String key : headerMap.keySet()) {
                builder.header(key, headerMap.get(key));
            }
        }
    }

    /**
     * Applied after the shared headers, so a per-call header with the same name overrides the
     * shared one.
     */
    private static void addTempHeaders(Request.Builder builder, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            builder.header(key, headers.get(key));
        }
    }

    /**
     * Reads the stored key from preferences using SHARE_KEY and KEY_KEY, and turns an empty value
     * into null. It does not consult keyMap.
     */
    public static String getKey(Context context) {
        String key = PreferencesUtils.getString(context, SHARE_KEY, KEY_KEY);
        if (TextUtils.isEmpty(key))
            key = null;
        return key;
    }

    /**
     * Same lookup as getKey, but for the stored token, with an empty value mapped to null.
     */
    public static String getToken(Context context) {
        String token = PreferencesUtils.getString(context, SHARE_KEY, TOKEN_KEY);
        if (TextUtils.isEmpty(token))
            token = null;
        return token;
    }

    /**
     * Makes a fixed key, sends it RSA-encrypted to the key URL, and caches the returned token
     * under publicKey. A nonzero code in a successful reply calls the failed callback.
     */
    private static void initKey(final String url, final String srcParams, final String publicKey, final SimpleCallback callback) {
        // pair.first is kept as the session key, and pair.second is the value sent as paramKey.
        Pair<String, String> pair = EncryptUtil.encryptFixedByRSA(publicKey);
        final String key = pair.first;
        String encrypStr = pair.second;
        HttpContentParams2 params = new HttpContentParams2();
        params.put("paramKey", encrypStr);
        VolleyCompleteListener listener = new VolleyCompleteListener() {

            @Override
            public void onSuccessCode(JSONObject json) {
                // The reply arrived, so the business result is decided by its code field. A
                // missing code reads as 0 and counts as success.
                int code = json.optInt("code");
                String msg = json.optString("msg");
                if (code == 0) {
                    // A missing result stores a null token, and postEncryption then sends the
                    // parameters unencrypted.
                    String token = json.optString("result", null);

                    // The cache is updated before the callback, so the resend inside success finds
                    // the new pair.
                    keyMap.put(publicKey, key);
                    tokenMap.put(publicKey, token);
                    if (callback != null) {
                        callback.success(key, token);
                    }
                } else if (callback != null) {
                    callback.failed(params.build(), code, msg);
                }
            }
            @Override
            public void onErrorCode(int code, String msg) {
                if (callback != null) {
                    callback.failed(params.build(), code, msg);
                }
            }
        };
        // The key request goes to url as both the target and the key URL, always form-encoded and
        // without per-call headers. srcParams rides along only so the original request can be
        // resent if this reply itself asks for renegotiation.
        postImpl(url, url, params.build(), srcParams, publicKey, "application/x-www-form-urlencoded; charset=utf-8", null, listener);
    }

    /**
     * Defaults the content type to form encoding. postEncryption replaces that type with
     * application/text once a key exists.
     */
    public static void post(String url, String pkUrl, String params, String pk, ResponseListener listener) {
        post(url, pkUrl, params, pk, "application/x-www-form-urlencoded; charset=utf-8", listener);
    }

    private static void postEncryption(
            final String url,
            final String pkUrl,
            final String srcParams,
            final String publicKey,
            String type,
            Map<String, String> headers,
            final ResponseListener listener) {
        // Encrypts only when both key and token are present. Otherwise the plain srcParams go out
        // with the caller's type.
        String key = keyMap.get(publicKey);
        String token = tokenMap.get(publicKey);
        String params = srcParams;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
            // An encrypted payload is no longer form data, so the form type becomes
            // application/text. Other types, such as JSON, are kept.
            if ("application/x-www-form-urlencoded; charset=utf-8".equals(type)) {
                type = "application/text";
            }
            // Stored in the shared headerMap, so this token is sent with every later request from
            // this class, whatever its public key.
            headerMap.put("token", token);
            // For example, a 32-character key gives a 16-character AES key and a 16-character IV.
            // A key shorter than 16 characters throws here.
            params = EncryptUtil.encryptByAes(srcParams, key.substring(0, 16), key.substring(16));
        }

        // srcParams is passed along with the encrypted body, so a renegotiation can re-encrypt the
        // original text with the new key.
        postImpl(url, pkUrl, params, srcParams, publicKey,  type, headers, listener);
    }

    private static void postEncryptionInitKey(
            final String url,
            final String pkUrl,
            final String params,
            final String publicKey,
            final String type,
            final Map<String, String> headers,
            final ResponseListener listener) {
        // A missing key or token triggers negotiation first. The request is sent only from the
        // success callback, and a failure is reported against pkUrl.
        String key = keyMap.get(publicKey);
        String token = tokenMap.get(publicKey);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
            initKey(pkUrl, params, publicKey, new SimpleCallback() {
                @Override
                public void success(String key, String token) {
                    postEncryption(url, pkUrl, params, publicKey, type, headers, listener);
                }

                @Override
                public void failed(String params, int code, String msg) {
                    ResponseListenerAdapter adapter = new ResponseListenerAdapter(listener);
                    adapter.error(pkUrl, new VolleyError("code:" + code + ", msg:" + msg), params);
                }
            });
        } else {
            postEncryption(url, pkUrl, params, publicKey, type, headers, listener);
        }
    }

    /**
     * contentParams is the body actually sent, possibly encrypted, and it is what the error
     * callbacks receive. srcParams is the plain original, used only for a resend.
     */
    private static void postImpl(final String url, final String pkUrl,
                                 String contentParams, final String srcParams, final String pk, String type,
                                 Map<String, String> headers, final ResponseListener listener) {
        MediaType mediaType = MediaType.parse(type);
        RequestBody body = RequestBody.create(mediaType, contentParams);
        Request.Builder builder = new Request.Builder().url(url).post(body);
        addHeaders(builder);
        if (headers != null){
            addTempHeaders(builder, headers);
        }
        Request request = builder.build();
        // Asynchronous: both callbacks run on an OkHttp worker thread, not on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ResponseListenerAdapter adapter = new ResponseListenerAdapter(listener);
                adapter.error(url, new VolleyError(e), contentParams);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseListenerAdapter adapter = new ResponseListenerAdapter(listener);
                String result = null;
                JSONObject obj = null;
                String header = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        adapter.error(url, new VolleyError("response body is null"), contentParams);
                        return;
                    }
                    // 原始内容
                    result = responseBody.string();
                    // Response Header Content-encrypt
                    header = response.header("content-encrypt");
                    // Boolean.parseBoolean treats a missing header as false. Only the value "true"
                    // in any case, on content-encrypt or else on _enc, marks the body as
                    // encrypted.
                    boolean isEncrypt = Boolean.parseBoolean(header);
                    if (!isEncrypt) {
                        header = response.header("_enc");
                        isEncrypt = Boolean.parseBoolean(header);
                    }

                    if (isEncrypt) {
                        String key = keyMap.get(pk);
                        // If the key was cleared between the request and the response, an error
                        // is reported.
                        if (key == null) {
                            adapter.error(url, new VolleyError("key is null"), contentParams);
                            return;
                        }
                        String aesKey = key.substring(0, 16);
                        String aesIv = key.substring(16);
                        result = EncryptUtil.decryptByAes(result, aesKey, aesIv);
                    }

                    if (!TextUtils.isEmpty(result)) {
                        // A JSON array result is wrapped under "data"
                        if (result.startsWith("[") && result.endsWith("]")) {
                            JSONArray array = new JSONArray(result);
                            HttpContentParams params = new HttpContentParams();
                            params.put("data", array);
                            obj = params.get();
                        } else {
                            obj = new JSONObject(result);
                        }
                    } else {
                        // An empty body becomes an empty object, whose code reads as 0, so it is
                        // delivered as a normal response.
                        obj = new JSONObject();
                    }

                    // optInt gives 0 when code is absent, so replies without a code go straight to
                    // adapter.response.
                    int code = obj.optInt("code");
                    // Either code discards the cached pair for pk and renegotiates. On success the
                    // original srcParams are posted again through the public post path, which
                    // encrypts them with the new key.
                    if (code == 9902 || code == 9901) {
                        keyMap.put(pk, null);
                        tokenMap.put(pk, null);

                        initKey(pkUrl, srcParams, pk, new SimpleCallback() {
                            @Override
                            public void failed(String params, int code, String msg) {
                                ResponseListenerAdapter adapter1 = new ResponseListenerAdapter(listener);
                                adapter1.error(pkUrl, new VolleyError("code:" + code + ", msg:" + msg), params);
                            }

                            @Override
                            public void success(String key, String token) {
                                // The resend uses the content type of the first request.
                                post(url, pkUrl, srcParams, pk, type, listener);
                            }
                        });
                    } else {
                        adapter.response(url, contentParams, obj);
                    }
                } catch (JSONException e) {
                    // JSON parse failures are reported as errors that carry the parameters that
                    // were sent.
                    adapter.error(url, new VolleyError(e), contentParams);
                }
            }
        });
    }

    /**
     * Installs a known key and token for publicKey, so later posts with that key skip negotiation.
     */
    public static void setCustomKeyToken(String publicKey, String key, String token) {
        keyMap.put(publicKey, key);
        tokenMap.put(publicKey, token);
    }

    /**
     * Sends JSON content. A null object becomes an empty body string.
     */
    public static void post(String url, String pkUrl, JSONObject params, String pk, ResponseListener listener) {
        String type = "application/json; charset=utf-8";
        String data = params == null ? "" : params.toString();
        postEncryptionInitKey(url, pkUrl, data, pk, type, null, listener);
    }

    public static void post(String url, String pkUrl, String params, String pk, String type, ResponseListener listener) {
        postEncryptionInitKey(url, pkUrl, params, pk, type, null, listener);
    }

    public static void post(String url, String pkUrl, String params, String pk, String type, Map<String, String> headers, ResponseListener listener) {
        postEncryptionInitKey(url, pkUrl, params, pk, type, headers, listener);
    }

    /**
     * Sets the shared Accept-Language header for every later request.
     */
    public static void setLanguage(String lang) {
        headerMap.put("Accept-Language", lang);
    }

    /**
     * Sets the shared sessionCode header for every later request.
     */
    public static void setSessionCode(String sessionCode) {
        headerMap.put("sessionCode", sessionCode);
    }

    /**
     * Reads the whole response body into a string and rebuilds the response with a fresh body,
     * because a ResponseBody can be read only once. postImpl then reads the rebuilt copy.
     */
    private static class LoggingInterceptor implements Interceptor {
        private static final String TAG = "LoggingInterceptor";
        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            request.url().toString();
            Response response = chain.proceed(request);

            ResponseBody body = response.body();
            MediaType mediaType = null;
            String bodyString = "";
            if (body != null) {
                mediaType = body.contentType();
                bodyString = body.string();
            }
            return response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
        }
    }

    /**
     * Negotiation outcome. success receives the new key and token; failed receives the sent
     * parameters and the reply's code and message.
     */
    public interface SimpleCallback {
        void success(String key, String token);
        void failed(String params, int code, String msg);
    }
}
