/*
 * Mutable account record for the customer, with plain getters and setters for identity, contact,
 * organisation and login-state fields. copy() overwrites one instance from another in place.
 * ModifyUserInfoModel.queryUserInfo fills one from the customer-info response through
 * JsonUtil.jsonToBean.
 */
package com.dz.app.main.user.bean;

/**
 * No constructor sets anything, so a new bean has int fields at 0 and String fields at null until
 * they are set or parsed; a fresh bean reports customerId 0.
 */
public class UserInfoBean {

    private int customerId;
    private String customerKey;
    private String email;
    private String expiryDate;
    private String iconUrl;
    private String loginName;
    private String mobile;
    private String orgCode;
    private String platformCode;
    private String pwd;
    private int signAgreement;
    private int state;
    private int loginErrorCount;//登录错误次数
    private String nickName;//昵称
    private int loginMode;//登录方式
    /**
     * copy() never touches this field, so code that refreshes a record with copy() keeps whatever
     * session code it already had.
     */
    private String sessionCode;

    /**
     * Does nothing when given null; otherwise overwrites field by field. It copies thirteen of the
     * sixteen fields, while mobile, loginErrorCount and sessionCode keep this instance's values.
     * String fields end up sharing the source's references, which is harmless because String is
     * immutable.
     */
    public void copy(UserInfoBean userInfoBean){
        if(userInfoBean != null){
            this.customerId = userInfoBean.getCustomerId();
            this.nickName = userInfoBean.getNickName();
            this.loginName = userInfoBean.getLoginName();
            this.pwd = userInfoBean.getPwd();
            this.iconUrl = userInfoBean.getIconUrl();
            this.email = userInfoBean.getEmail();
            this.customerKey = userInfoBean.getCustomerKey();
            this.expiryDate = userInfoBean.getExpiryDate();
            this.orgCode = userInfoBean.getOrgCode();
            this.platformCode = userInfoBean.getPlatformCode();
            this.state = userInfoBean.getState();
            this.signAgreement = userInfoBean.getSignAgreement();
            this.loginMode = userInfoBean.getLoginMode();
        }
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public String getEmail() {
        return email;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLoginErrorCount() {
        return loginErrorCount;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public int getSignAgreement() {
        return signAgreement;
    }

    public int getState() {
        return state;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLoginErrorCount(int loginErrorCount) {
        this.loginErrorCount = loginErrorCount;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public void setSignAgreement(int signAgreement) {
        this.signAgreement = signAgreement;
    }

    public void setState(int state) {
        this.state = state;
    }
}
