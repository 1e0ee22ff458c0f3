// Stand-in for React Native's WritableMap: a map native code fills for JS, here held as JSON.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableMap extends ReadableMap {
    private final JSONObject map;

    public WritableMap() {
        this(new JSONObject());
    }

    private WritableMap(JSONObject map) {
        super(map);
        this.map = map;
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        try {
            map.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
