/*
 * Base activity that sets the layout direction and the resource locale before the activity is
 * created. It also records whether an action mode is showing, and finishes itself when React
 * Native hands back the default back press. getLocale feeds both the direction and the locale, so
 * a subclass that overrides it changes both together.
 */
package com.quadevia.tabridge;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.LayoutDirection;
import android.view.ActionMode;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.quadevia.tabridge.utils.TaLang;

import java.util.Locale;

public class TaActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    private boolean activeModeVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings run before super.onCreate, so the window and resources already match the
        // locale when views are first inflated. Passing null to super discards any saved state, so
        // the activity starts fresh instead of restoring fragments.
        setLayoutDirection(getLocale());
        setLocaleContext(getLocale());
        super.onCreate(null);
    }

    @NonNull
    public String getLocale() {
        // Returns the English language code unless a subclass overrides it.
        return Locale.ENGLISH.getLanguage();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Set when an action mode starts and cleared when it finishes, so isActiveModeVisible
        // reports whether a contextual action mode, such as the text selection bar, is open.
        activeModeVisible = true;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        activeModeVisible = false;
    }

    private void setLocaleContext(String defaultLocale) {
        try {
            Locale language = TaLang.getLanguage(defaultLocale);
            Locale.setDefault(language);
            Configuration config = new Configuration();
            config.setLocale(language);
            config.setLocales(new LocaleList(language));
            this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void setSoftInputMode() {
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setLayoutDirection(String locale) {
        try {
            if (TaLang.isRTL(locale)) {
                getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        finish();
    }

    public boolean isActiveModeVisible() {
        return activeModeVisible;
    }

}
