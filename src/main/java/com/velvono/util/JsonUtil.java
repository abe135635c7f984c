/*
 * Converts between Java objects and JSON in two ways. Gson, through one shared instance, handles
 * whole-bean serialization and typed parsing. org.json code handles reflection-based field
 * filling, map building and header-row tables. Several org.json helpers rebuild a JSON string and
 * hand it back to Gson through jsonToBean or jsonToBeanList, so Gson's field-naming rules decide
 * their output. Most parse failures are caught: the map and list helpers return empty containers,
 * and fromJsonString skips only the failing field.
 */
package com.velvono.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON转化工具：对象与字符串(Json Array)的转化
 */

public class JsonUtil {
    /**
     * One Gson instance serves every call; Gson keeps no per-call state, so concurrent callers can
     * share it.
     */
    private static final Gson gson = new Gson();

    /**
     * bean集合转json字符串(Json Array)
     */

    public static String bean2JsonArray(List<?> data) {
        // A null or empty list gives "[]" rather than null, so callers get a parsable array.
        if (null == data || data.size() == 0) { return "[]"; }
        int len = data.size();
        StringBuilder build = new StringBuilder("[");
        for (int i = 0; i < len; i++) {
            // Each element is serialized on its own by Gson and joined with commas, so two beans
            // yield "[{...},{...}]"; a null element becomes the literal null.
            build.append(beanToJson(data.get(i)));
            if (i != len - 1) {
                build.append(",");
            }
        }
        build.append("]");
        String jsonStr = build.toString();
        return jsonStr;
    }

    /**
     * 从JSONObject解析到bean
     */

    public static <T> void fromJsonString(JSONObject json, T obj) {
        // Only fields declared on the object's own class are filled; inherited fields are skipped.
        // Fields are made accessible before writing, so private fields are filled as well.
        Field[] fields = obj.getClass().getDeclaredFields();

        // The JSON key is the field's SerializedName value when there is one, otherwise the Java
        // field name.
        for (Field field : fields) {
            String key = getAnnotationName(field, field.getName());
            Class type = field.getType();
            // Each field has its own try, so a missing key or a value of the wrong type throws, is
            // swallowed, and leaves only that field unchanged while later fields are still filled.
            try {
                field.setAccessible(true);
                if (type == boolean.class) {
                    // A boolean field needs a JSON boolean; a missing key makes get throw and the
                    // field keeps its old value.
                    field.set(obj, ((Boolean) json.get(key)).booleanValue());
                } else if (type == String.class) {
                    // A missing or null key leaves the String field untouched instead of setting
                    // it to null.
                    if (!json.isNull(key)) {
                        field.set(obj, (String) json.get(key));
                    }
                } else if (type == int.class) {
                    // Long, float and double fields accept any JSON number and convert it to the
                    // field's type.
                    field.set(obj, ((Integer) json.get(key)).intValue());
                } else if (type == long.class) {
                    field.set(obj, ((Number) json.get(key)).longValue());
                } else if (type == float.class) {
                    field.set(obj, ((Number) json.get(key)).floatValue());
                } else if (type == double.class) {
                    field.set(obj, ((Number) json.get(key)).doubleValue());
                } else if (type == ArrayList.class || type == List.class) {
                    // A List field needs a JSON array under the key, and its element class comes
                    // from the field's declared generic argument; a raw List field fails the
                    // ParameterizedType cast and is skipped.
                    JSONArray jsonArray = (JSONArray) json.get(key);
                    List list = new ArrayList();
                    ParameterizedType pt = (ParameterizedType) field.getGenericType();
                    Class cla = (Class) pt.getActualTypeArguments()[0];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // An item is cast to JSONObject first, then filled into a fresh
                            // element made by the no-argument constructor, recursing through this
                            // method.
                            JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                            // If the element class cannot be instantiated, the exception escapes
                            // the inner catch and the whole list field is skipped.
                            Object bean = cla.newInstance();
                            fromJsonString(jsonItem, bean);
                            list.add(bean);
                        } catch (ClassCastException e) {
                            // A non-object item, such as a string or number, fails the cast and is
                            // stored as the raw org.json value.
                            list.add(jsonArray.get(i));
                        }
                    }
                    field.set(obj, list);
                } else {
                    // Any other field type is treated as a nested bean: it needs a no-argument
                    // constructor and a JSONObject under the key, otherwise the field is skipped.
                    Object vc = type.newInstance();
                    fromJsonString((JSONObject) json.get(key), vc);
                    field.set(obj, vc);
                }
            } catch (Exception e) {
            }
        }
    }

    private static String getAnnotationName(Field field, String defaultName) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        // Only the primary SerializedName value is used; alternate names are not consulted.
        return null != serializedName ? serializedName.value() : defaultName;
    }

    /**
     * json转bean集合(Json Array)
     *
     * @param json json格式
     * @return List<t>集合
     */
    public static <T> List<T> jsonToBeanList(String json, Type type) {
        // The result is cast unchecked to List<T>, so type must describe a List, for example one
        // built with TypeToken.getParameterized as toJsonToBeanList does.
        return gson.fromJson(json, type);
    }

    /**
     * json转HashMap
     *
     * @param json  josn格式 {}
     * @param clzz      泛型
     * @return HashMap<String,Object>
     */
    public static <T> HashMap<String, T> jsonToHashMap(String
                                                               json, Class<T> clzz) {
        // Only text that starts with { and ends with } is parsed; anything else, including null or
        // empty input, yields an empty map.
        if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
            try {
                JSONObject jo = new JSONObject(json);
                Iterator<String> it = jo.keys();
                HashMap<String, T> hashMap = new HashMap();
                while (it.hasNext()) {
                    String key = it.next();
                    Object obj = jo.opt(key);
                    // Nested objects are rebuilt by Gson as clzz, so for maps of objects clzz
                    // should be a bean type.
                    if (obj instanceof JSONObject) {
                        T o = jsonToBean(((JSONObject) obj).toString(), clzz);
                        hashMap.put(key, o);
                    } else if (null != obj) {
                        // A scalar is kept as is when its class already matches; otherwise it is
                        // converted through its text, so for clzz Double a JSON 3 becomes
                        // Double.valueOf("3") = 3.0.
                        if (clzz == obj.getClass()) {
                            hashMap.put(key, (T) obj);
                        } else if (clzz == Integer.class) {
                            // Text that does not parse, such as "1.5" for Integer, throws
                            // NumberFormatException, which discards the whole map and returns an
                            // empty one.
                            Integer i = Integer.valueOf(obj.toString());
                            hashMap.put(key, (T) i);
                        } else if (clzz == Double.class) {
                            Double i = Double.valueOf(obj.toString());
                            hashMap.put(key, (T) i);
                        } else if (clzz == Boolean.class) {
                            Boolean i = Boolean.valueOf(obj.toString());
                            hashMap.put(key, (T) i);
                        } else if (clzz == Short.class) {
                            Short i = Short.valueOf(obj.toString());
                            hashMap.put(key, (T) i);
                        } else if (clzz == Float.class) {
                            Float i = Float.valueOf(obj.toString());
                            hashMap.put(key, (T) i);
                        } else if (clzz == String.class) {
                            // Values that match no branch, such as a number when clzz is a bean
                            // type, are left out of the map.
                            hashMap.put(key, (T) obj.toString());
                        }
                    }
                }
                return hashMap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>(0);
    }

    /**
     * json转List<HashMap<String,T>>
     *
     * @param json json格式为[hash1,hash2,hash3,.....]
     * @param clzz     hash对应泛型
     * @return list<HashMap<String,T>>
     */
    public static <T> List<HashMap<String, T>> jsonToListHashMap(String json, Class<T> clzz) {
        // The same bracket check as in jsonToHashMap applies to the array form.
        if (!TextUtils.isEmpty(json) && json.startsWith("[") && json.endsWith("]")) {
            try {
                JSONArray jarr = new JSONArray(json);
                int len = jarr.length();
                List<HashMap<String, T>> aList = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    // Every element must be a JSON object; otherwise optJSONObject yields null,
                    // toString throws, and the catch returns an empty list for the whole input.
                    JSONObject obj = jarr.optJSONObject(i);
                    HashMap<String, T> aMap = jsonToHashMap(obj.toString(), clzz);
                    aList.add(aMap);
                }
                return aList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(0);
    }


    /**
     * map集合转JSONObject
     */

    public static JSONObject map2JSONObject(Map<String, String> map) {
        JSONObject json = new JSONObject();
        // A null value, or text that only looks bracketed and fails to parse, ends the loop; the
        // object is still returned with the keys handled before the failure.
        try {
            for (String key : map.keySet()) {
                String value = map.get(key);
                // Values shaped like a JSON array or object become nested structures and every
                // other value stays a string, so "[1,2]" becomes a real array while "abc" stays
                // text.
                if (value.startsWith("[") && value.endsWith("]")) {
                    JSONArray jsonArray = new JSONArray(value);
                    json.put(key, jsonArray);
                } else if (value.startsWith("{") && value.endsWith("}")) {
                    JSONObject jsonObject = new JSONObject(value);
                    json.put(key, jsonObject);
                } else {
                    json.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * json转对象集合，"data"的第一行为字段名，其余行为对应的值
     *
     * @param json json
     * @param clz  对应泛型类
     * @return List<T>集合
     */

    public static <T> List<T> toJsonToBeanList(JSONObject json, Class<T> clz) {
        // The data array is a table: row 0 holds the column names and each later row holds one
        // record, so [["id","name"],["1","a"]] becomes [{"id":"1","name":"a"}] before Gson maps it
        // to clz.
        JSONArray arr = json.optJSONArray("data");
        if (arr != null && arr.length() > 0) {
            JSONArray nArr = new JSONArray();//第二层Arr
            // The loop runs length minus one times because row i+1 supplies the values while row 0
            // supplies the keys.
            for (int i = 0; i < arr.length() - 1; i++) {
                JSONObject jsonObj = new JSONObject();
                for (int j = 0; j < arr.optJSONArray(i).length(); j++) {
                    String key = arr.optJSONArray(0).optString(j);
                    // optString turns each cell into text and a missing cell into an empty string.
                    String value = arr.optJSONArray(i + 1).optString(j);
                    try {
                        jsonObj.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                nArr.put(jsonObj);
            }
            return jsonToBeanList(nArr.toString(), TypeToken.getParameterized(List.class, clz).getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * json 转beanlist，在某些网络请求时，不规范的json需要转化
     *
     * @param jArr JSONArray ArrayList原结构 JSONArray
     * @param clz  对应泛型类
     * @return List<T>
     */

    public static <T> List<T> jsonToBeanList(JSONArray
                                                     jArr, Class<T> clz) {
        // A null array gives an empty list.
        if (null == jArr) { return new ArrayList<>(0); }
        int count = jArr.length();
        List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Object o = jArr.opt(i);
            // Null items are dropped.
            if (null == o) { continue; }
            // Object items go through Gson, and items already of class clz are kept as they are.
            // Nested arrays are flattened into this list recursively, so [[a],[b]] yields [a,b].
            // Items of any other class are dropped.
            if (o instanceof JSONObject) {
                T t = jsonToBean(((JSONObject) o).toString(), clz);
                list.add(t);
            } else if (o.getClass() == clz) {
                list.add((T) o);
            } else if (o instanceof JSONArray) {
                List<T> subList = jsonToBeanList((JSONArray) o, clz);
                if (!subList.isEmpty()) {
                    list.addAll(subList);
                }
            }
        }
        return list;
    }


    /**
     * json 转对象
     */

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // Delegates to Gson; a null or empty json string returns null rather than throwing.
        return gson.fromJson(json, clazz);
    }


    /**
     * bean转换成Json
     */

    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
