/*
 * Persists login state in preference stores through PreferencesUtils: mostly "account_data", with
 * login history in "login_history" and per-install key material in "sp_data". Sensitive strings go
 * through toBase64 on write and base64ToString on read: AES with a key and IV cut from a random
 * string generated once per install, then Base64. This covers account, password, tokens,
 * serialized user beans and history lists. Many accessors take the shared reentrant LOCK, and some
 * nest calls: isGuest calls getAccount, and saveLoginMode goes through saveIsGuest to saveAccount.
 * Guest status is not stored as a flag; it is derived by comparing the stored account with
 * APIConfig's guest account.
 */
package com.dz.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dz.app.base.APIConfig;
import com.dz.app.entity.OpenAccInfoItem;
import com.dz.app.entity.ReadBannerItem;
import com.dz.app.entity.UserLoginItem;
import com.dz.app.entity.UserResItem;
import com.dz.app.main.user.bean.AppConfigBean;
import com.dz.app.main.user.bean.UserInfoBean;
import com.dz.app.manager.TradeManager;
import com.velvono.util.EncryptUtil;
import com.velvono.util.JsonUtil;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 登录信息获取工具
 */
public class AccountUtil {

    /**
     * 登录方式 0.用户密码登录
     */
    public static final int LOGIN_MODE_ACCOUNT_PWD = 0;
    /**
     * 登录方式 1.短信验证码登录
     */
    public static final int LOGIN_MODE_ACCOUNT_CODE = 1;
    /**
     * 登录方式 2.游客账号登录
     */
    public static final int LOGIN_MODE_ACCOUNT_GUEST = 2;
    /**
     * 登录方式 3.免密登录
     */
    public static final int LOGIN_MODE_ACCOUNT_NO_PWD = 3;
    /**
     * 登录方式 4. 线下开户成功, 用户登录自己账号
     */
    public static final int LOGIN_MODE_SERVICE_ACCOUNT = 4;

    /**
     * 登录方式 5. 第三方登录
     */
    public static final int LOGIN_MODE_THIRD_PARTY = 5;

    /**
     * 登录方式 6. 一键登录
     */
    public static final int LOGIN_MODE_ONE_KEY = 6;


    /**
     * Reverses toBase64: Base64-decodes the stored text, AES-decrypts it with the install key pair
     * from getKeys, and trims the result. Empty or null input is returned unchanged. Any exception
     * yields "", which getUserInfo treats as no data.
     */
    private static String base64ToString(Context context, String target) {
        if (TextUtils.isEmpty(target)) return target;
        try {
            target = EncryptUtil.base64ToString(target);
            Pair<String, String> keys = getKeys(context);
            String s = EncryptUtil.decryptByAes(target, keys.first, keys.second);
            return s == null ? target : s.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * AES-encrypts with the key pair from getKeys, then Base64-encodes so the stored value is
     * text. Empty or null input is returned unchanged, so saving an empty value clears the entry
     * rather than encrypting it. Any exception yields "".
     */
    private static String toBase64(Context context, String target) {
        if (TextUtils.isEmpty(target)) return target;
        try {
            Pair<String, String> keys = getKeys(context);
            String s = EncryptUtil.encryptByAes(target, keys.first, keys.second);
            return EncryptUtil.stringToBase64(s == null ? target : s);
        } catch (Exception e) {
            return "";
        }
    }

    private static Pair<String, String> getKeys(Context context) {
        // The first call on an install generates the random string and stores it Base64-encoded;
        // later calls decode the stored copy. Every encrypt and decrypt on the install therefore
        // uses the same key and IV, and removing "random_string2" leaves earlier encrypted values
        // unreadable.
        String randomNumString = PreferencesUtils.getString(context, "sp_data", "random_string2", "");
        if (TextUtils.isEmpty(randomNumString)) {
            randomNumString = StringUtils.getRandomStringLength64();
            PreferencesUtils.putString(context, "sp_data", "random_string2", EncryptUtil.stringToBase64(randomNumString));
        } else {
            randomNumString = EncryptUtil.base64ToString(randomNumString);
        }
        // Key is characters 3 to 18 and IV is characters 30 to 45, 16 characters each. The string
        // needs at least 46 characters or substring throws, which toBase64 and base64ToString
        // catch and turn into "".
        String key = randomNumString.substring(3, 19);
        String iv = randomNumString.substring(30, 46);
        return new Pair<>(key, iv);
    }

    /**
     * 保存登录账号
     *
     * @param context context
     * @param account account
     */
    public static void saveAccount(Context context, String account) {
        try {
            LOCK.lock();
            // An empty or null account is written as is, so calling this with "" clears the stored
            // account.
            if (!TextUtils.isEmpty(account)) {
                account = toBase64(context, account);
            }
            PreferencesUtils.putString(context, "account_data", "user_account", account);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 保存登录密码
     *
     * @param context  context
     * @param password password
     */
    public static void savePassword(Context context, String password) {
        try {
            LOCK.lock();
            if (!TextUtils.isEmpty(password)) {
                // Same encrypt-unless-empty rule as saveAccount, stored under "user_pwd".
                password = toBase64(context, password);
            }
            PreferencesUtils.putString(context, "account_data", "user_pwd", password);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 保存登录信息
     *
     * @param context     context
     * @param sessionCode sessionCode
     */
    public static void saveSessionCode(Context context, String sessionCode) {
        try {
            LOCK.lock();
            if (!TextUtils.isEmpty(sessionCode)) {
                sessionCode = toBase64(context, sessionCode);
            }
            PreferencesUtils.putString(context, "account_data", "session_code", sessionCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Reads the uniform token, not the "session_code" entry that saveSessionCode writes; only the
     * deprecated overload below reads that entry.
     */
    public static String getSessionCode() {
        return getUniformToken(BUtils.getApp());
    }

    /**
     * 获取登录信息
     *
     * @param context context
     * @return string
     */
    @Deprecated
    public static String getSessionCode(Context context) {
        try {
            LOCK.lock();
            String s = PreferencesUtils.getString(context, "account_data", "session_code");
            if (!TextUtils.isEmpty(s)) {
                s = base64ToString(context, s);
            }
            return s;
        } catch (Exception e) {
            return "";
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 获取统一登录token
     *
     * @return String
     */
    public static String getUniformToken(Context context) {
        try {
            LOCK.lock();
            String token = PreferencesUtils.getString(context, "account_data", "uniform_user_token", "");
            // An unset token comes back as "" without touching the key material; a stored token is
            // decrypted.
            return TextUtils.isEmpty(token) ? token : base64ToString(context, token);
        } catch (Exception e) {
            return "";
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 保存统一登录token
     *
     * @param context context
     * @param token   String
     */
    public static void saveUniformToken(Context context, String token) {
        try {
            LOCK.lock();
            if (!TextUtils.isEmpty(token)) {
                token = toBase64(context, token);
            }
            PreferencesUtils.putString(context, "account_data", "uniform_user_token", token);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 获取用户id
     *
     * @return int
     */
    public static int getCustomerId() {
        return getCustomerId(BUtils.getApp());
    }

    /**
     * 获取用户id
     *
     * @param context context
     * @return int
     */
    public static int getCustomerId(Context context) {
        try {
            LOCK.lock();
            return PreferencesUtils.getInt(context, "account_data", "customer_id");
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 保存登录方式
     *
     * @param context   context
     * @param loginMode loginMode
     */
    public static void saveLoginMode(Context context, int loginMode) {
        // Runs before taking LOCK. Guest mode (2) also overwrites the stored account with the
        // guest account, which isGuest later compares against; other modes leave the stored
        // account as it is.
        saveIsGuest(context, loginMode == LOGIN_MODE_ACCOUNT_GUEST);
        try {
            LOCK.lock();
            PreferencesUtils.putInt(context, "account_data", "user_login_mode", loginMode);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 获取登录方式
     *
     * @param context context
     * @return int
     */
    public static int getLoginMode(Context context) {
        try {
            LOCK.lock();
            // When no mode was ever saved, the default is LOGIN_MODE_ONE_KEY (6).
            return PreferencesUtils.getInt(context, "account_data", "user_login_mode", LOGIN_MODE_ONE_KEY);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Shared by many accessors here. It must stay reentrant: isGuest and saveIsGuest call
     * getAccount and saveAccount while already holding it, and a non-reentrant lock would block
     * there.
     */
    public static final Lock LOCK = new ReentrantLock();

    /**
     * 保存用户信息
     *
     * @param context  context
     * @param userInfo userInfo
     */
    public static void putUserInfo(Context context, UserInfoBean userInfo) {
        try {
            // A null bean stores null and clears the entry; unlike the token setters, this method
            // does not take LOCK.
            String s = userInfo == null ? null : JsonUtil.beanToJson(userInfo);
            if (s != null) {
                s = toBase64(context, s);
            }
            PreferencesUtils.putString(context, "account_data", "user_info", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @param context context
     * @return UserInfoBean
     */
    public static UserInfoBean getUserInfo(Context context) {
        UserInfoBean user = null;
        try {
            String userInfo = PreferencesUtils.getString(context, "account_data", "user_info");
            String base64ToString = base64ToString(context, userInfo);
            // Both checks matter: an empty stored value means nothing was saved, and an empty
            // decoded value means decryption failed. In either case null is returned.
            if (!TextUtils.isEmpty(userInfo) && !TextUtils.isEmpty(base64ToString)) {
                user = JsonUtil.jsonToBean(base64ToString, UserInfoBean.class);
            }
        } catch (Exception ignore) {
        }
        return user;
    }

    /**
     * 保存用户信息
     *
     * @param context  context
     * @param userInfo userInfo
     */
    public static void putUniformUserInfo(Context context, UserResItem userInfo) {
        try {
            String s = userInfo == null ? null : JsonUtil.beanToJson(userInfo);
            if (s != null) {
                s = toBase64(context, s);
            }
            PreferencesUtils.putString(context, "account_data", "user_info_uniform", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @param context context
     * @return UserResItem
     */
    public static UserResItem getUniformUserInfo(Context context) {
        UserResItem user = null;
        try {
            String userInfo = PreferencesUtils.getString(context, "account_data", "user_info_uniform");
            // Decryption or parse failures are swallowed, so callers get null both for "never
            // saved" and for "unreadable".
            if (!TextUtils.isEmpty(userInfo)) {
                user = JsonUtil.jsonToBean(base64ToString(context, userInfo), UserResItem.class);
            }
        } catch (Exception ignore) {
        }
        return user;
    }

    /**
     * Privacy and first-run flags are stored unencrypted and without LOCK.
     */
    public static void savePrivacyStatus(Context context, boolean show) {
        PreferencesUtils.putBoolean(context, "account_data", "is_privacy_show", show);
    }

    public static boolean getPrivacyStatus(Context context) {
        return PreferencesUtils.getBoolean(context, "account_data", "is_privacy_show");
    }

    public static void saveFirstRunning(Context context, boolean isFirst) {
        PreferencesUtils.putBoolean(context, "sp_data", "isFirstRun", isFirst);
    }

    public static boolean isFirstRunning(Context context) {
        // Defaults to true, so a fresh install counts as a first run until
        // saveFirstRunning(context, false) is called.
        return PreferencesUtils.getBoolean(context, "sp_data", "isFirstRun", true);
    }

    public static boolean isGuest(Context context) {
        try {
            LOCK.lock();
            // The stored account is decrypted through getAccount while LOCK is held, which is safe
            // only because the lock is reentrant. isLogin is simply the negation of this check.
            return APIConfig.getGuestAccount().equals(getAccount(context));
        } finally {
            LOCK.unlock();
        }
    }

    public static boolean isLogin(Context context) {
        return !isGuest(context);
    }

    /**
     * Held only in memory, so it starts false in each process; it is read and written under LOCK.
     */
    private static boolean isOverdue = false;

    public static boolean isOverdue() {
        try {
            LOCK.lock();
            return isOverdue;
        } finally {
            LOCK.unlock();
        }
    }

    public static void setOverdue(boolean overdue) {
        try {
            LOCK.lock();
            isOverdue = overdue;
        } finally {
            LOCK.unlock();
        }
    }

    public static boolean getAutoLoginStatus(Context context) {
        try {
            LOCK.lock();
            // Auto login is on by default until saveAutologin stores false.
            return PreferencesUtils.getBoolean(context, "account_data", "auto_login_switch", true);
        } finally {
            LOCK.unlock();
        }
    }

    public static void saveAutologin(Context context, boolean isAutoLogin) {
        try {
            LOCK.lock();
            PreferencesUtils.putBoolean(context, "account_data", "auto_login_switch", isAutoLogin);
        } finally {
            LOCK.unlock();
        }
    }

    public static int getKeepAliveTime(Context context) {
        try {
            LOCK.lock();
            // Returns 60 when no value was ever saved.
            return PreferencesUtils.getInt(context, "account_data",
                    "login_keep_alive", 60);
        } finally {
            LOCK.unlock();
        }
    }

    public static void saveKeepAliveTime(Context context, int time) {
        try {
            LOCK.lock();
            PreferencesUtils.putInt(context, "account_data",
                    "login_keep_alive", time);
        } finally {
            LOCK.unlock();
        }
    }

    public static void saveThirdPartyType(Context context, int type) {
        try {
            LOCK.lock();
            PreferencesUtils.putInt(context, "account_data",
                    "third_party_login_type", type);
        } finally {
            LOCK.unlock();
        }

    }

    public static int getThirdPartyType(Context context) {
        try {
            LOCK.lock();
            // Returns 0 when no third-party type was ever saved.
            return PreferencesUtils.getInt(context,
                    "account_data", "third_party_login_type", 0);
        } finally {
            LOCK.unlock();
        }

    }

    public static boolean hasOpenAccountInfo(Context context) {
        // True only when the stored info decodes to a bean. putOpenAccountInfo(null) stores "",
        // which reads back as absent.
        return getOpenAccountInfo(context) != null;
    }

    public static OpenAccInfoItem getOpenAccountInfo(Context context) {
        try {
            String s = PreferencesUtils.getString(context, "account_data",
                    "user_open_acc_info");
            if (TextUtils.isEmpty(s)) {
                return null;
            } else {
                // Any decryption or parse exception is caught below and also reported as null.
                return JsonUtil.jsonToBean(base64ToString(context, s), OpenAccInfoItem.class);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void putOpenAccountInfo(Context context, OpenAccInfoItem item) {
        try {
            PreferencesUtils.putString(context, "account_data",
                    "user_open_acc_info", item == null ? "" : toBase64(context,
                            JsonUtil.beanToJson(item)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putReadBanner(Context context, String key, ReadBannerItem item) {
        // Stored as plain JSON without encryption, under a key the caller chooses inside
        // "account_data". That key must not match the fixed keys used elsewhere in this class.
        PreferencesUtils.putString(context, "account_data", key, JsonUtil.beanToJson(item));
    }

    public static ReadBannerItem getReadBanner(Context context, String key) {
        return JsonUtil.jsonToBean(PreferencesUtils.getString(context,
                "account_data", key), ReadBannerItem.class);
    }

    public static List<UserLoginItem> getLoginAccountList(Context context, int loginType) {

        // Mode 0 maps to "history_login_mobile", mode 2 to "history_trade_account", and every
        // other mode to "history_login_account". saveLoginAccountList repeats this mapping, and
        // the two must stay identical.
        String accountSpKey =
                loginType == AccountUtil.LOGIN_MODE_ACCOUNT_PWD ? "history_login_mobile" :
                        loginType == LOGIN_MODE_ACCOUNT_GUEST ? "history_trade_account" : "history_login_account";
        try {
            String json = PreferencesUtils.getString(context,
                    "login_history", accountSpKey);
            json = TextUtils.isEmpty(json) ? json : base64ToString(context, json);
            List<UserLoginItem> list = JsonUtil.jsonToBeanList(json, new TypeToken<List<UserLoginItem>>() {
            }.getType());
            // Callers always get a list, empty when nothing is stored, decryption fails or parsing
            // fails.
            return list == null ? new ArrayList<>(0) : list;
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
    }

    public static void saveLoginAccountList(Context context, List<UserLoginItem> loginHistory, int loginType) {
        try {
            String json = JsonUtil.bean2JsonArray(loginHistory);
            // Same mode-to-key mapping as getLoginAccountList; an empty JSON string is stored
            // without encryption.
            String accountSpKey =
                    loginType == AccountUtil.LOGIN_MODE_ACCOUNT_PWD ? "history_login_mobile" :
                            loginType == LOGIN_MODE_ACCOUNT_GUEST ? "history_trade_account" : "history_login_account";
            PreferencesUtils.putString(context,
                    "login_history",
                    accountSpKey, TextUtils.isEmpty(json) ? json : toBase64(context, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHKPhoneLegal(String phone) {
        try {
            // Eight digits whose first digit is 5, 6, 8 or 9. For example, "91234567" matches,
            // while "71234567" and "9123456" do not.
            String reg = "^(5|6|8|9)\\d{7}$";
            Pattern pattern = Pattern.compile(reg);
            // Only PatternSyntaxException is caught, so a null phone propagates as an exception
            // from matcher.
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * 手机号验证
     */
    public static boolean isSGPhoneLegal(String phone) {
        try {
            // Eight digits starting with 8 or 9. For example, "81234567" matches, while "61234567"
            // does not.
            String reg = "^(8|9)\\d{7}$";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    public static boolean bindTrade(Context context) {
        UserResItem uniformUserInfo = getUniformUserInfo(context);
        // getBindTrade returns a Boolean that may be null, and it is checked before unboxing. A
        // missing user or a missing flag both mean false.
        if (uniformUserInfo != null && uniformUserInfo.getBindTrade() != null) {
            return uniformUserInfo.getBindTrade();
        }
        return false;
    }


    public static void saveIsGuest(Context context, boolean isGuest) {
        try {
            LOCK.lock();
            // Passing false does nothing; it does not clear a previously stored guest account.
            if (isGuest) {
                saveAccount(context, APIConfig.getGuestAccount());
            }
        } finally {
            LOCK.unlock();
        }
    }

    public static String getH5ServerUrl(Context context) {
        // Prefers h5ServerUrl from the config ThemeUtil returns. Only when there is no config is
        // the URL derived from the API server path by text replacement, and a path without "1080"
        // comes back unchanged.
        AppConfigBean appConfig = ThemeUtil.getAppConfig(context);
        if (appConfig != null) {
            return appConfig.h5ServerUrl;
        }
        String domainUrl = APIConfig.getServerPath();
        return domainUrl.replace("1080", "8058/appdist");
    }

    public static void saveBiometricType(Context context, int biometricType) {
        try {
            LOCK.lock();
            // Written to the store name TradeManager gives for an empty trade account.
            PreferencesUtils.putInt(context, TradeManager.INSTANCE.getTradeAccountSpName(""),
                    "trade_biometric_type", biometricType);
        } finally {
            LOCK.unlock();
        }
    }

    public static int getBiometricType(Context context, String tradeAccount) {
        try {
            LOCK.lock();
            // Read from the store name TradeManager gives for this trade account; returns 0 when
            // nothing is stored there.
            return PreferencesUtils.getInt(context, TradeManager.INSTANCE.getTradeAccountSpName(tradeAccount),
                    "trade_biometric_type", 0);
        } finally {
            LOCK.unlock();
        }
    }

    public static String getAccount(Context context) {
        try {
            LOCK.lock();
            String account = PreferencesUtils.getString(context, "account_data",
                    "user_account");
            // An empty stored account is returned as is; otherwise it is decrypted, and failure
            // gives "".
            return !TextUtils.isEmpty(account) ? base64ToString(context, account) : account;
        } catch (Exception e) {
            return "";
        } finally {
            LOCK.unlock();
        }
    }

    public static String getNewAccount(Context context) {
        // Null for a guest; otherwise the decrypted stored account.
        return isLogin(context) ? getAccount(context) : null;
    }
}
