/*
 * Walks a JSONArray index by index and pushes each element into a new WritableArray, recursing
 * into nested arrays and handing nested objects to MapUtil.convertJsonToWritableMap, so that mixed
 * trees convert in one pass.
 */
package com.quadevia.push.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a JSONArray into a React Native WritableArray, with the same type rules as MapUtil.
 */
public class ArrayUtils {

    public static WritableArray convertJsonToWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            // get throws JSONException on a slot holding a Java null rather than JSONObject.NULL,
            // and that exception leaves this method.
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(MapUtil.convertJsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(ArrayUtils.convertJsonToWritableArray((JSONArray) value));
            } else if (value instanceof Long) {
                // org.json yields a Long for integers past int range, such as 12345678901;
                // WritableArray has no long type, so it becomes the double 12345678901.0.
                array.pushDouble((Long) value);
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                // Any other type, such as a Float, falls back to its toString text.
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
