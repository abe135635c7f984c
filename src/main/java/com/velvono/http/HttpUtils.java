/*
 * Builds Volley requests for GET and POST of strings and for POST of JSON objects, gives each its
 * headers, content type and retry policy, and adds it to the request queue VolleyUtils returns for
 * its URL. The void overloads run through doSync and fill missing arguments with defaults such as
 * the form-urlencoded type, DEFAULT_HEADER_MAP, no tag and DEFAULT_PARAMS. The overloads that
 * return a request build it, queue it and return it directly. Parsed JSONObjects and VolleyErrors
 * reach the caller's ResponseListener through ResponseListenerAdapter.
 */
package com.velvono.http;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.velvono.http.HttpUtilsFactory.ContentType;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import hk.android.volley.Request;
import hk.android.volley.Response;
import hk.android.volley.VolleyError;
import hk.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
  private static final String DEBUG_TAG = "HttpUtils";

  /**
   * These are the requestType values for the JSON-object POST. RT_DEFAULT keeps the superclass
   * headers when no header map is given, and RT_KEEP_ALIVE adds Connection: Keep-Alive. Any other
   * non-zero value sends only the JSON Content-Type and Accept headers.
   */
  private static final int RT_DEFAULT = 0;

  private static final int RT_KEEP_ALIVE = 2;

  /**
   * The convenience overloads pass this object; queue recognises it by reference and gives the
   * request a new HttpRetryPolicy instead of this instance's policy.
   */
  private static final HttpOtherParams DEFAULT_PARAMS = new HttpOtherParams();

  /**
   * One HashMap is shared by every request that receives it as its header map, so changing its
   * entries changes the headers of all later such requests.
   */
  private static final Map<String, String> DEFAULT_HEADER_MAP = createDefaultHeaderMap();

  /**
   * Returns a new map on each call, holding only the Accept header for UTF-8 JSON.
   */
  public static Map<String, String> createDefaultHeaderMap() {

    Map<String, String> map = new HashMap<>();
    map.put("Accept", "application/json; charset=utf-8");
    return map;
  }

  private static void doSync(Runnable runnable) {
    Thread thread = Thread.currentThread();
    String name = thread.getName();
    long id = thread.getId();
    // When ThreadUtils reports the main thread, the work is handed to ThreadUtils.requestSync; on
    // any other thread it runs immediately on the caller.
    if (ThreadUtils.isMainThread()) {
      ThreadUtils.requestSync(runnable);
    } else {
      runnable.run();
    }
  }

  /** 将参数在地址后面连接 */
  private static String mergeGetParam(String url, String requestParam) {

    return url + "?" + requestParam;
  }

  public static GetStringRequest get(
      final String url,
      final String params,
      final String contentType,
      final Map<String, String> mapHeader,
      final ResponseListener listener,
      final Object tag,
      final HttpOtherParams retryPolicy) {

    GetStringRequest request = createGetStringRequest(url, params, contentType, mapHeader, listener);
    queue(tag, request, retryPolicy);
    return request;
  }

  /**
   * 加载GET字符串
   *
   * @param url      请求地址
   * @param params   请求参数
   * @param listener 监听
   */
  public static void get(
      final String url,
      final String params,
      final Map<String, String> mapHeader,
      final ResponseListener listener) {

    // Uses the caller's header map as given; a null or empty map falls back to the superclass
    // headers in getHeaders.
    doSync(new Runnable() {
      @Override
      public void run() {

        get(url, params, ContentType.TEXT_X_WWW_FORM_URLENCODED, mapHeader, listener, null,
            DEFAULT_PARAMS);
      }
    });
  }

  public static void post(
      final String url,
      final JSONObject obj,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        // DEFAULT_HEADER_MAP is non-empty, so getHeaders returns it and the RT_DEFAULT branch is
        // never reached on this path.
        post(url, obj, DEFAULT_HEADER_MAP, RT_DEFAULT, listener, null, DEFAULT_PARAMS);
      }
    });
  }

  /** 通过Volley的队列来添加请求，无需处理请求入队 */
  private static void queue(final Object tag, final Request<?> request, HttpOtherParams params) {

    // With a null tag the request stays untagged, so it cannot be cancelled through
    // RequestQueue.cancelAll with a tag.
    if (tag != null) {
      request.setTag(tag);
    }
    // A null params object, or the shared default params, gets a fresh default policy (15 s
    // timeout and one retry) for each request, so retry state is not carried over.
    request.setRetryPolicy(
        params == null || params == DEFAULT_PARAMS ? new HttpRetryPolicy() : params.getRetryPolicy());
    // Tag and policy are set before add because the queue may start dispatching the request as
    // soon as it is added.
    VolleyUtils.getRequestQueue(request.getUrl()).add(request);
  }

  public static void post(
      final String url,
      final JSONObject obj,
      final Map<String, String> mapHeader,
      final ResponseListener listener) {

    // Delegates to the overload that takes HttpOtherParams, so this call also goes through doSync.
    post(url, obj, mapHeader, DEFAULT_PARAMS, listener);
  }

  public static void post(
      final String url,
      final JSONObject obj,
      final Map<String, String> mapHeader,
      final HttpOtherParams otherParams,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, obj, mapHeader, RT_DEFAULT, listener, null, otherParams);
      }
    });
  }

  /**
   * @return Volley请求，参数为空时返回null
   */
  @Nullable
  public static JsonObjectRequest post(
      final String url,
      final JSONObject obj,
      final Map<String, String> mapHeader,
      final int requestType,
      final ResponseListener listener,
      final Object tag,
      final HttpOtherParams otherParams) {

    // A null body is only logged: nothing is queued, the listener is never called, and null is
    // returned, which the void overloads discard.
    if (obj == null) {
      LogUtils.DEBUG.d(DEBUG_TAG, "post obj param is null");
      return null;
    }

    JsonObjectRequest request = createJsonObjectRequest(url, obj, mapHeader, requestType, listener);
    queue(tag, request, otherParams);
    return request;
  }

  /**
   * @param url      请求地址
   * @param params   请求参数
   * @param listener 监听
   */
  public static void post(
      final String url,
      final String params,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, params, ContentType.TEXT_X_WWW_FORM_URLENCODED, DEFAULT_HEADER_MAP, listener,
            null,
            DEFAULT_PARAMS);
      }
    });
  }

  public static void post(
      final String url,
      final String params,
      final Map<String, String> mapHeader,
      final HttpOtherParams otherParams,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, params, ContentType.TEXT_X_WWW_FORM_URLENCODED, mapHeader, listener, null,
            otherParams);
      }
    });
  }

  public static void post(
      final String url,
      final String params,
      final Map<String, String> mapHeader,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, params, ContentType.TEXT_X_WWW_FORM_URLENCODED, mapHeader, listener, null,
            DEFAULT_PARAMS);
      }
    });
  }

  public static void post(
      final String url,
      final String params,
      final String contentType,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, params, contentType, DEFAULT_HEADER_MAP, listener, null, DEFAULT_PARAMS);
      }
    });
  }

  @Nullable
  public static JsonObjectRequest postResult(
      final String url,
      final JSONObject obj,
      final ResponseListener listener) {

    // Unlike post(url, obj, listener), this skips doSync and runs on the calling thread so the
    // request can be returned; a null obj returns null.
    return post(url, obj, DEFAULT_HEADER_MAP, RT_DEFAULT, listener, null, DEFAULT_PARAMS);
  }

  public static void postJson(final String url, final String params,
      final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {

        post(url, params, ContentType.JSON, DEFAULT_HEADER_MAP, listener, null, DEFAULT_PARAMS);
      }
    });
  }

  /** 直接将原始字符串进行POST请求 */
  public static PostStringRequest post(
      final String url,
      final String params,
      final String contentType,
      final Map<String, String> mapHeader,
      final ResponseListener listener,
      final Object tag,
      final HttpOtherParams otherParams) {

    // Same rule as the JSON overload: null params are logged and nothing is queued, while an empty
    // string is still posted.
    if (params == null) {

      LogUtils.DEBUG.d(DEBUG_TAG, "post obj param is null");
      return null;
    }

    PostStringRequest request = createPostStringRequest(url, params, contentType, mapHeader,
        listener);
    queue(tag, request, otherParams);
    return request;
  }

  private static GetStringRequest createGetStringRequest(
      final String url, final String params,
      final String contentType, final Map<String, String> mapHeader,
      final ResponseListener listener) {

    return new GetStringRequest(
        mergeGetParam(url, params),
        null,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {

            ResponseListenerAdapter adapter = new ResponseListenerAdapter(listener);
            JSONObject jsonObject = null;
            // Any body that is not a JSON object, such as an array or plain text, becomes an empty
            // JSONObject. The listener therefore always gets a non-null object, and a
            // VolleyCompleteListener goes to onSuccessCode.
            try {
              jsonObject = new JSONObject(response);
            } catch (JSONException e) {
              jsonObject = new JSONObject();
            }
            adapter.response(url, params, jsonObject);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

            new ResponseListenerAdapter(listener).error(url, error, params);
          }
        }
    ) {
      @Override
      public Map<String, String> getHeaders() {

        // A non-empty header map replaces the superclass headers entirely instead of adding to
        // them.
        return mapHeader == null || mapHeader.size() <= 0 ? super.getHeaders() : mapHeader;
      }

      @Override
      public String getBodyContentType() {

        // TextUtils.isEmpty treats null and "" alike, and both fall back to the superclass content
        // type.
        return TextUtils.isEmpty(contentType) ? super.getBodyContentType() : contentType;
      }
    };
  }

  private static JsonObjectRequest createJsonObjectRequest(
      final String url,
      final JSONObject obj,
      final Map<String, String> mapHeader,
      final int requestType,
      final ResponseListener listener) {

    // Always a POST whose body is obj serialized by JsonObjectRequest. The library parses the
    // reply, and the request's JSON text is passed along as params, or "" when obj is null.
    return new JsonObjectRequest(
        Request.Method.POST,
        url,
        obj,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            new ResponseListenerAdapter(listener).response(
                url, obj != null ? obj.toString() : "", response);
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        new ResponseListenerAdapter(listener).error(
            url, error, obj != null ? obj.toString() : "");
      }
    }) {

      @Override
      public Map<String, String> getHeaders() {

        // A non-empty header map wins over requestType, so RT_KEEP_ALIVE with DEFAULT_HEADER_MAP
        // still sends only the Accept header.
        if (mapHeader != null && mapHeader.size() > 0) {
          return mapHeader;
        }
        if (requestType != RT_DEFAULT) {
          Map<String, String> headParams = new HashMap<String, String>();
          headParams.put("Content-Type", "application/json; charset=utf-8");
          headParams.put("Accept", "application/json; charset=utf-8");
          if (requestType == RT_KEEP_ALIVE) {
            headParams.put("Connection", "Keep-Alive");
          }
          return headParams;
        } else {
          return super.getHeaders();
        }
      }
    };
  }

  private static PostStringRequest createPostStringRequest(
      final String url,
      final String params,
      final String contentType,
      final Map<String, String> mapHeader,
      final ResponseListener listener) {

    return new PostStringRequest(
        url,
        params,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {

            ResponseListenerAdapter adapter = new ResponseListenerAdapter(listener);
            JSONObject jsonObject = null;
            try {
              // A body such as [1,2] becomes {"data":[1,2]}, the shape
              // JSONArrayVolleyResponseAdapter reads with optJSONArray("data"). The check does not
              // trim, so " [1,2]" goes to the object branch, fails, and ends up as an empty
              // object.
              if (response.startsWith("[") && response.endsWith("]")) {
                JSONArray jsonArray = new JSONArray(response);
                jsonObject = new JSONObject();
                jsonObject.put("data", jsonArray);
              } else {
                jsonObject = new JSONObject(response);
              }

            } catch (JSONException e) {
              // Any parse failure yields an empty object, so the listener is called with {} rather
              // than with an error.
              jsonObject = new JSONObject();
            }
            adapter.response(url, params, jsonObject);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

            new ResponseListenerAdapter(listener).error(url, error, params);
          }
        }
    ) {
      @Override
      public Map<String, String> getHeaders() {

        return mapHeader == null || mapHeader.size() <= 0 ? super.getHeaders() : mapHeader;
      }

      @Override
      public String getBodyContentType() {

        return TextUtils.isEmpty(contentType) ? super.getBodyContentType() : contentType;
      }
    };
  }
}
