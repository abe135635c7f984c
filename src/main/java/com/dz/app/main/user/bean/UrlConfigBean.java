/*
 * Holders for server endpoint data. The outer class carries only an int flag. The nested Server
 * describes one endpoint by address, ports, ids, name, key and type, plus a client-side error
 * mark. The role constants are distinct single-bit values, so several roles fit into one int.
 */
package com.dz.app.main.user.bean;

import java.io.Serializable;

/**
 * Not Serializable itself; only the nested Server implements Serializable.
 */
public class UrlConfigBean {

    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Serializable, so an instance can go through Java serialization, such as into an Android
     * Bundle. Every field here is a primitive or String, and any field added must be serializable
     * too.
     */
    public static class Server implements Serializable {

        private int exchangeId;
        private int httpPort;
        private String ip;
        private int maxConnection;
        private int serverId;
        private String serverKey;
        private String serverName;
        private int serverNetId;
        private int serverPort;
        private int serverType;
        private int type;
        private int flag;

        /**
         * Each value sets one bit (1, 2, 4, 8, 32), so roles combine with OR and are tested with
         * AND. For example, QUOTE_SERVER | TRADE_SERVER is 3, and (3 & TRADE_SERVER) != 0 holds.
         */
        public static final int QUOTE_SERVER = 1; //行情服务器标志
        public static final int TRADE_SERVER = 2;  //交易服务器标志
        public static final int MESSAGE_SERVER = 4; //消息服务器标志
        public static final int WARNING_SERVER = 8; //预警服务器标志
        public static final int INFO_SERVER = 32; //信息服务器标志

        /**
         * Starts false with no constructor to change it, so only setErrServer turns it on. It is
         * not transient, so it is serialized with the rest of the object.
         */
        private boolean isErrServer = false;

        public int getExchangeId() {
            return exchangeId;
        }

        public int getFlag() {
            return flag;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public String getIp() {
            return ip;
        }

        public int getMaxConnection() {
            return maxConnection;
        }

        public int getServerId() {
            return serverId;
        }

        public String getServerKey() {
            return serverKey;
        }

        public String getServerName() {
            return serverName;
        }

        public int getServerNetId() {
            return serverNetId;
        }

        public int getServerPort() {
            return serverPort;
        }

        public int getServerType() {
            return serverType;
        }

        public int getType() {
            return type;
        }

        public void setExchangeId(int exchangeId) {
            this.exchangeId = exchangeId;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setMaxConnection(int maxConnection) {
            this.maxConnection = maxConnection;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public void setServerKey(String serverKey) {
            this.serverKey = serverKey;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public void setServerNetId(int serverNetId) {
            this.serverNetId = serverNetId;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }

        public void setServerType(int serverType) {
            this.serverType = serverType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isErrServer() {
            return isErrServer;
        }

        public void setErrServer(boolean errServer) {
            isErrServer = errServer;
        }
    }
}
