/*
 * Wraps Android SharedPreferences so callers read and write typed values by file name and key.
 * Each call fetches the named file in MODE_PRIVATE; a null or empty name falls back to
 * DEFAULT_DATA, except in clear and remove, which pass the name through unchanged. Typed getters
 * return the caller's default when a key is absent, or false, -1 or null in the short overloads.
 * Writes go through commit and report success, while saveObject stores a Java-serialized object as
 * a Base64 string with apply, and readObject reverses that encoding, returning null on any
 * failure.
 */
package com.velvono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

/**
 * SharedPreferences读写工具
 */
public class PreferencesUtils {

    // 数据所在默认配置文件标记
    public static final String DEFAULT_DATA = "sp_data";

    /**
     * 功能描述：清除文件
     *
     * @param context Context
     * @param name    ：数据所在配置文件标记
     */
    public static boolean clear(Context context, String name) {
        // The name is used as given, without the empty-name fallback; every key in the file is
        // removed and commit blocks until the write finishes, returning whether it succeeded.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().clear().commit();
    }

    public static boolean containKey(Context context,String configName,String keyName) {
        // Goes through getSP, so an empty configName checks the default file.
        return getSP(context,configName).contains(keyName);
    }

    public static SharedPreferences getSP(Context mCurrentContext,String configName) {
        // Shared lookup with the empty-name fallback; the other methods repeat the same expression
        // inline, all resolving to DEFAULT_DATA.
        return mCurrentContext.getSharedPreferences(
                TextUtils.isEmpty(configName) ? DEFAULT_DATA : configName,
                Context.MODE_PRIVATE);
    }

    /**
     * 功能描述：取得文件中的数据
     *
     * @param context  Context
     * @param name     ：数据所在配置文件标记
     * @param key      ：存储的key
     * @param defValue ：默认值
     */
    public static boolean getBoolean(Context context, String name, String key,
                                     boolean defValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; SharedPreferences throws ClassCastException if
        // the key holds a value of another type.
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key) {
        // Missing keys read as false.
        return getBoolean(context, name, key, false);
    }

    public static float getFloat(Context context, String name, String key,
                                 float defValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defValue);
    }

    public static float getFloat(Context context, String name, String key) {
        // Missing keys read as -1, so a stored -1 cannot be told apart from an absent key.
        return getFloat(context, name, key, -1);
    }

    public static int getInt(Context context, String name, String key,
                             int defValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(Context context, String name, String key) {
        // Same -1 default as getFloat.
        return getInt(context, name, key, -1);
    }

    public static long getLong(Context context, String name, String key,
                               long defValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    public static long getLong(Context context, String name, String key) {
        // Same -1 default as getFloat.
        return getLong(context, name, key, -1);
    }

    public static String getString(Context context, String name, String key,
                                   String defValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        // A null defValue is returned as null when the key is missing.
        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(Context context, String name, String key) {
        // checkName gives the same fallback as the inline expression; a missing key returns null.
        return getString(context, checkName(name), key, null);
    }

    /**
     * 功能描述：设置数据到文件中
     *
     * @param context Context
     * @param name    ：数据所在配置文件标记
     * @param key     ：存储的key
     * @param value   ：内容
     */
    public static boolean putBoolean(Context context, String name, String key,
                                     boolean value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the new value reached storage, so
        // calling this on the main thread blocks for the disk write.
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean putFloat(Context context, String name, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                TextUtils.isEmpty(name) ? DEFAULT_DATA : name,Context.MODE_PRIVATE);
        // Same synchronous commit and result as putBoolean.
        return sharedPreferences.edit().putFloat(key, value).commit();
    }

    public static boolean putInt(Context context, String name, String key,
                                 int value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public static boolean putLong(Context context, String name, String key,
                                  long value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public static boolean putString(Context context, String name, String key,
                                    String value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                        Context.MODE_PRIVATE);
        // Passing a null value removes the key, as SharedPreferences.Editor defines.
        return sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * 功能描述：读取存储对象
     *
     * @param context Context
     * @param name    ：数据所在配置文件标记
     * @param key     ：存储的key
     */
    public static Object readObject(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                Context.MODE_PRIVATE);
        // A missing key and an empty stored string both return null without decoding.
        String wordBase64 = sp.getString(key, "");
        if (TextUtils.isEmpty(wordBase64)) {
            return null;
        }
        try {
            // 将base64格式字符串还原成byte数组
            byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
            // The decoded bytes must be a Java serialization stream written by saveObject;
            // malformed Base64 raises IllegalArgumentException, caught below.
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                // The caller casts the result; if the stored class is gone or has changed
                // incompatibly, the ClassNotFoundException or IOException is printed and null is
                // returned.
                return ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // The catch-all also covers runtime errors from decoding or deserialization, so those
            // failures end in null instead of propagating.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like clear, the name is not defaulted, so an empty name does not fall back to DEFAULT_DATA
     * here.
     */
    public static boolean remove(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().remove(key).commit();
    }


    /**
     * 功能描述：整个对象存储数据到文件中
     *
     * @param context Context
     * @param name    ：数据所在配置文件标记
     * @param key     ：存储的key
     * @param object  : 所要存储的对象，必须继承Serializable接口
     */
    public static void saveObject(Context context, String name, String key,
                                  Object object) {
        SharedPreferences sp = context.getSharedPreferences(
                TextUtils.isEmpty(name) ? DEFAULT_DATA : name,
                Context.MODE_PRIVATE);
        // The object and everything it references must be Serializable; otherwise writeObject
        // throws NotSerializableException, an IOException, and nothing is stored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // 将byte数组编码成base64的字符串
            String bytesToBase64 = Base64.encodeToString(baos.toByteArray(),
                    Base64.DEFAULT);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, bytesToBase64);
            // apply updates the in-memory copy at once and writes to disk in the background, so
            // unlike the put methods no success flag is returned; a readObject right after still
            // sees the new value.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 名字为null或空字符串时使用默认名
    private static String checkName(String name) {
        return TextUtils.isEmpty(name) ? DEFAULT_DATA : name;
    }

    public static Map<String, ?> getAll(Context context, String name) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(checkName(name),
                        Context.MODE_PRIVATE);
        // Returns every entry in the file; SharedPreferences requires callers not to modify this
        // map.
        return sharedPreferences.getAll();
    }

}
