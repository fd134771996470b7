/*
 * Bridges React Native calls to native Firebase Analytics and mirrors events and project setup
 * into a hidden WebView page through its JavaScript functions addProject, deleteProject and
 * logEvent. initializeWebMode must run before any mirroring, because it creates the WebView; until
 * then wb is null and the web calls do nothing. Debug mode and user id are kept in fields so that
 * later addInstance calls can include them in the config sent to the page. Most Firebase calls run
 * inside Tasks.call and settle the promise with an empty map or the caught exception. All WebView
 * work is posted to the current activity's UI thread and is skipped when there is no activity.
 */
package com.quadevia.firebaseanalytics

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

class FirebaseAnalyticsModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    // JavaScript looks up this module by the NAME constant.
    return NAME
  }

  /**
   * Set only by initializeWebMode, and only once the UI thread runs its block.
   */
  private var wb: WebView? = null
  /**
   * Read only by addInstanceToWb, so changing it later does not update projects that were already
   * added to the page.
   */
  private var _debugMode: Boolean = false
  private var _userId: String? = null

  @ReactMethod
  fun debugMode(enabled: Boolean) {
    _debugMode = enabled
    // The WebView debugging switch is global to the process, and the call is posted to the UI
    // thread.
    reactApplicationContext.currentActivity?.runOnUiThread { WebView.setWebContentsDebuggingEnabled(enabled) }
  }

  @ReactMethod
  fun logEvent(eventName: String, eventData: ReadableMap, promise: Promise) {
    Tasks.call {
      try {
      // The two keys are removed only from the Firebase bundle. The web copy is built from the
      // unchanged eventData, so it still has them.
      val bundle =
              Arguments.toBundle(eventData)?.apply {
                remove("page_location")
                remove("custom_screen_class")
              }
      FirebaseAnalytics.getInstance(reactApplicationContext).logEvent(eventName, bundle)
        val data = Utils.convertMapToJson(eventData)
        logEventToWb(eventName, data)

        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun setAnalyticsCollectionEnabled(enabled: Boolean, promise: Promise) {
    Tasks.call {
      try {
      FirebaseAnalytics.getInstance(reactApplicationContext).setAnalyticsCollectionEnabled(enabled)

        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun setUserId(userId: String?, promise: Promise) {
    Tasks.call {
      try {
        _userId = userId

      FirebaseAnalytics.getInstance(reactApplicationContext).setUserId(userId)

        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun setSessionTimeoutDuration(milliseconds: Long, promise: Promise) {
    Tasks.call {
      try {
      FirebaseAnalytics.getInstance(reactApplicationContext).setSessionTimeoutDuration(milliseconds)

        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun resetAnalyticsData(promise: Promise) {
    Tasks.call {
      try {
      FirebaseAnalytics.getInstance(reactApplicationContext).resetAnalyticsData()

        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun getInstance(promise: Promise) {
    try {
      // appInstanceId is read asynchronously, so the promise is settled in the listener. The catch
      // only covers errors thrown before the listener is attached.
      FirebaseAnalytics.getInstance(reactApplicationContext).appInstanceId
              .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                  promise.resolve(task.result)
                } else {
                  promise.reject(task.exception)
                }
              }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun addInstance(config: ReadableMap, promise: Promise) {
    val name = config.getString("name")
    val data = Utils.convertMapToJson(config)

    // The whole config, including its name key, is passed to the page as the project config.
    addInstanceToWb(name, data)

    promise.resolve(Arguments.createMap())
  }

  @ReactMethod
  fun removeInstance(name: String, promise: Promise) {
    removeInstanceFromWb(name)

    promise.resolve(Arguments.createMap())
  }

  @ReactMethod
  fun initializeWebMode(html: String, promise: Promise) {
    try {
      // Without an activity there is nothing to host the WebView, so the promise is rejected.
      if (currentActivity != null) {
        currentActivity?.runOnUiThread {
          wb =
                  WebView(currentActivity!!).apply {
                    settings.javaScriptEnabled = true
                    settings.allowContentAccess = true
                    settings.allowFileAccess = true
                    settings.allowFileAccessFromFileURLs = true
                    settings.allowUniversalAccessFromFileURLs = true
                    settings.databaseEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient =
                            object : WebViewClient() {
                              override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // The promise resolves once the HTML has loaded, so page functions
                                // are defined before callers use them.
                                promise.resolve(Arguments.createMap())
                              }
                            }
                    webChromeClient = WebChromeClient()

                    loadDataWithBaseURL("http://localhost", html, "text/html", "UTF-8", null)
                  }
        }
      } else {
        promise.reject(Exception("Can't initialize WebView, missing activity context"))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      promise.reject(e)
    }
  }

  private fun addInstanceToWb(name: String?, config: JSONObject) {
    // For example, with debug mode on and user id "u1", the config {name:"a"} becomes
    // {name:"a",debug_mode:true,user_id:"u1"}.
    config.put("debug_mode", _debugMode)
    // A null or empty user id is left out of the config.
    if (_userId.isNullOrEmpty() == false) {
      config.put("user_id", _userId)
    }

    currentActivity?.runOnUiThread {
      // Arguments are passed as escaped JS string literals
      wb?.evaluateJavascript("addProject(${JSONObject.quote(name.toString())}, ${JSONObject.quote(config.toString())})", null)
    }
  }

  private fun removeInstanceFromWb(name: String) {
    currentActivity?.runOnUiThread { wb?.evaluateJavascript("deleteProject(${JSONObject.quote(name)})", null) }
  }

  private fun logEventToWb(eventName: String, eventData: JSONObject) {
    try {
      // The web page expects screen_class, so move the custom value over
      if (eventName == "screen_view" &&
                      !eventData.has("screen_class") &&
                      eventData.has("custom_screen_class")
      ) {
        eventData.put("screen_class", eventData.getString("custom_screen_class"))
        eventData.remove("custom_screen_class")
      }
    } catch (e: Exception) {
      // If the rename fails, the error is only printed, and the event is still sent to the page.
      e.printStackTrace()
    }

    currentActivity?.runOnUiThread {
      wb?.evaluateJavascript("logEvent(${JSONObject.quote(eventName)}, ${JSONObject.quote(eventData.toString())})", null)
    }
  }

  companion object {
    const val NAME = "FirebaseAnalytics"
  }
}
