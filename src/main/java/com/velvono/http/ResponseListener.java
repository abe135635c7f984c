/*
 * Joins Volley's success and error listener types with two result callbacks, and defines the
 * shared status codes: SUCCESS 0, EMPTY and ERROR for data outcomes, and the ERR_ values for
 * failed requests. VolleyCompleteListener routes onResponse and onErrorResponse into onSuccessCode
 * and onErrorCode.
 */
package com.velvono.http;

import hk.android.volley.Response;

import org.json.JSONObject;

public interface ResponseListener
    extends Response.Listener<JSONObject>, Response.ErrorListener {

  String ERROR_MSG = "error parse";
  int ERROR = -2018;

  String EMPTY_MSG = "empty data";
  int EMPTY = 2018;

  String SUCCESS_MSG = "Success";
  int SUCCESS = 0;

  /** VolleyError error状态码 */
  int ERR_RESPONSE = -1;
  int ERR_PARSE = -102024;
  int ERR_IO_EXCEPTION = -102030;
  /** parse json error 格式化错误 */
  int ERR_PARSE_EXCEPTION = -102027;
  int ERR_SERVER = -102026;
  int ERR_AUTH_FAILURE = -102025;
  int ERR_NO_CONNECTION = -102022;
  int ERR_BAD_URL = -102021;
  int ERR_TIMEOUT = -102023;

  int ERR_SOCKET = -102028;
  int ERR_PARAMS = -102029;

  /**
   * 有返回,预编译字段解析成功
   *
   * @param response 服务器返回的整个字符串
   */
  void onSuccessCode(final JSONObject response);

  /**
   * 发生了一个异常
   *
   * @param code  错误码 (返回的错误码/自定义错误码)
   * @param error 错误的信息
   */
  void onErrorCode(int code, String error);
}
