/*
 * Assembles the React launch props. Each call starts from the build props, overlays the optional
 * props and then device details, and getPropsFromIntent adds a url derived from the intent.
 * intentNotEmpty decides whether an intent carries anything worth passing on, using the same
 * universal-link test that getBundleFromIntent uses to build that url.
 */
package com.quadevia.tabridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quadevia.tabridge.utils.TaUtils;

class TaProps {
    private final static String TAG = "TA_INTENT_UTILS";
    private final Context mContext;
    private Bundle buildProps;
    private Bundle optionalProps;

    public TaProps(Context context) {
        this.mContext = context;
    }

    public Bundle getPropsFromIntent(Intent intent) {
        // getProps returns a new Bundle on each call, so adding the intent url never alters the
        // stored props.
        Bundle initialProps = getProps();
        if (intentNotEmpty(intent)) {
            initialProps.putAll(getBundleFromIntent(intent));
        }
        return initialProps;
    }

    public String getVersionName() { return getProps().getString("appVersionName"); }

    public String getUniversalLinks() { return getProps().getString("universalLinks"); }

    public String getUrlSchema() { return getProps().getString("androidUrlSchema"); }


    public boolean intentNotEmpty(Intent intent) {
        boolean isEmpty = true;
        if (intent != null) {
            Uri uri = intent.getData();
            // An intent counts as non-empty when its data host matches the universalLinks prop,
            // when it has a non-empty path extra, or when the machine and pSetup extras are both
            // non-empty.
            if (isUniversalLink(uri)) {
                isEmpty = false;
            } else if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("path") && !extras.getString("path").isEmpty()) {
                    isEmpty = false;
                } else if (extras.containsKey("machine") && !extras.getString("machine", "").isEmpty()
                        && extras.containsKey("pSetup") && !extras.getString("pSetup", "").isEmpty()) {
                    isEmpty = false;
                }
            }
        }

        Log.d(TAG, "intent is empty: " + isEmpty);
        return !isEmpty;
    }

    // SETTERS
    public void setBuildProps(Bundle buildProps) {
        this.buildProps = buildProps;
    }

    public void setOptionalProps(Bundle optionalProps) {
        this.optionalProps = optionalProps;
    }

    private Bundle getProps() {
        Bundle initialProps = new Bundle();
        // Optional props are copied after build props, so a key present in both takes the optional
        // value. The four device keys below overwrite either.
        if (this.buildProps != null) initialProps.putAll(this.buildProps);
        if (this.optionalProps != null) initialProps.putAll(this.optionalProps);

        try {
            initialProps.putDouble("densityDPI", TaUtils.getDensityDpi(this.mContext));
            initialProps.putBoolean("isKindle", TaUtils.isKindle());
            initialProps.putBoolean("isHuawei", TaUtils.isHuawei());
            initialProps.putString("webviewPackageName", TaUtils.getSystemWebView(this.mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return initialProps;
    }

    private Bundle getBundleFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri uri = intent.getData();
            if (isUniversalLink(uri)) {
                bundle.putString("url", uri.toString());
            } else if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                Bundle extras = intent.getExtras();

                // "load" is used when the extras carry no path
                String path = extras.getString("path", "load");
                StringBuilder url = new StringBuilder(this.getUrlSchema() + "://" + path + "/?");
                for (String key : extras.keySet()) {
                    // Extras whose keys start with the browser or android.intent prefixes are left
                    // out of the query.
                    if (!this.excludeKey(key)) {
                        url.append(Uri.encode(key)).append("=").append(Uri.encode(String.valueOf(extras.get(key)))).append("&");
                    }
                }
                bundle.putString("url", url.toString());
            }
        }
        return bundle;
    }

    /**
     * Props without "universalLinks" match no link.
     */
    private boolean isUniversalLink(Uri uri) {
        String universalLinks = this.getUniversalLinks();
        // Only the exact host is compared; the scheme and path are ignored.
        return uri != null && universalLinks != null && universalLinks.equals(uri.getHost());
    }

    private boolean excludeKey(String key) {
        return key.startsWith("org.chromium") || key.startsWith("android.intent") || key.startsWith("com.android.browser");
    }
}
