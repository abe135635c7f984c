/*
 * Static helpers that move data between Java objects and org.json structures for quote requests
 * and replies. For outgoing data, createFields, createSymbols, createBodyArray and the two
 * field-reflection methods turn lists and object fields into JSON. For incoming data, readFields
 * and readContents turn a header array plus rows into name-to-value maps, which the parseList
 * overloads hand to beans made by a DZBeanFactory. The parse overloads fill an object's public
 * fields by reflection from a map or JSONObject, converting by field type with the lenient toX
 * helpers, and use parseBeanList for list fields.
 */
package dz.app.quote;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZUtils {
    public static final String TAG = "行情库";
    /**
     * Mutable static settings shared by every caller of the class, changed through the setters
     * below.
     */
    public static boolean debug = true;
    public static boolean pushDebug = true;
    public static String debugName = "";
    public static final String DEFAULT_MODEL_PACKAGE = "dz.app.quote.model";

    public static String getDebugName() {
        return debugName;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isPushDebug() {
        return pushDebug;
    }

    public static void setDebug(boolean debug) {
        DZUtils.debug = debug;
    }

    public static void setDebugName(String name) {
        debugName = name;
    }

    public static void setPushDebug(boolean pushDebug) {
        DZUtils.pushDebug = pushDebug;
    }

    /**
     * bool类强制转换
     */
    public static boolean toBoolean(Object obj) {
        // Only the text "true", in any letter case, gives true. null becomes "null" and therefore
        // false.
        try {
            return Boolean.parseBoolean(String.valueOf(obj));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * long类强制转换
     */
    public static long toLong(Object obj) {
        try {
            // Fractions and out-of-range text fail and give 0: "12.5", "99999999999999999999" and
            // null all give 0.
            return Long.parseLong(String.valueOf(obj));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * int强制转换
     */
    public static int toInt(Object obj) {
        try {
            return Integer.parseInt(String.valueOf(obj));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Like toInt, but returns the caller's fallback: "abc" with -1 gives -1. Overflowing text such
     * as "3000000000" also gives the fallback.
     */
    public static int toInt(Object obj, int defaultValue) {
        try {
            return Integer.parseInt(String.valueOf(obj));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * double强制转换
     */
    public static double toDouble(Object obj) {
        try {
            // A failure gives NaN rather than 0, and toJsonByClassBaseType treats NaN as unset.
            return Double.parseDouble(String.valueOf(obj));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * 按对象的公有字段解析字段名-值映射数据
     *
     * @param obj
     *            待填充对象
     * @param values
     *            字段名-值映射数据
     * @see #parse(Object, Field[], Map)
     */
    public static void parse(Object obj, Map<String, Object> values) {
        if (obj == null) {
            return;
        }
        // getFields returns public fields only, including inherited ones.
        parse(obj, obj.getClass().getFields(), values);
    }

    /**
     * 字段解析方法，包含8种基本类型、String类型、bean及bean列表
     *
     * @param fields
     *            字段
     * @param values
     *            字段名-值映射数据
     * @see #parse(Object, Map)
     */
    public static void parse(Object o, java.lang.reflect.Field[] fields, Map<String, Object> values) {
        if (fields == null || o == null || values == null) {
            return;
        }

        // Every public field is written whether or not its key exists. A missing key leaves value
        // null, so booleans become false, numbers become 0 or NaN, and Strings get the text
        // "null".
        for (java.lang.reflect.Field field : fields) {
            String fieldName = field.getName();

            Class<?> fieldType = field.getType();
            Object value = values.get(fieldName);
            // A failure on one field, such as a type mismatch on the raw assignment, is caught and
            // skips only that field.
            try {
                if (fieldType == Boolean.class || "boolean".equals(fieldType.getName())) {
                    field.set(o, toBoolean(value));
                } else if (fieldType == String.class) {
                    field.set(o, String.valueOf(value));
                } else if (fieldType == Integer.class || "int".equals(fieldType.getName())) {
                    field.set(o, toInt(value));
                } else if (fieldType == Long.class || "long".equals(fieldType.getName())) {
                    field.set(o, toLong(value));
                } else if (fieldType == Double.class || "double".equals(fieldType.getName())) {
                    field.set(o, toDouble(value));
                } else if (fieldType == Short.class || "short".equals(fieldType.getName())) {
                    field.set(o, (short) toInt(value));
                } else if (fieldType == Float.class || "float".equals(fieldType.getName())) {
                    field.set(o, (float) toDouble(value));
                } else if (fieldType.getSuperclass() == DZBaseBean.class) {
                    DZBaseBean v = (DZBaseBean) fieldType.newInstance();
                    parse(v, v.getClass().getFields(), values);
                    field.set(o, v);
                } else if (fieldType == ArrayList.class || fieldType == List.class) {// 处理 bean 对象列表
                    // A value that is not a JSONArray throws ClassCastException, which the catch
                    // absorbs, leaving the field unchanged.
                    field.set(o, parseBeanList(field, (JSONArray) value));
                } else {
                    field.set(o, value);
                }
            } catch (Exception e) {
                // 捕获多余字段异常
                String message = "填充字段异常：name=" + fieldName + ", e=" + e;
            }
        }
    }

    /**
     * list转jsonArray
     */
    public static <T> JSONArray createFields(List<T> fieldStrings) {
        JSONArray jsonArray = new JSONArray();

        // null or empty input gives an empty array. Elements are put as they are.
        if (fieldStrings != null && fieldStrings.size() > 0) {
            for (T i : fieldStrings) {
                jsonArray.put(i);
            }
        }
        return jsonArray;
    }

    public static JSONArray createFields(int[] fieldStrings) {
        JSONArray jsonArray = new JSONArray();

        if (fieldStrings != null && fieldStrings.length > 0) {
            for (int i : fieldStrings) {
                jsonArray.put(i);
            }
        }
        return jsonArray;
    }

    public static JSONArray createSymbols(List<DZRequest.DZStockParams> fieldStrings) {
        // Unlike createFields, null or empty input gives null rather than an empty array. One
        // stock (1, "X") gives [[1,"X"]].
        if (fieldStrings != null && fieldStrings.size() > 0) {

            JSONArray jsonArray = new JSONArray();

            for (DZRequest.DZStockParams i : fieldStrings) {
                JSONArray array = new JSONArray();
                array.put(i.market_id);
                array.put(i.code);
                jsonArray.put(array);
            }

            return jsonArray;
        }
        return null;
    }

    public static JSONArray createBodyArray(List<? extends DZGetBody> beans){
        // null or empty input gives null. Beans whose getBody is null are left out, so the array
        // can be shorter than the list.
        if (beans == null || beans.size() <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for(DZGetBody argb: beans){
            DZJSONParamsWrapper bodyWrapper = argb.getBody();
            if(bodyWrapper != null){
                array.put(bodyWrapper.get());
            }
        }
        return array;
    }

    /**
     * 解析列表
     */
    public static List<String> readFields(JSONArray fields) {
        // Empty input gives an immutable empty list, so callers must not add to it.
        if (fields == null || fields.length() <= 0) {
            return Collections.emptyList();
        }

        int length = fields.length();
        ArrayList<String> out = new ArrayList<String>(length);
        for (int i = 0; i < length; i++) {
            out.add(fields.optString(i));
        }

        return out;
    }

    /**
     * 获取各种类型数据
     */
    public static List<Map<String, Object>> readContents(List<String> fields, JSONArray contents) {

        // Rows are matched to names by position. Fields ["a","b"] with contents [[1,2],[3],"x"]
        // give [{a:1,b:2},{a:3,b:null}]. Short rows are padded with null, non-array rows are
        // skipped, and columns beyond the field count are dropped.
        if (fields == null || fields.size() <= 0 || contents == null || contents.length() <= 0) {
            return Collections.emptyList();
        }

        int length = contents.length();
        int size = fields.size();

        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>(length);
        for (int i = 0; i < length; i++) {
            JSONArray ja = contents.optJSONArray(i);
            if (ja == null) {
                continue;
            }
            Map<String, Object> data = new HashMap<String, Object>();
            int lengthja = ja.length();
            for (int j = 0; j < size; j++) {
                if (j < lengthja) {
                    data.put(fields.get(j), ja.opt(j));
                } else {
                    data.put(fields.get(j), null);
                }
            }
            datas.add(data);
        }

        return datas;
    }

    public static <T> List<T> parseList(Class<T> clazz, JSONArray array) throws IllegalAccessException,
            InstantiationException {
        // Every element becomes a new instance even when it is not a JSONObject. In that case obj
        // is null, parse returns at once, and the instance keeps its defaults.
        if (array == null) {
            return Collections.emptyList();
        }

        int length = array.length();
        List<T> out = new ArrayList<T>(length);
        for (int i = 0; i < length; i++) {
            JSONObject obj = array.optJSONObject(i);
            T data = clazz.newInstance();
            parse(data, obj);
            out.add(data);
        }

        return out;
    }

    public static <T extends DZBaseBean> List<T> parseList(JSONObject obj, String fieldsKey, String contentsKey, DZBeanFactory<T> factory) {
        // An empty fieldsKey falls back to "fields".
        return parseList(obj.optJSONArray(TextUtils.isEmpty(fieldsKey) ? "fields" : fieldsKey), obj.optJSONArray(contentsKey), factory);
    }

    public static <T extends DZBaseBean> List<T> parseList(JSONArray fields, JSONArray contents, DZBeanFactory<T> factory) {
        // Header names and rows become maps first. A null factory gives an empty list, and null
        // beans from the factory are skipped.
        List<Map<String, Object>> lists = DZUtils.readContents(DZUtils.readFields(fields), contents);
        List<T> out = new ArrayList<T>(lists.size());
        if (factory != null) {
            for (Map<String, Object> m : lists) {
                T data = factory.create();
                if (data != null) {
                    data.parse(m);
                    out.add(data);
                }
            }
        }
        return out;
    }

    public static <T extends DZBaseBean> List<T> parseList(JSONArray array, DZBeanFactory<T> factory) {
        if (array == null || factory == null) {
            return Collections.emptyList();
        }

        int length = array.length();
        List<T> out = new ArrayList<T>(array.length());
        for (int i = 0; i < length; i++) {
            // A non-object element passes null to the bean's parse.
            JSONObject obj = array.optJSONObject(i);
            T data = factory.create();
            if (data != null) {
                data.parse(obj);
                out.add(data);
            }
        }

        return out;
    }

    public static void parse(Object o, JSONObject values) {
        if (o == null) {
            return;
        }
        parse(o, o.getClass().getFields(), values);
    }

    public static void parse(Object o, Field[] fields, JSONObject values) {
        parse(o, fields, values, false);
    }

    /**
     * 复合类型javabean解析方法
     *
     * @param values
     *            字段名-值映射数据
     * @param checkExists
     *            为true时跳过不存在的字段
     */
    public static void parse(Object o, Field[] fields, JSONObject values, boolean checkExists) {
        // checkExists skips only absent keys. opt returns null for those, but JSONObject.NULL for
        // an explicit JSON null, which is still processed.
        if (fields == null || o == null || values == null) {
            return;
        }

        // Without checkExists, an absent key still writes defaults to non-String fields: false, 0
        // or NaN.
        for (java.lang.reflect.Field field : fields) {
            String fieldName = field.getName();

            Class<?> fieldType = field.getType();
            Object value = values.opt(fieldName);
            if (checkExists && value == null) {
                continue;
            }
            try {
                if (fieldType == Boolean.class || "boolean".equals(fieldType.getName())) {
                    field.set(o, toBoolean(value));
                } else if (fieldType == String.class) {
                    // isNull is true both for absent keys and for JSON null, so a String field
                    // keeps its current value in either case. The map overload writes "null"
                    // instead.
                    if (values.isNull(fieldName)) {
                        // null值不覆盖字符串字段
                        continue;
                    }
                    field.set(o, String.valueOf(value));
                } else if (fieldType == Integer.class || "int".equals(fieldType.getName())) {
                    field.set(o, toInt(value));
                } else if (fieldType == Long.class || "long".equals(fieldType.getName())) {
                    field.set(o, toLong(value));
                } else if (fieldType == Double.class || "double".equals(fieldType.getName())) {
                    field.set(o, toDouble(value));
                } else if (fieldType == Short.class || "short".equals(fieldType.getName())) {
                    field.set(o, (short) toInt(value));
                } else if (fieldType == Float.class || "float".equals(fieldType.getName())) {
                    field.set(o, (float) toDouble(value));
                } else if (fieldType == ArrayList.class || fieldType == List.class) {// 处理 bean 对象列表
                    field.set(o, parseBeanList(field, (JSONArray) value));
                } else if (fieldType.getSuperclass() == DZBaseBean.class) {
                    DZBaseBean v = (DZBaseBean) fieldType.newInstance();
                    v.parse((JSONObject) value);
                    field.set(o, v);
                }
            } catch (Exception e) {
                // 捕获多余字段异常
                System.err.println(fieldName + ">>" + values.toString());
                System.err.println(o.getClass().getName() + ".parse: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 属性类为 "java.util.ArrayList" 时，反射填充该 list
     * @param fieldParent 列表字段
     * @param array 列表数据
     */
    public static ArrayList<Object> parseBeanList(Field fieldParent, JSONArray array) throws JSONException {
        if(array == null){
            return new ArrayList<Object>(0);
        }

        ArrayList<Object> list = new ArrayList<Object>();
        // The element type comes from the field's generic signature, so a raw List field throws
        // ClassCastException to the caller.
        ParameterizedType listGenericType = (ParameterizedType) fieldParent.getGenericType();
        Class<?> listClassT =  (Class<?>) listGenericType.getActualTypeArguments()[0];

        for(int i = 0 ; i < array.length() ; i++){
            try{
                // An element that is not a JSONObject, or a type argument that is not an
                // instantiable DZBaseBean, reaches the catch and is added as the raw JSON value.
                // For example, List<String> with ["a"] yields "a".
                JSONObject o = (JSONObject) array.get(i);
                DZBaseBean d = (DZBaseBean) listClassT.newInstance();
                d.parse(o);
                list.add(d);
            }catch (ClassCastException | InstantiationException | IllegalAccessException e){
                list.add(array.get(i));
            }
        }
        return list;
    }

    /**
     * 根据实际类型是8种基本类型+String的引用类型，返回一个可以用于json的{@linkplain JSONObject}
     */
    public static JSONObject toJsonByClassBaseType( Object obj ) {
        DZJSONParamsWrapper _out = new DZJSONParamsWrapper();
        if(obj == null){
            return _out.get();
        }
        // Public fields only, including inherited ones. Null values are skipped.
        Field[] fields = obj.getClass().getFields();
        for (java.lang.reflect.Field field : fields) {
            try{
                String fieldName = field.getName();
                Class<?> fieldType = field.getType();
                Object value = field.get(obj);
                if(value == null){
                    continue;
                }

                if (fieldType == String.class) {
                    _out.put(fieldName, value);
                } else if (fieldType == Boolean.class || "boolean".equals(fieldType.getName())) {
                    _out.put(fieldName, value);
                } else if (fieldType == Integer.class || "int".equals(fieldType.getName())) {
                    // MAX_VALUE for int, long and short, and NaN for double and float, mark a
                    // field as unset, so it is left out. An int field holding Integer.MAX_VALUE is
                    // omitted. Fields of any type other than these, their boxes and String are
                    // ignored.
                    if ((int) value != Integer.MAX_VALUE) {
                        _out.put(fieldName, value);
                    }
                } else if (fieldType == Long.class || "long".equals(fieldType.getName())) {
                    if ((long) value != Long.MAX_VALUE) {
                        _out.put(fieldName, value);
                    }
                } else if (fieldType == Double.class || "double".equals(fieldType.getName())) {
                    if ( !Double.isNaN( (double) value ) ) {
                        _out.put(fieldName, value);
                    }
                } else if (fieldType == Short.class || "short".equals(fieldType.getName())) {
                    if ( (short) value != Short.MAX_VALUE) {
                        _out.put(fieldName, value);
                    }
                } else if (fieldType == Float.class || "float".equals(fieldType.getName())) {
                    if ( !Float.isNaN( (float) value ) ) {
                        _out.put(fieldName, value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return _out.get();
    }

    /**
     * 根据实际类型是8种基本类型+String的引用类型，返回一个可以用于json的{@link DZJSONParamsWrapper}
     */
    public static DZJSONParamsWrapper getClassBaseTypeFields( Object obj ) {
        DZJSONParamsWrapper _out = new DZJSONParamsWrapper();
        if(obj == null){
            return _out ;
        }
        // getDeclaredFields reads only the runtime class's own fields, private ones included, and
        // nothing inherited. Values go to the wrapper as read, without the null and sentinel
        // checks of toJsonByClassBaseType. A field that cannot be read is printed and skipped.
        Field[] fields = obj.getClass().getDeclaredFields();

        for (java.lang.reflect.Field field : fields) {
            try{
                String fieldName = field.getName();
                Class<?> fieldType = field.getType();

                if (fieldType == String.class) {
                    _out.put(fieldName, field.get(obj));
                }else if (fieldType == Boolean.class || "boolean".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }else if (fieldType == Integer.class || "int".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }else if (fieldType == Long.class || "long".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }else if (fieldType == Double.class || "double".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }else if (fieldType == Short.class || "short".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }else if (fieldType == Float.class || "float".equals(fieldType.getName())) {
                    _out.put(fieldName, field.get(obj));

                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return _out ;
    }

    /**
     * Builds a reply-shaped object with the keys that DZResponse.parseBaseData reads. req_id comes
     * from getNewReqId, so cutting at '#' yields the request's own reqid and adapters can match
     * it. The empty body object sends parse to parseBody rather than to the ERR_NULL_BODY case.
     */
    public static JSONObject createErrorResponseMessage( int code, String msg, DZRequest req ){
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("code", code);
        wrapper.put("msg", msg);

        if( req != null ){
            wrapper.put("req_id", req.getNewReqId());
            wrapper.put("sf", req.getSf2());
            wrapper.put("mf", req.getMf2());
            wrapper.put("session", req.getSession());
        }

        wrapper.put("body", new JSONObject());

        return wrapper.get();
    }
}
