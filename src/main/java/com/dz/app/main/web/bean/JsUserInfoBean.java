/*
 * Plain public fields for login, session, organization, profile and trading state, read and
 * written directly with no checks.
 */
package com.dz.app.main.web.bean;

public class JsUserInfoBean {
  public boolean isLogin;
  public String userId;
  public String sessionId;
  public String sessionCode;
  public String orgCode;
  public String nickName;
  public String mobile;
  public String bcanStatus;
  /**
   * 用户是否开通了交易功能
   */
  public boolean bindTrade;
  /**
   * 资金账号序号
   */
  public String tradingAccSeq;
  /**
   * 交易token
   */
  public String tradeToken;
  public String trade2faCode;
}
