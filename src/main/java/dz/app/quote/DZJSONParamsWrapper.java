/*
 * Builds one JSONObject through typed put overloads that print and swallow JSONException, so a bad
 * value leaves the key unset instead of throwing. Nested wrappers in lists, arrays, maps and
 * direct values are unwrapped to their JSONObject, so the tree serializes as plain JSON. get and
 * toString expose the same object.
 */
package dz.app.quote;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json格式封装类
 */
public class DZJSONParamsWrapper {

	/**
	 * The single mutable object behind the wrapper. get() returns it directly, so edits made
	 * through it show in later toString calls.
	 */
	public final JSONObject	json	= new JSONObject();

	public DZJSONParamsWrapper() {
		super();
	}

	public DZJSONParamsWrapper(String key, String value) {
		super();
		put(key, value);
	}

	public void put(String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles with JSONException; here that is printed and the
	 * key stays unset.
	 */
	public void put(String key, double value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, boolean value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The float widens to double, so 0.1f is stored as 0.10000000149011612.
	 */
	public void put(String key, float value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list adds nothing, and an empty list stores []. Wrapper elements become their
	 * JSONObject, and other elements go into the array as they are.
	 */
	public <T> void put(String key, List<T> value) {
		try {
			if (value != null) {
				JSONArray array = new JSONArray();

				for (T t : value) {
					if (t instanceof DZJSONParamsWrapper) {
						array.put(((DZJSONParamsWrapper) t).get());
					} else {
						array.put(t);
					}
				}

				json.put(key, array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public <T> void put(String key, T[] value) {
		try {
			if (value != null) {
				JSONArray jsonArray = new JSONArray();

				for (T t : value) {
					if (t instanceof DZJSONParamsWrapper) {
						jsonArray.put(((DZJSONParamsWrapper) t).get());
					} else {
						jsonArray.put(t);
					}
				}

				json.put(key, jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty map is a no-op. Unwrapped wrappers and all other values both resolve to
	 * put(String, Object).
	 */
	public <T> void put(Map<String, T> map) {
		if (map != null && map.size() > 0) {
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				T value = map.get(key);
				if (value instanceof DZJSONParamsWrapper) {
					put(key, ((DZJSONParamsWrapper) value).get());
				} else {
					put(key, map.get(key));
				}
			}
		}
	}

	/**
	 * A null wrapper leaves any existing value for the key untouched instead of storing null.
	 */
	public void put(String key, DZJSONParamsWrapper value) {
		try {
			if (value != null) {
				json.put(key, value.get());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject get() {
		return json;
	}

	@Override
	@NonNull
	public String toString() {
		if (json != null) {
			return json.toString();
		} else {
			return super.toString();
		}
	}
}
