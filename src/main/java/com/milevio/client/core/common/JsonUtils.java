/*
 * Puts a string into a JSON object only when it is neither null nor empty.
 */
package com.milevio.client.core.common;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	/* a null or empty value is left out */
	public static void putString(JSONObject object, String key, String value)
			throws JSONException {
		if (value != null && value.length() > 0) {
			object.put(key, value);
		}
	}
}
