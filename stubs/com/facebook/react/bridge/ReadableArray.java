// Stand-in for React Native's ReadableArray: a JS array passed to a native method, here held as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadableArray {
    private final JSONArray array;

    public ReadableArray(JSONArray array) {
        this.array = array;
    }

    public int size() {
        return array.length();
    }

    public ReadableType getType(int index) {
        return ReadableType.of(array.opt(index));
    }

    /**
     * Missing or wrong-typed elements give false, NaN or a coerced string here, where React Native
     * throws.
     */
    public boolean getBoolean(int index) {
        return array.optBoolean(index);
    }

    public double getDouble(int index) {
        return array.optDouble(index);
    }

    public String getString(int index) {
        return array.isNull(index) ? null : array.optString(index);
    }

    public ReadableMap getMap(int index) {
        JSONObject value = array.optJSONObject(index);
        return value == null ? null : new ReadableMap(value);
    }

    public ReadableArray getArray(int index) {
        JSONArray value = array.optJSONArray(index);
        return value == null ? null : new ReadableArray(value);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
