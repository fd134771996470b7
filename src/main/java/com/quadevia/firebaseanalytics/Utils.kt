package com.quadevia.firebaseanalytics

import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

object Utils {
  /**
   * Nested maps become JSON objects, arrays JSON arrays, and null JSONObject.NULL. Numbers are
   * doubles, as they come from JS.
   */
  fun convertMapToJson(map: ReadableMap): JSONObject {
    // An empty map gives an empty JSON object.
    return JSONObject(map.toHashMap())
  }
}
