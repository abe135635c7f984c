/*
 * Maps JSON to and from subclass fields by reflection: fromJsonString reads each declared field of
 * the runtime class under the field's own name, and toJsonObj writes the fields back under the
 * same names. Only Boolean, String, boxed Integer/Long/Double, List or ArrayList of items, and
 * fields whose class directly extends JsonBean are handled. Primitive fields match no branch and
 * are skipped, and fields declared in superclasses are never visited. Failures are caught per
 * field, so one bad key leaves that field unchanged while processing goes on.
 */
package com.velvono.quote.index;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过反射字段实现bean对象和JSONObject之间的转换
 */
public class JsonBean {

    public void fromJsonString(JSONObject jsonObj) {
        Class<?> cls = this.getClass();
        // getDeclaredFields also returns non-public fields; setting one that is not accessible
        // throws and is caught below like any other failure.
        for (Field field : cls.getDeclaredFields()) {
            String fieldName = field.getName();
            Class<?> fieldType = field.getType();
            try {
                if (fieldType == Boolean.class) {
                    field.set(this, (Boolean) jsonObj.get(fieldName));
                } else if (fieldType == String.class) {
                    // A null or absent String key leaves the field as it was instead of clearing
                    // it.
                    if (!jsonObj.isNull(fieldName)) {
                        field.set(this, (String) jsonObj.get(fieldName));
                    }
                } else if (fieldType == Integer.class) {
                    field.set(this, (Integer) jsonObj.get(fieldName));
                } else if (fieldType == Long.class) {
                    field.set(this, ((Long) jsonObj.get(fieldName)).longValue());
                } else if (fieldType == Double.class) {
                    field.set(this, ((Double) jsonObj.get(fieldName)).doubleValue());
                } else if (fieldType == ArrayList.class || fieldType == List.class) {
                    JSONArray jarr = (JSONArray) jsonObj.get(fieldName);
                    List<Object> arr = new ArrayList<>();

                    // The element type comes from the field's generic parameter, so the list must
                    // be declared with a concrete bean type argument whose no-argument constructor
                    // newInstance can reach.
                    @SuppressWarnings("unchecked")
                    Class<? extends JsonBean> itemCls = (Class<? extends JsonBean>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];

                    for (int i = 0; i < jarr.length(); i++) {
                        try {
                            JSONObject jsonItem = (JSONObject) jarr.get(i);
                            JsonBean item = itemCls.newInstance();
                            item.fromJsonString(jsonItem);
                            arr.add(item);
                        } catch (ClassCastException e) {
                            // An element that is not a JSON object is added as its raw value, so
                            // the list can mix beans and plain values.
                            arr.add(jarr.get(i));
                            System.err.println("JsonBean:" + fieldName + ">>" + jsonObj.toString() + "\n" + e.getMessage());
                        }
                    }
                    field.set(this, arr);
                } else if (fieldType.getSuperclass() == JsonBean.class) {
                    // Only direct subclasses of JsonBean are recognised here; a field whose class
                    // is a deeper subclass is skipped.
                    JsonBean obj = (JsonBean) fieldType.newInstance();
                    obj.fromJsonString((JSONObject) jsonObj.get(fieldName));
                    field.set(this, obj);
                }
            } catch (Exception e) {
                System.err.println(fieldName + ">>" + jsonObj.toString());
                System.err.println(this.getClass().getName() + ".fromJsonString: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null for a missing key, for JSON null, or for a value getString cannot convert.
     */
    public final String getString(JSONObject obj, String key) {
        if (!obj.isNull(key)) {
            try {
                return obj.getString(key);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for a missing key, for JSON null, or for a value that cannot be read as an int, so
     * a stored 0 and an absent key look alike.
     */
    public final int getInt(JSONObject obj, String key) {
        if (!obj.isNull(key)) {
            try {
                return obj.getInt(key);
            } catch (JSONException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public JSONObject toJsonObj() {
        Field[] fields = getClass().getDeclaredFields();
        JSONObject obj = new JSONObject();
        for (Field field : fields) {
            String fieldName = field.getName();
            Class<?> ft = field.getType();
            Object t = null;
            try {
                // Boolean is tested apart from the chain below; a Boolean field then matches none
                // of the later branches, so it is written once.
                if (ft == Boolean.class) {
                    t = (Boolean) field.get(this);
                    obj.put(fieldName, (Boolean) t);
                }

                if (ft == String.class) {
                    t = (String) field.get(this);
                    obj.put(fieldName, (String) t);
                } else if (ft == Integer.class) {
                    t = (Integer) field.get(this);
                    obj.put(fieldName, ((Integer) t).intValue());
                } else if (ft == Long.class) {
                    t = (Long) field.get(this);
                    obj.put(fieldName, ((Long) t).longValue());
                } else if (ft == Double.class) {
                    t = (Double) field.get(this);
                    obj.put(fieldName, ((Double) t).doubleValue());
                } else if (ft == ArrayList.class || ft == List.class) {
                    // The list is read back as an ArrayList; bean elements are serialized
                    // recursively, and other elements are put as they are.
                    ArrayList<?> arr = (ArrayList<?>) field.get(this);
                    JSONArray jArr = new JSONArray();

                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.get(i) instanceof JsonBean) {
                            JsonBean a = (JsonBean) arr.get(i);
                            jArr.put(a.toJsonObj());
                        } else {
                            jArr.put(arr.get(i));
                        }
                    }
                    obj.put(fieldName, jArr);
                } else if (ft.getSuperclass() == JsonBean.class) {
                    t = (JsonBean) field.get(this);
                    obj.put(fieldName, ((JsonBean) t).toJsonObj());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public String toJsonStr() {
        return toJsonObj().toString();
    }
}
