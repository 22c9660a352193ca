/*
 * Converts between nested Map/List/String structures and org.json objects in both directions.
 * getJsonString walks a map into JSONObject and JSONArray values and returns their text.
 * getJsonMap parses text back into HashMaps and ArrayLists. Each returns null when conversion
 * throws JSONException.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONに関するユーティリティクラス。
 */
public class JsonUtils {

	/**
	 * Mapオブジェクトを、JSON文字列に変換します。
	 * @param parameters	JSON文字列に変換するMapオブジェクト
	 * @return				JSON文字列（変換できない場合は null）
	 */
	public static String getJsonString(final Map<String, Object> parameters) {
		String ret = null;
		try{
			final JSONObject jsonObj = (JSONObject) JsonUtils.convertObjectToJsonObject(parameters);
			ret = jsonObj.toString();
		} catch (JSONException e){

		}
		return ret;
	}


	private static Object convertObjectToJsonObject(final Object obj) throws JSONException {

		// A null value is written as an empty string, not as JSON null, so a null entry under key
		// a becomes "a":"" in the text.
		if(obj == null) return "";
		if(obj instanceof String) return obj;

		if(obj instanceof List<?>) {
			JSONArray ret = new JSONArray();
			// Elements are converted recursively in list order, so the JSON array keeps the
			// original order.
			for(Object elem: (List<Object>) obj) {
				ret.put(JsonUtils.convertObjectToJsonObject(elem));
			}
			return ret;
		}
		if(obj instanceof Map<?, ?>) {
			JSONObject ret = new JSONObject();
			for(Map.Entry<String, Object> elem: ((Map<String, Object>) obj).entrySet()) {
				ret.accumulate(elem.getKey(), JsonUtils.convertObjectToJsonObject(elem.getValue()));
			}
			return ret;
		}

		// Any other leaf, such as a number or boolean, aborts the whole conversion, and
		// getJsonString then returns null.
		throw new JSONException("");

	}


	/**
	 * JSON文字列をMapオブジェクトに変換します。
	 * @param jsonString	Mapオブジェクトに変換される JSON 文字列
	 * @return				Mapオブジェクト（変換できない場合は null）
	 */
	public static Map<String, Object> getJsonMap(final String jsonString) {

		Map<String, Object> ret = null;
		try{
			// Text that does not parse as a JSON object, including a top-level array, throws here
			// and yields null.
			final JSONObject jsonObj = new JSONObject(jsonString);
			ret = (Map<String, Object>) JsonUtils.convertJsonToObject(jsonObj);
		} catch (JSONException e){
		}

		return ret;
	}

	private static Object convertJsonToObject(final Object obj) throws JSONException {

		if(obj == null) return null;
		if(obj instanceof String) return obj;

		if(obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			List<Object> ret = new ArrayList<Object>();
			// Array elements are read by index, so the resulting list keeps the JSON order.
			for(int i = 0; i < jsonArray.length(); i++) {
				ret.add(JsonUtils.convertJsonToObject(jsonArray.get(i)));
			}
			return ret;
		}
		if(obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Map<String, Object> ret = new HashMap<String, Object>();

			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				ret.put(key, JsonUtils.convertJsonToObject(json.get(key)));
			}

			return ret;
		}

		// 文字列・配列・オブジェクト以外の値は null として扱う
		return null;
	}
}
