/*
 * Holds connection settings: payload limit, keep-alive, read timeout, reconnect delay,
 * auto-reconnect and SSL contexts. Payload, keep-alive and timeout are fixed at construction,
 * while the other fields stay mutable. getSSLContext(String) picks a per-host context from
 * sslContextMap by the URL's host part, or falls back to the default sslContext.
 */
package dz.app.quote.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class DZNetWorkOptions {
    /**
     * These shared instances can still be changed through their setters, and such a change reaches
     * every user of the instance.
     */
    public static final DZNetWorkOptions DEFAULT_OPTIONS = new DZNetWorkOptions();
    /**
     * Same values as the defaults except that keepAlive is false.
     */
    public static final DZNetWorkOptions REQ_ONCE_OPTIONS = new DZNetWorkOptions(512 * 1024, false, 6000);

    public final int payloadLength;
    public final boolean keepAlive;
    public final long readTimeOut;
    /**
     * Defaults to 3000, read back through getRetryConnectDelay.
     */
    public long retryConnectDelay = 3000;
    public boolean autoReconnectEnable = true;
    public SSLContext sslContext;

    public SSLContext getSSLContext() {
        return sslContext;
    }

    /**
     * 根据最终连接的地址获取sslContext实例
     *
     * @param addressUrl 只取host部分
     */
    public SSLContext getSSLContext(String addressUrl) {
        if (TextUtils.isEmpty(addressUrl)) {
            return sslContext;
        }
        // replace removes every occurrence of each scheme string, not only a leading one.
        String tmpUrl = addressUrl
                .replace("http://", "")
                .replace("https://", "")
                .replace("ws://", "")
                .replace("wss://", "");

        if (!tmpUrl.contains("/") || TextUtils.isEmpty(tmpUrl)) {
            return sslContext;
        }

        String key = tmpUrl.substring(0, tmpUrl.indexOf("/"));
        new StringBuilder().append("key=").append(key);
        if (sslContextMap.containsKey(key)) {
            return sslContextMap.get(key);
        }

        return sslContext;
    }

    /**
     * 设置sslContextMap
     *
     * @param sslContextMap 以host为key 以sslContext的实例为val
     */
    public void setSSLContextMap(Map<String, SSLContext> sslContextMap) {
        // The map's contents are replaced wholesale; a null argument throws from putAll after the
        // old entries have already been cleared.
        this.sslContextMap.clear();
        this.sslContextMap.putAll(sslContextMap);
    }

    public Map<String, SSLContext> sslContextMap = new HashMap<>();

    /**
     * Defaults are 512 * 1024 = 524288 payload bytes, keep-alive on and a 6000 read timeout.
     */
    public DZNetWorkOptions() {
        this(512 * 1024, true, 6000);
    }

    public DZNetWorkOptions(long readTimeOut) {
        this(512 * 1024, true, readTimeOut);
    }


    public DZNetWorkOptions(int payloadLength, boolean keepAlive, long readTimeOut) {
        this.payloadLength = payloadLength;
        this.keepAlive = keepAlive;
        this.readTimeOut = readTimeOut;
    }

    /**
     * 最大载荷
     *
     * @return 载荷长度
     */
    public int getPayloadLength() {
        return payloadLength;
    }

    /**
     * 是否保活
     */
    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * 读取数据超时
     *
     * @return 超时时间毫秒
     */
    public long getReadTimeOut() {
        return readTimeOut;
    }

    public long getRetryConnectDelay() {
        return retryConnectDelay;
    }

    /**
     * 重连间隔时间
     */
    public void setRetryConnectDelay(long retryConnectDelay) {
        this.retryConnectDelay = retryConnectDelay;
    }

    /**
     * 是否自动重连
     */
    public boolean isAutoReconnectEnable() {
        return autoReconnectEnable;
    }

    /**
     * 设置是否自动重连
     */
    public void setAutoReconnectEnable(boolean autoReconnectEnable) {
        this.autoReconnectEnable = autoReconnectEnable;
    }


    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }
}
