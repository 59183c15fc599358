/*
 * Wraps a Gson JsonObject parsed once in the constructor and answers lookups by key; getString and
 * isNull treat a missing key and a JSON null alike, so isNull tells a caller beforehand whether
 * getString will throw.
 */
package com.ellaza.android.share.sina.org.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 一个 JSON 对象（由 Gson 解析）
 */
public class JSONObject {
	private final JsonObject map;

	public JSONObject(String source) throws JSONException {
		try {
			// Any parse failure, and also valid JSON that is not an object (such as an array),
			// raises a runtime exception here.
			map = JsonParser.parseString(source).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new JSONException("A JSONObject text must begin with '{': " + e.getMessage());
		}
	}

	/** 键不存在或为 null 时抛出 JSONException；非字符串的值返回其 JSON 文字 */
	public String getString(String key) throws JSONException {
		JsonElement value = map.get(key);
		if (value == null || value.isJsonNull()) {
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public boolean isNull(String key) {
		JsonElement value = map.get(key);
		return value == null || value.isJsonNull();
	}
}
