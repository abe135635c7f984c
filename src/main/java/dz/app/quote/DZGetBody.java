/*
 * Contract for objects that expose their body as a JSON object wrapper or a JSON array.
 */
package dz.app.quote;

import org.json.JSONArray;

public interface DZGetBody {

	/**
	 * 获得json格式的body
	 */
	public DZJSONParamsWrapper getBody();

	public JSONArray getArrayBody();

}
