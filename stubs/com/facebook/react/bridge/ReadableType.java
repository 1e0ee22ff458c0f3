// Stand-in for React Native's ReadableType: the JS type of an array element or map value.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array;

    /** The type of a value as org.json holds it. */
    static ReadableType of(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return Null;
        } else if (value instanceof java.lang.Boolean) {
            return Boolean;
        } else if (value instanceof java.lang.Number) {
            return Number;
        } else if (value instanceof org.json.JSONObject) {
            return Map;
        } else if (value instanceof org.json.JSONArray) {
            return Array;
        }
        return String;
    }
}
