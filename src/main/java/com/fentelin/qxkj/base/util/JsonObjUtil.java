/*
 * Builds a flat JSON object by chaining addParam calls on one shared instance and then calling
 * toJsonString. Every value is stored as a string. toJsonString empties the collected pairs, so
 * each chain starts fresh.
 */
package com.fentelin.qxkj.base.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjUtil {
	private static JsonObjUtil jsonObjUtil;
	private Map<String, String> params = new HashMap<>();

	private JsonObjUtil() {

	}

	public static JsonObjUtil getInstance() {
		if (jsonObjUtil == null) {
			jsonObjUtil = new JsonObjUtil();
		}
		return jsonObjUtil;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public JsonObjUtil addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	/**
	 * Numbers are kept as text, so addParam("n", 5) produces "n":"5" with quotes.
	 */
	public JsonObjUtil addParam(String key, int value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	public JsonObjUtil addParam(String key, float value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	public JsonObjUtil addParam(String key, double value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	public JsonObjUtil addParam(String key, long value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	public String toJsonString() {
		JSONObject jSon = new JSONObject();
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			try {
				// A pair that JSONObject rejects is logged and left out; the remaining pairs are
				// still written.
				jSon.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Clearing after building keeps pairs from one chain out of the next.
		params.clear();
		return jSon.toString();
	}
	
}
