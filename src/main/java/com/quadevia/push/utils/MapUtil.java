/*
 * Turns a JSONObject into a React Native WritableMap, key by key, so it can be passed to
 * JavaScript. Nested objects recurse through this method, and nested arrays are converted by
 * ArrayUtils.
 */
package com.quadevia.push.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

    public static WritableMap convertJsonToWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each value is sorted by its runtime type. The types tested are disjoint, so only the
            // JSONObject.NULL sentinel and unlisted types such as BigDecimal reach the last two
            // branches.
            if (jsonObject.get(key) instanceof JSONObject) {
                map.putMap(key, MapUtil.convertJsonToWritableMap(jsonObject.getJSONObject(key)));
            } else if(jsonObject.get(key) instanceof JSONArray) {
                map.putArray(key, ArrayUtils.convertJsonToWritableArray(jsonObject.getJSONArray(key)));
            } else if (jsonObject.get(key) instanceof Long) {
                // WritableMap has no long type, so a long becomes a double. Values beyond 2^53
                // lose precision.
                map.putDouble(key, jsonObject.getLong(key));
            } else if (jsonObject.get(key) instanceof Boolean) {
                map.putBoolean(key, jsonObject.getBoolean(key));
            } else if (jsonObject.get(key) instanceof Integer) {
                map.putInt(key, jsonObject.getInt(key));
            } else if (jsonObject.get(key) instanceof Double) {
                map.putDouble(key, jsonObject.getDouble(key));
            } else if (jsonObject.get(key) instanceof String) {
                map.putString(key, jsonObject.getString(key));
            } else if (jsonObject.isNull(key)) {
                map.putNull(key);
            } else {
                map.putString(key, jsonObject.get(key).toString());
            }
        }
        return map;
    }
}
