/*
 * Parses a JSON command string into a command name, a content string and a flat map of string
 * parameters. optString makes a missing command or content "" rather than null. Invalid JSON
 * prints the stack trace and leaves all fields null. getParamsElement returns "" for a missing key
 * or a missing map.
 */
package com.dz.app.main.web.bean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBean {
    private String command;
    private String content;
    private HashMap<String, String> params;

    public CommandBean(String params) {
        try {
            JSONObject json = new JSONObject(params);
            command = json.optString("command");
            content = json.optString("content");
            Object obj = json.opt("params");
            // Only an object-valued "params" fills the map; an absent or non-object value leaves
            // params null.
            if (obj instanceof JSONObject) {
                this.params = handleJSONObject((JSONObject) obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 遍历JSONObject，取出value，转为字符串
     */
    private HashMap<String, String> handleJSONObject(JSONObject jsonObject) {
        HashMap<String, String> objects = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Every value is stored as its String.valueOf text, so numbers and booleans become
            // their literal text and nested objects or arrays become their JSON text.
            Object value = jsonObject.opt(key);
            if (value != null) {
                objects.put(key, String.valueOf(value));
            }
        }
        return objects;
    }

    public String getParamsElement(String key) {
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }

    public String getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
