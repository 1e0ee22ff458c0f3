// Stand-in for React Native's ReadableMap: a JS object passed to a native method, here held as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadableMap {
    private final JSONObject map;

    public ReadableMap(JSONObject map) {
        this.map = map;
    }

    public ReadableMapKeySetIterator keySetIterator() {
        return new ReadableMapKeySetIterator(map.keys());
    }

    public ReadableType getType(String key) {
        return ReadableType.of(map.opt(key));
    }

    /**
     * Missing or wrong-typed values give false, NaN or a coerced string here, where React Native
     * throws.
     */
    public boolean getBoolean(String key) {
        return map.optBoolean(key);
    }

    public double getDouble(String key) {
        return map.optDouble(key);
    }

    public String getString(String key) {
        return map.isNull(key) ? null : map.optString(key);
    }

    public ReadableMap getMap(String key) {
        JSONObject value = map.optJSONObject(key);
        return value == null ? null : new ReadableMap(value);
    }

    public ReadableArray getArray(String key) {
        JSONArray value = map.optJSONArray(key);
        return value == null ? null : new ReadableArray(value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
