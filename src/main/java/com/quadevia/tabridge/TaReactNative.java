/*
 * Builds and caches one React Native host, loading its native packages from asset text files and
 * its JavaScript bundle from a downloaded file or the host's default. getHost creates the host
 * once, and the host calls its overridden methods later. The downloaded bundle's path and the app
 * version it belongs to are kept in private shared preferences and written by the static setters.
 * destroy clears the host so the next getHost builds a fresh one.
 */
package com.quadevia.tabridge;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TaReactNative {
    private static final String TAG = "TA_RN_LOADER";
    private static TaReactNative instance;

    private TaReactNative() {
    }

    public static TaReactNative getInstance() {
        if (instance == null) {
            instance = new TaReactNative();
        }
        return instance;
    }

    /**
     * If field host is null,
     * creates a new ReactNativeHost, and returns it. The package list is read from the
     * "packages*.txt" asset files, one class name per line.
     * If the field host object exists; returns it
     * @param application your main application object
     * @return the ReactNativeHost field object
     */
    private ReactNativeHost mHost;
    /**
     * Only the first call builds the host, so the application and versionName captured then are
     * used for its whole life; arguments on later calls are ignored until destroy.
     */
    public ReactNativeHost getHost(Application application, String versionName) {
      if (mHost == null) {
          mHost = new ReactNativeHost(application) {

              @Override
              public boolean getUseDeveloperSupport() {
                  // With developer support off, the bundle comes from getJSBundleFile or the
                  // host's default rather than a development server.
                  return false;
              }

              @Override
              protected List<ReactPackage> getPackages() {
                  List<ReactPackage> packages = new ArrayList<>();
                  try {
                      String[] files = application.getAssets().list("");
                      // Matches names such as packages.txt or Packages_core.txt in any letter
                      // case; packages-core.txt fails because after packages only an underscore
                      // part or .txt may follow.
                      Pattern pattern = Pattern.compile("packages(_.*?)?\\.txt", Pattern.CASE_INSENSITIVE);
                      for (String file : files) {
                          // find accepts the pattern anywhere in the name, so old_packages.txt is
                          // also loaded.
                          if (pattern.matcher(file).find()) {
                              Log.d(TAG, "Loading packages from " + file);
                              BufferedReader reader = null;
                              try {
                                  InputStreamReader in = new InputStreamReader(application.getAssets().open(file));
                                  reader = new BufferedReader(in);

                                  String line;
                                  // Each line must be a fully qualified ReactPackage class with a
                                  // public no-arg constructor. A blank line, an unknown class or a
                                  // class that is not a ReactPackage is logged and skipped, so one
                                  // bad line never drops the rest of the file.
                                  while ((line = reader.readLine()) != null) {
                                      try {
                                          Log.d(TAG, "Adding react package " + line);
                                          // Packages are appended in line order within a file and
                                          // file by file in the order list returns, and a class
                                          // named twice is instantiated twice.
                                          packages.add((ReactPackage) Class.forName(line).newInstance());
                                      } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | ClassCastException e) {
                                          Log.w(TAG, e.getMessage());
                                          e.printStackTrace();
                                      }
                                  }
                              } catch (IOException e) {
                                  // A read error stops only this file; packages already added and
                                  // the remaining files are still used.
                                  e.printStackTrace();
                              } finally {
                                  if (reader != null) {
                                      try {
                                          reader.close();
                                      } catch (IOException e) {
                                          e.printStackTrace();
                                      }
                                  }
                              }
                          }
                      }
                  } catch (IOException e) {
                      // If the asset folder cannot be listed, the host gets an empty package list.
                      e.printStackTrace();
                  }
                  return packages;
              }

              @Override
              protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
                  return new HermesExecutorFactory();
              }

              @Override
              protected String getJSMainModuleName() {
                  return "index";
              }

              @Override
              protected String getJSBundleFile() {
                  // Looked up when the host asks for the bundle path, not when getHost runs, so a
                  // path stored before that request is used.
                  String bundleName = getBundleName(application.getApplicationContext(), versionName);
                  if (bundleName == null || bundleName.isEmpty()) {
                      Log.d(TAG, "Use default bundle");
                      // Null or empty means there is no usable downloaded file, so the host's own
                      // default bundle is used.
                      return super.getJSBundleFile();
                  }
                  Log.d(TAG, "Use bundle " + bundleName);
                  return bundleName;
              }
          };
      }
      return mHost;
    }

    /**
     * Returns the stored path only when the stored version equals versionName and the file exists,
     * otherwise null; a null versionName skips the version check.
     */
    private String getBundleName(Context context, String versionName) {
      //check if we must reset downloaded bundle file
      if (versionName != null && !versionName.equals(getBundleVersion(context))) {
          // Clears the path but keeps the stored version, so with stored 2.0 and versionName 2.1
          // every later call ends here until setBundleVersion stores 2.1.
          setBundleName(context, "");
          return null;
      }
      String bundleName = getBundleName(context);
      // A stored path whose file was deleted yields null without clearing the entry.
      File file = new File(bundleName);
      if (file.exists()) {
          return bundleName;
      }
      return null;
    }

    //-------------SHARED PREF KEYS------------------------//
    private static final String SP_NAME = "sp_main";
    //-----------------------------------------------------//

    //-------------DYNAMIC BUNDLE------------------------//
    private static final String SP_BUNDLE_NAME = "bundle_name"; //the name of the downloaded file
    /**
     * Compared with the versionName given to getHost, so it must hold the version the downloaded
     * bundle was made for.
     */
    private static final String SP_BUNDLE_APP_VERSION = "bundle_app_version"; //the app version the downloaded file belongs to
    public static String getBundleName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_BUNDLE_NAME, "");
    }
    public static String getBundleVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_BUNDLE_APP_VERSION, "");
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setBundleName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_BUNDLE_NAME, name);
        editor.apply();
    }
    public static void setBundleVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_BUNDLE_APP_VERSION, version);
        editor.apply();
    }
    //--------------------------------------------------//

    public static void destroy() {
        // clear releases the host's React instance; dropping the reference lets the next getHost
        // build a new host with new arguments.
        if (getInstance().mHost != null) {
            getInstance().mHost.clear();
            getInstance().mHost = null;
        }
        instance = null;
    }
}
