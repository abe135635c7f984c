/*
 * Each post overload asks the subclass's needEncryption whether to send encrypted. True forwards
 * to EncryptHttpUtils with the stored public key and key URL, and false forwards to HttpUtils. The
 * constructor also calls needEncryption before any subclass constructor body has run, so the
 * answer must not depend on subclass fields. When it returns false, both key fields stay null.
 */
package com.velvono.http;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class HttpUtilsFactory {

  private String publicKey;

  private String privateKeyUrl;

  protected HttpUtilsFactory(String publicKey, String privateKeyUrl) {

    if (needEncryption()) {
      this.publicKey = publicKey;
      this.privateKeyUrl = privateKeyUrl;
    }
  }

  public abstract boolean needEncryption();

  public void post(String url, String params, ResponseListener httpResponse) {

    if (needEncryption()) {
      EncryptHttpUtils.post(url, privateKeyUrl, params, publicKey, httpResponse);
    } else {
      HttpUtils.post(url, params, httpResponse);
    }
  }

  public void post(String url, JSONObject object, ResponseListener httpResponse) {

    if (needEncryption()) {
      EncryptHttpUtils.post(url, privateKeyUrl, object, publicKey, httpResponse);
    } else {
      HttpUtils.post(url, object, httpResponse);
    }
  }

  public void post(String url, String params, String contentType, ResponseListener listener) {

    if (needEncryption()) {
      EncryptHttpUtils.post(url, privateKeyUrl, params, publicKey, contentType, listener);
    } else {
      try {
        // In plain mode a JSON content type is parsed into a JSONObject and sent by the doSync
        // JSON overload. Other types go straight to the raw-string overload on the calling thread,
        // with no header map and null params, so queue gives a fresh default policy.
        if (ContentType.JSON.equals(contentType)) {
          HttpUtils.post(url, new JSONObject(params), listener);
        } else {
          HttpUtils.post(url, params, contentType, null, listener, null, null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void post(String url, String params, String contentType,
                   HashMap<String, String> headerMap, ResponseListener listener) {

    if (needEncryption()) {
      EncryptHttpUtils.post(url, privateKeyUrl, params, publicKey, contentType, headerMap,
          listener);
    } else {
      try {
        if (ContentType.JSON.equals(contentType)) {
          HttpUtils.post(url, new JSONObject(params), headerMap, listener);
        } else {
          HttpUtils.post(url, params, contentType, headerMap, listener, null, null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public interface ContentType {
    String TEXT_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=utf-8";
    String TEXT = "application/text";
    /**
     * Content types are compared with equals, so application/json written without the charset
     * takes the raw-string path.
     */
    String JSON = "application/json; charset=utf-8";
  }
}
